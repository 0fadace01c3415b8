/*
 * Tests openResource, the view model's step after a download, with each kind of file: an .mcpack
 * goes to Minecraft as a content URI, a world zip is unpacked into the Minecraft worlds folder,
 * and other files are copied into Download. open() puts the file where a finished download would
 * leave it, then waits for the Job that openResource returns. installMinecraft registers a
 * launcher activity under Minecraft's package so that the package manager can resolve it. The view
 * model and activity are lazy, so each test creates them on first use.
 */
package com.ralveren.modsminecraft

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel
import com.ralveren.modsminecraft.viewmodel.openResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ViewModelTest : AppTest() {
    private val viewModel by lazy { get<ResourceViewModel>() }
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Every item shares id 90 and the other fixed fields; only the name and its single file differ
     * between tests.
     */
    private fun item(name: String, file: String) = Resource(90, name, "Maps", "", "map", 7, false, listOf(file), listOf("a.png"))

    //Does the download manager's part (the file lands in externalCacheDir/<name>/<file>), then opens the item
    private fun open(resource: Resource, from: File = File("stubs/contentserver/files", resource.files[0])) {
        // overwrite = true keeps copyTo from throwing when a file is already at that path.
        from.copyTo(File(activity.externalCacheDir, "${resource.name}/${resource.files[0]}"), overwrite = true)
        // openResource returns a Job; waiting for it to complete makes the file work and any
        // started activity visible to the assertions.
        viewModel.openResource(resource, activity).let { job -> idleUntil { job.isCompleted } }
    }

    //The host's part: a stand-in launcher for Minecraft
    private fun installMinecraft() {
        // com.mojang.minecraftpe is Minecraft's package; the launch intent resolves once a
        // MAIN/LAUNCHER activity is registered for it.
        val component = ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(component)
        shadowOf(activity.packageManager).addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun openResourceHandsMcpeFilesToMinecraftAsContentUris() {
        installMinecraft()
        val pack = item("Pack", "pack.mcpack")
        open(pack)
        // The intent targets Minecraft's package, carries a content: URI ending in the file name
        // and grants read permission, since a file: URI cannot be shared with another app.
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
        open(world)
        // The world is unpacked into a folder named after the item.
        val folder = File("sdcard/games/com.mojang/minecraftWorlds/Test World")
        assertTrue(File(folder, "levelname.txt").isFile)
        // An activity is still started, but it carries no data URI, unlike in the pack case.
        assertEquals(null, shadowOf(activity).nextStartedActivity.data)

        // The only entry, ../evil.txt, would land beside the world folder if extracted under its
        // own name; the assertion checks that nothing was written there.
        val evil = File.createTempFile("evil", ".zip")
        ZipOutputStream(evil.outputStream()).use { it.putNextEntry(ZipEntry("../evil.txt")); it.write(1) }
        val bad = item("Bad World", "world.zip")
        open(bad, evil)
        assertFalse(File("sdcard/games/com.mojang/minecraftWorlds/evil.txt").exists())
    }

    @Test
    fun openResourceCopiesOtherFilesToDownload() {
        installMinecraft()
        val skin = item("Test Skin", "skin.png")
        //A try before the cached file is there leaves nothing that the next try takes as copied
        viewModel.openResource(skin, activity).let { job -> idleUntil { job.isCompleted } }
        open(skin)
        assertTrue(File("sdcard/Download/Mods for Minecraft/Test Skin/skin.png").length() > 0)
    }
}
