/*
 * Runs the zip extraction and the copy to downloads on the IO dispatcher, so callers may suspend
 * from the main thread. Each action is built with this FileUtils and the resource, then invoked
 * with the IO coroutine scope.
 */
package com.ralveren.modsminecraft.utilhunter

import android.content.Context
import com.ralveren.modsminecraft.model.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileUtils(val context: Context) {
    //The FileProvider of the manifest
    val authority = context.packageName + ".fileprovider"

    suspend fun extractZipFile(resource: Resource) = withContext(Dispatchers.IO) { ExtractZipFileAction(this@FileUtils, resource)(this) }

    suspend fun copyFileToDownload(resource: Resource) = withContext(Dispatchers.IO) { CopyFileToDownloadAction(this@FileUtils, resource)(this) }
}
