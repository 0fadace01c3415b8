/*
 * Handles a tap on a resource. It logs the click and caches the resource in the view model. A
 * rewarded item that is still locked gets a dialog offering a rewarded ad; any other item gets an
 * ad first and opens afterwards.
 */
package com.ralveren.modsminecraft.viewhunter.tabs

import androidx.appcompat.app.AlertDialog
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.utilhunter.ViewUtils
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel

class ResourceClickHandler(private val owner: BaseTabFragment): (RawResourceDto) -> Unit {
    override operator fun invoke(it: RawResourceDto) {
        owner.viewModel.logItemClick()
        // Caching comes before either branch, so the item is stored even when the dialog is shown.
        owner.viewModel.postEvent(ResourceViewModel.ViewEvent.CacheResource(
            ViewUtils.toResource(it)
        ))

        if (it.rewarded && !it.unlocked) {
            AlertDialog.Builder(owner.requireContext()).apply {
                this.setCancelable(true)
                this.setTitle(
                    String.format(
                        owner.getString(R.string.item_is_locked),
                        it.name
                    )
                )
                this.setMessage(owner.getString(R.string.please_watch))
                this.setPositiveButton(owner.getString(R.string.watch), WatchAdDialogListener(owner))
            }.create().show()
            // This early return keeps locked items from reaching the regular ad and the open
            // event.
            return
        }

        owner.adsManager.showAd(owner.requireActivity(), owner.childFragmentManager, false, true, false) {
            // Here "it" is the ad callback's Boolean, not the clicked item, and the resource opens
            // only when it is false.
            if (!it) {
                owner.viewModel.postEvent(ResourceViewModel.ViewEvent.OpenResourceEvent)
            }
        }
    }
}
