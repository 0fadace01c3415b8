/*
 * Runs SearchActivityHunter against the served catalogue: a query lists its matches, a free result
 * opens once its click is counted, and a locked one unlocks through the rewarded ad or fails with
 * a toast. search() refreshes and hands the ads to AdManager before building the activity. It then
 * submits the query and waits until the bound rows equal the view model's result count.
 */
package com.ralveren.modsminecraft

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ralveren.modsminecraft.adshunter.AdManager
import com.ralveren.modsminecraft.model.AdModel
import com.ralveren.modsminecraft.repository.DataRepository
import com.ralveren.modsminecraft.viewhunter.SearchActivityHunter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SearchTest : AppTest() {
    private val repository get() = get<DataRepository>()

    private fun search(query: String): SearchActivityHunter {
        // Refresh comes first so that getAds returns the served ads.
        get<AdManager>().prepareAds(runBlocking { repository.refresh(); repository.getAds() })
        val activity = Robolectric.buildActivity(SearchActivityHunter::class.java).setup().get()
        activity.binding.query.setQuery(query, true)
        // A still-null result never equals an Int, so the wait lasts until results are set; for no
        // matches, both sides are then 0.
        idleUntil { activity.viewModel.rawResources.value?.size == activity.binding.rvItem.childCount }
        return activity
    }

    /**
     * Reads the stored unlocked flag for one id; single() fails unless exactly that row exists.
     */
    private fun unlocked(id: Int) = runBlocking { repository.resourceDao.getRawResources(listOf(id)) }.single().unlocked

    /**
     * Clicks the first result and accepts the dialog, which is the path for a locked item.
     */
    private fun watch(activity: SearchActivityHunter) {
        activity.binding.rvItem.getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aQueryListsExactlyItsMatches() {
        assertEquals(listOf("Castle Siege", "Castle Builder"), rows(search("castle").binding.rvItem))
        assertEquals(emptyList<String>(), rows(search("no such item").binding.rvItem))
    }

    @Test
    fun aFreeResultCountsTheClickAndOpensAfterTheAdStep() {
        val activity = search("castle")
        // The second result, Castle Builder, is free: it opens and the click count becomes 1.
        activity.binding.rvItem.getChildAt(1).performClick()
        idleUntil { opened(activity) == "Castle Builder" }
        assertEquals(1, repository.appPreference.clickCount)
    }

    @Test
    fun aLockedResultUnlocksByTheRewardedAdOrToastsItsFailure() {
        val activity = search("sky")
        watch(activity)
        // The reward arrives as soon as the ad shows, so the toast and the opening come first; the
        // stored flag for id 2 is awaited on its own.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Sky Islands is unlocked" }
        assertEquals("Sky Islands", opened(activity))
        idleUntil { unlocked(2) }

        // The ads are replaced after this activity is built, and the blank last unit id fails the
        // rewarded load, so nothing opens and id 14 stays locked.
        val failing = search("more animals")
        get<AdManager>().prepareAds(listOf(AdModel(1, "native-1", "interstitial-1", "")))
        watch(failing)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Something happened, please try again" }
        assertEquals(null, opened(failing))
        assertFalse(unlocked(14))
    }
}
