package com.ralveren.modsminecraft

import android.app.Activity
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel.UiState
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel.ViewEvent
import com.ralveren.modsminecraft.viewmodel.openResource
import com.ralveren.modsminecraft.viewmodel.setCachedItemUnlocked
import com.ralveren.modsminecraft.viewmodel.setItemUnlocked
import com.ralveren.modsminecraft.viewmodel.setResourceItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ViewModelTest : AppTest() {
    private val viewModel by lazy { get<ResourceViewModel>() }
    private val dao get() = viewModel.dataRepository.resourceDao
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun item(name: String, file: String) = Resource(90, name, "Maps", "", "map", 7, false, listOf(file), listOf("a.png"))

    //The download manager's part: the file lands in externalCacheDir/<name>/<file>
    private fun downloaded(resource: Resource, from: File = File("stubs/contentserver/files", resource.files[0])) =
        from.copyTo(File(activity.externalCacheDir, "${resource.name}/${resource.files[0]}"), overwrite = true)

    //The host's part: a stand-in launcher for Minecraft
    private fun installMinecraft() {
        val component = ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(component)
        shadowOf(activity.packageManager).addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun openResourceHandsMcpeFilesToMinecraftAsContentUris() {
        installMinecraft()
        val pack = item("Pack", "pack.mcpack")
        downloaded(pack)
        val job = viewModel.openResource(pack, activity)
        idleUntil { job.isCompleted }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.mojang.minecraftpe", intent.component?.packageName)
        assertEquals("content", intent.data?.scheme)
        assertEquals("pack.mcpack", intent.data?.lastPathSegment)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun openResourceExtractsWorldsAndRefusesEntriesLeavingTheWorldFolder() {
        installMinecraft()
        val world = item("Test World", "world.zip")
        downloaded(world)
        val job = viewModel.openResource(world, activity)
        idleUntil { job.isCompleted }
        val folder = File("sdcard/games/com.mojang/minecraftWorlds/Test World")
        assertTrue(File(folder, "levelname.txt").isFile)
        assertEquals(null, shadowOf(activity).nextStartedActivity.data)

        val evil = File.createTempFile("evil", ".zip")
        ZipOutputStream(evil.outputStream()).use { it.putNextEntry(ZipEntry("../evil.txt")); it.write(1) }
        val bad = item("Bad World", "world.zip")
        downloaded(bad, evil)
        val second = viewModel.openResource(bad, activity)
        idleUntil { second.isCompleted }
        assertFalse(File("sdcard/games/com.mojang/minecraftWorlds/evil.txt").exists())
    }

    @Test
    fun openResourceCopiesOtherFilesToDownload() {
        installMinecraft()
        val skin = item("Test Skin", "skin.png")
        downloaded(skin)
        val job = viewModel.openResource(skin, activity)
        idleUntil { job.isCompleted }
        assertTrue(File("sdcard/Download/Mods for Minecraft/Test Skin/skin.png").length() > 0)
    }

    @Test
    fun openResourceWithoutMinecraftShowsTheDialogAndToast() {
        val pack = item("Pack", "pack.mcpack")
        downloaded(pack)
        val job = viewModel.openResource(pack, activity)
        idleUntil { job.isCompleted }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Minecraft is not installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eventsWriteTheirFlagsAndStates() {
        val found = runBlocking { viewModel.dataRepository.doSearch("castle") }
        val first = found[0]
        val dto = runBlocking { dao.getRawResources(listOf(found[1].id)) }.single()
        viewModel.setItemUnlocked(dto).also { job -> idleUntil { job.isCompleted } }
        assertTrue(runBlocking { dao.getRawResources(listOf(dto.id)) }.single().unlocked)

        viewModel.postEvent(ViewEvent.CacheResource(first))
        viewModel.setCachedItemUnlocked().also { job -> idleUntil { job.isCompleted } }
        idleUntil { viewModel.uiState.value != null }
        assertEquals(UiState.OpenCachedResource(first), viewModel.uiState.value?.getContentIfNotHandled())

        viewModel.setResourceItem(first).also { job -> idleUntil { job.isCompleted } }
        viewModel.resourceProperties.observeForever { }
        viewModel.postEvent(ViewEvent.DownloadRequestEvent)
        idleUntil { viewModel.resourceProperties.value?.downloaded == true }
        assertTrue(viewModel.resourceProperties.value!!.unlocked)

        viewModel.logItemClick()
        viewModel.logItemClick()
        idleUntil { viewModel.appPreference.clickCount == 2 }
    }

    @Test
    fun submitSearchEventPostsTheFoundItemsWithTheirFlags() {
        viewModel.postEvent(ViewEvent.SubmitSearchQuery("castle"))
        idleUntil { viewModel.rawResources.value != null }
        assertEquals(listOf("Castle Siege", "Castle Builder"), viewModel.rawResources.value!!.map { it.name })
        assertEquals("castle", viewModel.searchQuery)
    }

    @Test
    fun downloaderEnqueuesEachFileToItsPlace() {
        val id = viewModel.downloader.download(item("Pack", "pack.mcpack"))
        val manager = shadowOf(activity.getSystemService(DownloadManager::class.java))
        val request = shadowOf(manager.getRequest(id!!))
        assertEquals(Uri.parse(viewModel.baseUrlWrapper.fileUrl("pack.mcpack")), request.uri)
        assertEquals(Uri.fromFile(File(activity.externalCacheDir, "Pack/pack.mcpack")), request.destination)
    }
}
