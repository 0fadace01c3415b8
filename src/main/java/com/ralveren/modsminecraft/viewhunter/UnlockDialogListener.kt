/*
 * Runs the rewarded ad when the unlock dialog's positive button is pressed, then acts on the
 * outcome the ad manager reports.
 */
package com.ralveren.modsminecraft.viewhunter

import android.content.DialogInterface
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.utilhunter.ViewUtils
import com.ralveren.modsminecraft.viewmodel.setItemUnlocked

class UnlockDialogListener(
    private val activity: SearchActivityHunter,
    private val dto: RawResourceDto
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.adsManager.showRewardedAd(
                activity, activity.supportFragmentManager) { success, error ->
            when {
                // On success the item is marked unlocked in the view model. The whole list is
                // redrawn so its lock state updates, and the detail screen opens.
                success -> {
                    ViewUtils.showToast(
                            activity, String.format(
                            activity.getString(R.string.item_is_unlocked), dto.name))
                    activity.viewModel.setItemUnlocked(dto)
                    activity.pagingAdapter.notifyDataSetChanged()
                    activity.startActivity(DetailActivityHunter.newIntent(activity, ViewUtils.toResource(dto)))
                }
                // success is checked first, so error only counts when success is false; if both
                // are false nothing happens.
                error -> {
                    ViewUtils.showToast(activity, activity.getString(R.string.something_happened))
                }
            }
        }
    }
}
