/*
 * Drives the activities under Robolectric against the served catalogue: the tab screen with its
 * paged list and ad rows, clicks on free and locked items with their ads, and the detail screen's
 * download, install and share. The helpers set up state in a fixed order. tabs() starts
 * MainActivityHunter and waits until the first list has rows and AdManager holds an ad model.
 * detail() refreshes, finds one item by search and prepares the ads before building the detail
 * activity, since the intent needs the found Resource. Checks wait through idleUntil for their
 * condition instead of asserting right after the action.
 */
package com.ralveren.modsminecraft

import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.adshunter.AdManager
import com.ralveren.modsminecraft.model.AdModel
import com.ralveren.modsminecraft.repository.DataRepository
import com.ralveren.modsminecraft.viewhunter.DetailActivityHunter
import com.ralveren.modsminecraft.viewhunter.MainActivityHunter
import com.ralveren.modsminecraft.viewhunter.adapter.ResourceAdapter
import com.ralveren.modsminecraft.viewhunter.adapter.viewholder.ListModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class ScreensTest : AppTest() {
    private val repository get() = get<DataRepository>()

    /**
     * Waits for both rows and AdManager's adModel, because the tests below assert on ad rows as
     * well as resource rows.
     */
    private fun tabs(): Pair<MainActivityHunter, RecyclerView> {
        val activity = Robolectric.buildActivity(MainActivityHunter::class.java).setup().get()
        // The elvis operator binds tighter than >, so a list not yet found counts as 0 rows.
        idleUntil { activity.findViewById<RecyclerView>(R.id.rv_item)?.childCount ?: 0 > 0 && get<AdManager>().adModel != null }
        return activity to activity.findViewById(R.id.rv_item)
    }

    /**
     * Reads every item the paging adapter has loaded, including ones off screen; each row that is
     * not a ResourceModel, a null placeholder too, becomes "Ad".
     */
    private fun names(list: RecyclerView) = (list.adapter as ResourceAdapter).snapshot().items
        .map { (it as? ListModel.ResourceModel)?.dto?.name ?: "Ad" }

    private fun detail(name: String): DetailActivityHunter {
        // Refresh runs first so that the search has data; single() fails the test unless exactly
        // one item matches the name.
        val resource = runBlocking { repository.refresh(); repository.doSearch(name) }.single()
        // Ads reach AdManager before the activity is built, which the banner assertion below
        // relies on.
        get<AdManager>().prepareAds(runBlocking { repository.getAds() })
        val intent = DetailActivityHunter.newIntent(get(), resource)
        return Robolectric.buildActivity(DetailActivityHunter::class.java, intent).setup().get()
    }

    @Test
    fun startShowsTheConfiguredTabsAfterRefreshAndAppCheck() {
        val (activity, _) = tabs()
        val adapter = activity.findViewById<ViewPager>(R.id.view_pager).adapter!!
        // The tab titles are the configured types map, mod and skin in upper case.
        assertEquals(listOf("MAP", "MOD", "SKIN"), (0 until adapter.count).map { adapter.getPageTitle(it) })
        // Starting the activity ran the app check, which stored id 7.
        assertEquals(7, repository.appPreference.prefs.getInt("APK_ID", 0))
        shadowOf(activity).clickMenuItem(R.id.menu_search)
        // Only the simple class name is compared, because shortClassName may or may not keep the
        // package in front of the last dot.
        assertEquals("SearchActivityHunter", shadowOf(activity).nextStartedActivity.component?.shortClassName?.substringAfterLast('.'))
    }

    @Test
    fun aTabListsPagesWithAdRowsAppendsOnScrollAndRefreshesOnSwipe() {
        val (_, list) = tabs()
        // The first four resource rows follow the served order, with at least one ad row among the
        // first five rows.
        assertEquals(listOf("Castle Siege", "Sky Islands", "Desert Temple", "Ocean Base"), rows(list).filter { it != "Ad" }.take(4))
        assertTrue("Ad" in rows(list).take(5))
        // The first load brought 10 resources.
        assertEquals(10, names(list).count { it != "Ad" })
        // Scrolling to the last row triggers an append; page two raises the count to 12 and brings
        // in Redstone Lab.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idleUntil { "Redstone Lab" in names(list) }
        assertEquals(12, names(list).count { it != "Ad" })
        idleUntil { repository.resourcePagePref.prefs.getInt("map", 0) >= 3 } // an empty page ends the list

        // Back at the top with the looper drained, so the refresh below starts from a settled
        // list.
        list.scrollToPosition(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Each write to resourcePagePref is recorded with its new value, and a removed key shows
        // up as 0.
        val pages = mutableListOf<Int>()
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key -> pages += prefs.getInt(key, 0) }
        repository.resourcePagePref.prefs.registerOnSharedPreferenceChangeListener(listener)
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it by
        // reflection does what a swipe gesture would, which requires list.parent to be that
        // layout.
        val swipe = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (swipe.get(list.parent) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { 1 in pages } // page 1 fetched again
    }

    @Test
    fun aFreeItemCountsTheClickShowsTheInterstitialOnTheRuleAndOpens() {
        val (activity, list) = tabs()
        // The first click on a free item opens it at once, with the click count at 1 and no ad
        // dialog.
        list.getChildAt(0).performClick()
        idleUntil { opened(activity) == "Castle Siege" }
        assertEquals(1, repository.appPreference.clickCount)
        assertNull(ShadowDialog.getLatestDialog())

        // Child 2 is Desert Temple, since child 1 is the locked Sky Islands; this second click
        // still opens directly.
        list.getChildAt(2).performClick()
        idleUntil { opened(activity) == "Desert Temple" }
        list.getChildAt(2).performClick()
        // The third click, matching the ad rule's interval of 3, raises the count to 3 and shows
        // the interstitial instead of opening.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(3, repository.appPreference.clickCount)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Dismissing the ad dialog fires its dismiss callback, after which the item opens.
        ShadowDialog.getLatestDialog().dismiss()
        idleUntil { opened(activity) == "Desert Temple" }
    }

    @Test
    fun aLockedItemUnlocksByTheRewardedAdOrToastsItsFailure() {
        val (activity, list) = tabs()
        // Child 1 is Sky Islands, a locked item; clicking it asks in a dialog titled with its
        // name.
        list.getChildAt(1).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Sky Islands is locked", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Accepting loads the rewarded ad, whose reward unlocks row 2 in Room, toasts Unlocked and
        // opens the item.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Unlocked" }
        idleUntil { opened(activity) == "Sky Islands" }
        assertTrue(runBlocking { repository.resourceDao.getRawResources(listOf(2)) }.single().unlocked)

        // The ads are swapped for a model whose last unit id is blank, and a blank id fails to
        // load, so the item with id 5 gets the retry toast and stays locked.
        get<AdManager>().prepareAds(listOf(AdModel(1, "native-1", "interstitial-1", "")))
        list.getChildAt(5).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Something happened, please try again" }
        assertFalse(runBlocking { repository.resourceDao.getRawResources(listOf(5)) }.single().unlocked)
    }

    @Test
    fun theDetailShowsTheItemItsImagesTheBannerAndTheDownloadButton() {
        val activity = detail("Knight Skin")
        // The visible download button marks the detail as loaded; by then the name, one image
        // page, one banner view and a hidden open button are in place.
        idleUntil { activity.findViewById<View>(R.id.btn_download).visibility == View.VISIBLE }
        assertEquals("Knight Skin", activity.findViewById<TextView>(R.id.name).text.toString())
        assertEquals(1, activity.pagerAdapter.count)
        assertEquals(1, activity.findViewById<android.view.ViewGroup>(R.id.banner_ad_container).childCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_open).visibility)
        // For this skin the hidden open button reads Open download folder, whereas the world
        // Castle Siege below gets Install.
        assertEquals("Open download folder", activity.findViewById<Button>(R.id.btn_open).text.toString())
    }

    @Test
    fun downloadEnqueuesTheFilesAndItsCompletionSwapsTheButtons() {
        val activity = detail("Castle Siege")
        idleUntil { activity.findViewById<View>(R.id.btn_download).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.btn_download).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Download started" }
        val manager = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(1, manager.requestCount)
        // The shadow DownloadManager keeps requests by id; the first id from 0 to 9 with a request
        // is taken rather than assuming which id was handed out.
        val id = (0L..9L).first { manager.getRequest(it) != null }
        val request = shadowOf(manager.getRequest(id))
        assertEquals(Uri.parse(activity.viewModel.baseUrlWrapper.fileUrl("world.zip")), request.uri)
        assertEquals(Uri.fromFile(File(activity.externalCacheDir, "Castle Siege/world.zip")), request.destination)
        ShadowDialog.getLatestDialog().dismiss()
        // While the download runs, back brings up a dialog and the activity does not finish.
        activity.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing && !activity.isFinishing)

        // The completion broadcast with the recorded id plays the system's part; it hides Download
        // and shows the open button labelled Install.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idleUntil { activity.findViewById<View>(R.id.btn_open).visibility == View.VISIBLE }
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_download).visibility)
        assertEquals("Install", activity.findViewById<Button>(R.id.btn_open).text.toString())

        // With no Minecraft package present, opening toasts that fact and shows the Minecraft not
        // found dialog.
        activity.findViewById<View>(R.id.btn_open).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Minecraft is not installed" }
        assertEquals("Minecraft not found", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }

    @Test
    fun shareOpensAChooserWithTheShareText() {
        val activity = detail("Castle Siege")
        shadowOf(activity).clickMenuItem(R.id.menu_share)
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser wraps the share intent in EXTRA_INTENT; its text names the category, the
        // item and the app's store link.
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertEquals("Check out this Maps: Castle Siege, in Mods for Minecraft: " +
            "https://play.google.com/store/apps/details?id=com.ralveren.mods.mcpe.addons.modsminecraft", text)
    }
}
