/*
 * Acts as the positive-button listener for the locked-item dialog by showing a rewarded ad. When
 * the callback reports the item unlocked, it shows a toast, marks the cached item unlocked and
 * redraws the adapter.
 */
package com.ralveren.modsminecraft.viewhunter.tabs

import android.content.DialogInterface
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.utilhunter.ViewUtils
import com.ralveren.modsminecraft.viewmodel.setCachedItemUnlocked

class WatchAdDialogListener(private val fragment: BaseTabFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.adsManager.showRewardedAd(fragment.requireActivity(), fragment.childFragmentManager) { unlocked, rewarded ->
            if (unlocked) {
                ViewUtils.showToast(fragment, fragment.getString(R.string.unlocked))
                fragment.viewModel.setCachedItemUnlocked()
                // setCachedItemUnlocked launches and returns at once, so this refresh does not
                // wait for it to finish.
                fragment.adapter.notifyDataSetChanged()
            } else if (rewarded)
                ViewUtils.showToast(fragment, fragment.getString(R.string.something_happened))
        }
    }
}
