/*
 * Unpacks each zip file listed for a resource from <cache>/<resource name>/ into
 * games/com.mojang/minecraftWorlds/<resource name>/ on sdcard, running one coroutine per archive
 * in the given scope. Entries are streamed in order: directory entries become folders, and file
 * entries are copied through a 1024-byte buffer. Every target path is first passed through
 * entryFile. Any exception, including an entry rejected by entryFile, stops that archive, is
 * printed and marks it failed, while files already written stay in place. Invoke suspends until
 * all archives finish.
 */
package com.ralveren.modsminecraft.utilhunter

import android.util.Log
import com.ralveren.modsminecraft.model.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class ExtractZipFileAction(val fileUtils: FileUtils, val resource: Resource) {
    suspend operator fun invoke(scope: CoroutineScope) {
        resource.files.map { scope.async {
            val buffer = 1024
            val externalFile = File(fileUtils.context.externalCacheDir, resource.name)
            val folderWorld = File("sdcard/", "games/com.mojang/minecraftWorlds/")
            if(!folderWorld.exists()) {
                folderWorld.mkdirs()
            }
            val folderZipped = File(folderWorld, resource.name)
            if(!folderZipped.exists()) {
                folderZipped.mkdirs()
            }
            var status = false

            try {
                val fileInputStream = FileInputStream(File(externalFile, it))
                ZipInputStream(fileInputStream).use { zipInputStream ->
                    var entry: ZipEntry?
                    var count: Int

                    while (((zipInputStream.nextEntry).also { entry = it }) != null) {
                        Log.i(logTag(), "Extracting ${entry?.name}")
                        if(entry!!.isDirectory) {
                            val file = entryFile(folderZipped, entry!!.name)
                            if(!file.exists()) {
                                file.mkdirs()
                            }
                        } else {
                            FileOutputStream(entryFile(folderZipped, entry!!.name)).use { fileOutputStream ->
                                val data = ByteArray(buffer)
                                while (zipInputStream.read(data).also { count = it } != -1) {
                                    fileOutputStream.write(data, 0, count)
                                }
                            }
                            zipInputStream.closeEntry()
                        }
                    }
                }

                Log.i(logTag(), "Extraction complete to : ${externalFile.path}")
                status = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@async status
        } }.awaitAll()
    }

    /**
     * Resolves an entry name against base and throws IOException unless the canonical result is
     * base itself or lies under it. For base /w/a, "x/y" gives /w/a/x/y and passes, while "../b"
     * gives /w/b and "../a2" gives /w/a2, and both are rejected; the appended separator stops
     * /w/a2 from passing as a bare prefix match.
     */
    private fun entryFile(base: File, name: String): File {
        val file = File(base, name)
        val basePath = base.canonicalPath
        val filePath = file.canonicalPath
        if (filePath != basePath && !filePath.startsWith(basePath + File.separator)) {
            throw IOException("Entry is outside of the target dir: $name")
        }
        return file
    }
}
