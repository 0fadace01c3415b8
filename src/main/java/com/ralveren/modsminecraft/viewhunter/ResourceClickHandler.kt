/*
 * Handles a tap on a resource by logging it and caching it in the view model. A locked rewarded
 * item then gets an unlock dialog, whose positive button hands off to UnlockDialogListener. Any
 * other item opens the detail screen after an ad.
 */
package com.ralveren.modsminecraft.viewhunter

import androidx.appcompat.app.AlertDialog
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.utilhunter.ViewUtils
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel

class ResourceClickHandler(private val owner: SearchActivityHunterOwner) : (RawResourceDto) -> Unit {
    override fun invoke(dto: RawResourceDto) {
        with(owner.hunter) {
            viewModel.logItemClick()
            // Caching runs before the branch, so it happens on both paths.
            viewModel.postEvent(ResourceViewModel.ViewEvent.CacheResource(ViewUtils.toResource(dto)))
            // Only rewarded items not yet unlocked get the dialog; unrewarded items and unlocked
            // ones take the ad path.
            if (dto.rewarded && !dto.unlocked) {
                // Locked rewarded item: offer to unlock it by watching an ad
                AlertDialog.Builder(this).run {
                    setCancelable(true)
                    setTitle(String.format(getString(R.string.item_is_locked), dto.name))
                    setMessage(getString(R.string.please_watch))
                    setPositiveButton(getString(R.string.watch), UnlockDialogListener(owner.hunter, dto))
                    create().show()
                }
            } else {
                // The detail screen is started inside the callback given to showAd, so it opens
                // only when the ad manager invokes it.
                owner.hunter.adsManager.showAd(owner.hunter, supportFragmentManager, false, true,
                        false) { startActivity(DetailActivityHunter.newIntent(this, ViewUtils.toResource(dto))) }
            }
        }
    }
}
