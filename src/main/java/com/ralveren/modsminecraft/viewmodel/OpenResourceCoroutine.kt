/*
 * Chooses by the resource's extension how the resource reaches Minecraft, inside a coroutine of
 * the view model's scope.
 */
package com.ralveren.modsminecraft.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.utilhunter.ALLOWED_MCPE_EXTENSION
import com.ralveren.modsminecraft.utilhunter.EXTRACT_EXTENSION
import com.ralveren.modsminecraft.utilhunter.getExtension
import kotlinx.coroutines.launch

//Opens the resource in Minecraft, extracting or copying the file first when needed
fun ResourceViewModel.openResource(resource: Resource, context: Context) = viewModelScope.launch {
    when (resource.getExtension()) {
        in ALLOWED_MCPE_EXTENSION -> {
            // With the default false, launchMinecraft shares the first listed file under the
            // resource's name from the external cache.
            launchMinecraft(context, resource)
        }
        in EXTRACT_EXTENSION -> {
            // Extraction finishes before the launch, and passing true makes launchMinecraft set
            // null data on the intent.
            fileUtils.extractZipFile(resource)
            launchMinecraft(context, resource, true)
        }
        else -> {
            fileUtils.copyFileToDownload(resource)
            launchMinecraft(context, resource, true)
        }
    }
}
