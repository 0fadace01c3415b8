/*
 * Observer and click listeners for the detail screen. Each reads the activity's view model or
 * pager adapter when it fires rather than holding its own copy.
 */
package com.ralveren.modsminecraft.viewhunter

import android.view.View
import androidx.lifecycle.Observer
import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel
import com.ralveren.modsminecraft.viewmodel.openResource

//Shows the resource's name and images
class ResourceObserver(private val activity: DetailActivityHunter) : Observer<Resource> {
    override fun onChanged(value: Resource) {
        activity.supportActionBar?.title = value.name
        // The images setter notifies the pager, so the pages change along with the resource.
        activity.pagerAdapter.images = value.images
    }
}

//Enqueues the displayed resource's files and reports the download id
class DownloadClickListener(private val activity: DetailActivityHunter) : View.OnClickListener {
    override fun onClick(view: View) {
        val viewModel = activity.viewModel
        // Nothing happens while the resource has no value, and a resource without files reports a
        // null id.
        viewModel.resource.value?.let {
            viewModel.emitState(ResourceViewModel.UiState.DownloadState(viewModel.downloader.download(it)))
        }
    }
}

//Installs or opens the downloaded resource
class ResourceClickListener(private val activity: DetailActivityHunter, private val resource: Resource) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.viewModel.openResource(resource, activity)
    }
}
