package com.ralveren.modsminecraft.utilhunter

import androidx.core.content.FileProvider
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.model.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

class CopyFileToDownloadAction(val fileUtils: FileUtils, val resource: Resource) {
    suspend operator fun invoke(scope: CoroutineScope) {
        resource.files.map { scope.async {
            val contentResolver = fileUtils.context.contentResolver
            val externalDir = fileUtils.context.externalCacheDir
            val externalFile = File(externalDir, "${resource.name}/$it")
            var status = false

            val name = resource.name
            var folderObb = File("sdcard/Download/",fileUtils.context.getString(R.string.app_name) + "/")
            if(!folderObb.exists()) {
                folderObb.mkdirs()
            }
            folderObb = File(folderObb, "$name/")
            if(!folderObb.exists()) {
                folderObb.mkdirs()
            }
            folderObb = File(folderObb, it)
            // Already copied earlier
            if(folderObb.exists()) {
                return@async true
            }

            try {
                val urlForFileProvider =
                    FileProvider.getUriForFile(
                        fileUtils.context,
                        fileUtils.authority,
                        folderObb
                    )
                // The source opens first, so a missing cache file leaves no empty copy behind.
                BufferedInputStream(FileInputStream(externalFile)).use { input ->
                    val destOutputStream = contentResolver.openOutputStream(urlForFileProvider)
                    destOutputStream.use { output ->
                        val data = ByteArray(1024)
                        var count: Int
                        // Each read returns up to 1024 bytes and only count bytes are written, so
                        // a 2500-byte file goes out as 1024, 1024 and 452 bytes before read
                        // returns -1.
                        while (input.read(data, 0, 1024).also { count = it } != -1) {
                            output?.write(data, 0, count)
                        }
                        output?.flush()
                    }
                }
                status = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@async status
        } }.awaitAll()
    }
}
