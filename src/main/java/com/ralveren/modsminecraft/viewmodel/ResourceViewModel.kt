package com.ralveren.modsminecraft.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.apihunter.BaseUrlWrapper
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.model.ResourceProperties
import com.ralveren.modsminecraft.repository.DataRepository
import com.ralveren.modsminecraft.utilhunter.AppPreference
import com.ralveren.modsminecraft.utilhunter.FileUtils
import com.ralveren.modsminecraft.utilhunter.ResultWrapper
import com.ralveren.modsminecraft.utilhunter.TAG
import com.ralveren.modsminecraft.utilhunter.download.Downloader
import kotlinx.coroutines.launch
import java.io.File

/**
 * View model for the resource screens. It handles the view events and opens resources in
 * Minecraft.
 * */
class ResourceViewModel(
    val appPreference: AppPreference,
    val baseUrlWrapper: BaseUrlWrapper,
    val downloader: Downloader,
    val dataRepository: DataRepository,
    val fileUtils: FileUtils
) : ViewModel() {

    //Resource stored by the CacheResource event
    var selectedResource: Resource? = null

    //The displayed resource
    internal val mutableResource = MutableLiveData<Resource>()
    val resource: LiveData<Resource> = mutableResource

    //Properties of the displayed resource, read from the database
    lateinit var resourceProperties: LiveData<ResourceProperties>

    //Raw resources for the view
    private val mutableRawResources = MutableLiveData<List<RawResourceDto>>()
    val rawResources: LiveData<List<RawResourceDto>> = mutableRawResources

    private val mutableUiState = MutableLiveData<ResultWrapper<UiState>>()
    val uiState: MutableLiveData<ResultWrapper<UiState>> = mutableUiState

    //Paging configuration for the resource lists
    val pagingConfig = PagingConfig(pageSize = 10, prefetchDistance = 2, enablePlaceholders = false, initialLoadSize = 10)

    //Search query for the displayed resources
    var searchQuery: String = ""

    /**
     * Handles an event raised by the view.
     * */
    fun postEvent(event: ViewEvent) = viewModelScope.launch {
        when (event) {
            is ViewEvent.OpenResourceEvent ->
                emitState(UiState.OpenCachedResource(selectedResource ?: resource.value!!))

            is ViewEvent.CacheResource -> {
                selectedResource = event.resource
            }

            is ViewEvent.DownloadRequestEvent -> resource.value?.let {
                // Does nothing while no resource is displayed.
                dataRepository.resourceDao.setDownloaded(it.id, true)
            }

            is ViewEvent.SubmitSearchQuery -> viewModelScope.launch {
                // Runs in a child coroutine, so the event's job completes only after the search
                // finishes.
                submitSearchEvent(event.query)
            }
        }
    }

    //Searches the server and posts the found items with their stored flags
    suspend fun submitSearchEvent(query: String?) {
        searchQuery = query.orEmpty()
        val found = dataRepository.doSearch(searchQuery)
        mutableRawResources.value = dataRepository.resourceDao.getRawResources(found.map { it.id })
    }

    //Posts a state to the view
    internal fun emitState(state: UiState) = viewModelScope.launch {
        // viewModelScope runs on the main thread, so setting the value directly is allowed here.
        mutableUiState.value = ResultWrapper(state)
    }

    //Counts the item clicks in the preferences
    fun logItemClick() = viewModelScope.launch {
        // Increments the stored count, for example 4 becomes 5. commit() writes synchronously
        // before the log line.
        val clickCount = appPreference.clickCount + 1
        appPreference.editor.putInt("CLICK_COUNT", clickCount).commit()
        Log.d(appPreference.TAG, "click count: $clickCount")
    }

    /**
     * Opens Minecraft with the resource file. The file is shared from the external cache unless it
     * was already extracted or copied. Shows a dialog and a toast when Minecraft is not installed.
     * */
    fun launchMinecraft(context: Context, resource: Resource, isExtracted: Boolean = false) {
        val uri: Uri? = if (!isExtracted) {
            // Only the first file is shared, at externalCacheDir/<name>/<files[0]>. For example,
            // "Castle" with "castle.mcaddon" gives externalCacheDir/Castle/castle.mcaddon. An
            // empty file list throws.
            val file = File(fileUtils.context.externalCacheDir, resource.name + "/" + resource.files[0])
            // The authority must match the FileProvider declared for this app, or getUriForFile
            // throws.
            FileProvider.getUriForFile(fileUtils.context, fileUtils.authority, file)
        } else {
            null
        }
        // This is null when the package is not installed, which leads to the dialog branch.
        val intent = context.packageManager.getLaunchIntentForPackage("com.mojang.minecraftpe")?.apply {
            action = Intent.ACTION_VIEW
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Without this flag, Minecraft could not read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // For extracted or copied files the URI is null, so Minecraft starts with no data.
            setDataAndType(uri, "application/zip")
        }
        if (intent != null) {
            context.startActivity(intent)
        } else {
            // Both the dialog and the toast are shown.
            AlertDialog.Builder(context)
                .setTitle(R.string.builder_title)
                .setMessage(R.string.builder_message)
                .setCancelable(false)
                .setNeutralButton("close") { _, _ -> }
                .show()
            val toast = Toast.makeText(context, context.getString(R.string.no_mcpe_installed), Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.TOP, 0, 0)
            toast.show()
        }
    }

    //an object or event for viewing an item
    sealed class ViewEvent {
        object DownloadRequestEvent : ViewEvent()
        object OpenResourceEvent : ViewEvent()
        data class SubmitSearchQuery(val query: String?) : ViewEvent()
        data class CacheResource(val resource: Resource?) : ViewEvent()
    }

    //States emitted to the view
    sealed class UiState {
        data class DownloadState(val downloadId: Long?) : UiState()
        data class OpenCachedResource(val resource: Resource?) : UiState()
    }

}
