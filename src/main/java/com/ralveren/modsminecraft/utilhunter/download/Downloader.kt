/*
 * Hands every file of a resource to the system DownloadManager, one request per file.
 */
package com.ralveren.modsminecraft.utilhunter.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import com.ralveren.modsminecraft.apihunter.BaseUrlWrapper
import com.ralveren.modsminecraft.model.Resource
import java.io.File

class Downloader(private val context: Context, private val baseUrlWrapper: BaseUrlWrapper) {
    //Enqueues each file into externalCacheDir/<name>/<file>; returns the last download id
    fun download(resource: Resource): Long? {
        val manager = context.getSystemService(DownloadManager::class.java)
        // Example: a resource named Castle with files a.mcworld and b.zip first enqueues
        // files/a.mcworld into externalCacheDir/Castle/a.mcworld, then b.zip, and returns the id
        // for b.zip. A resource with no files gives null.
        return resource.files.map {
            val request = DownloadManager.Request(Uri.parse(baseUrlWrapper.fileUrl(it)))
                .setTitle(resource.name)
                .setDestinationUri(Uri.fromFile(File(context.externalCacheDir, "${resource.name}/$it")))
            manager.enqueue(request)
        }.lastOrNull()
    }
}
