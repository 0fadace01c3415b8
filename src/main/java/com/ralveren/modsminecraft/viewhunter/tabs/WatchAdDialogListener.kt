package com.ralveren.modsminecraft.viewhunter.tabs

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.utilhunter.ViewUtils
import com.ralveren.modsminecraft.viewmodel.setCachedItemUnlocked
import kotlinx.coroutines.launch

class WatchAdDialogListener(private val fragment: BaseTabFragment) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // unlocked takes priority. The failure toast shows only when rewarded is true and unlocked
        // is false, and nothing shows when both are false.
        fragment.adsManager.showRewardedAd(fragment.requireActivity(), fragment.childFragmentManager) { unlocked, rewarded ->
            if (unlocked) {
                ViewUtils.showToast(fragment, fragment.getString(R.string.unlocked))
                val viewModel = fragment.viewModel
                viewModel.setCachedItemUnlocked()
                // setCachedItemUnlocked launches and returns at once, so this refresh does not
                // wait for it to finish.
                fragment.adapter.notifyDataSetChanged()
            } else if (rewarded)
                ViewUtils.showToast(fragment, fragment.getString(R.string.something_happened))
        }
    }
}
