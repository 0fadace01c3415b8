/*
 * Exercises the repository layer resolved from Koin: the app check, refresh, search, and paging
 * through ResourceRemoteMediator into Room and back out through ResourceCacheLookup. Each test
 * runs first against the default served catalogue. It then changes what serve provides (an edited
 * catalogue or null) to pin down what a failure leaves in the preferences and the cache. The
 * repository and prefs are getters, so every use calls get again instead of holding one reference.
 */
package com.ralveren.modsminecraft

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator.MediatorResult
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.model.ResourceType
import com.ralveren.modsminecraft.repository.DataRepository
import com.ralveren.modsminecraft.repository.ResourceRemoteMediator
import com.ralveren.modsminecraft.viewmodel.ResourceCacheLookup
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import java.io.File

class DataLayerTest : AppTest() {
    /**
     * A getter, so each use resolves DataRepository through Koin's get rather than caching a
     * reference on the test instance.
     */
    private val repository get() = get<DataRepository>()
    /**
     * The preference store that appCheck and refresh write, read here as raw SharedPreferences.
     */
    private val prefs get() = repository.appPreference.prefs

    @Test
    fun appCheckStoresTheApkAndMatchesThisAppsId() = runBlocking {
        // A matching catalogue makes appCheck return true and stores id 7 and the display name
        // under APK_ID and APK_NAME.
        assertTrue(repository.appCheck())
        assertEquals(7, prefs.getInt("APK_ID", 0))
        assertEquals("Mods for Minecraft", prefs.getString("APK_NAME", null))

        // With this app's package id replaced by other.app, appCheck returns false, yet APK_ID
        // keeps the 7 stored by the first call, so a mismatch does not clear it.
        serve(File("stubs/contentserver/catalogue.json").readText().replace("\"com.ralveren.mods.mcpe.addons.modsminecraft\"", "\"other.app\""))
        assertFalse(repository.appCheck())
        assertEquals(7, prefs.getInt("APK_ID", 0))

        // With nothing served, the check fails and both keys are written back: the -1 and null
        // defaults in the reads prove the keys hold 0 and an empty name rather than being absent.
        serve(null)
        assertFalse(repository.appCheck())
        assertEquals(0, prefs.getInt("APK_ID", -1))
        assertEquals("", prefs.getString("APK_NAME", null))
    }

    @Test
    fun refreshClearsThePagesAndFetchesTheConfigAgainAfterAFailure() = runBlocking {
        // Page counter for the map tab is set to 3 so the refresh can be seen removing it.
        repository.resourcePagePref.editor.putInt("map", 3).commit()
        repository.refresh()
        assertFalse(repository.resourcePagePref.prefs.contains("map"))
        // One refresh also loads the ad rule (interval 3), a single native ad and the tab types
        // map, mod and skin.
        assertEquals(3, repository.appPreference.adRule?.interval)
        assertEquals("native-1", repository.getAds().single().nativeAd)
        assertEquals(listOf("map", "mod", "skin"), repository.getTabConfig()?.types)

        // Failure setup: serve(null), an empty ad table and no cached APP_CONFIG, so the next
        // refresh has nothing to fall back on.
        serve(null)
        repository.adDao.insertAds(emptyList())
        repository.appPreference.editor.remove("APP_CONFIG").commit()
        repository.refresh()
        // The failed refresh writes AD_REFRESHED as false (the read's default is true), and no tab
        // config can be built.
        assertFalse(prefs.getBoolean("AD_REFRESHED", true))
        assertNull(repository.getTabConfig())

        // After serve() restores the default content, getTabConfig and getAds return the config
        // and one ad again, and AD_REFRESHED is true, with no further refresh call.
        serve()
        assertEquals(listOf("map", "mod", "skin"), repository.getTabConfig()?.types)
        assertEquals(1, repository.getAds().size)
        assertTrue(prefs.getBoolean("AD_REFRESHED", false))
    }

    @Test
    fun doSearchStoresAndReturnsTheMatches() = runBlocking {
        // Matches come back in the served order.
        val found = repository.doSearch("castle")
        assertEquals(listOf("Castle Siege", "Castle Builder"), found.map { it.name })
        // Reading the rows back by id shows that doSearch stored them in Room, each with unlocked
        // false.
        assertEquals(listOf(false, false), repository.resourceDao.getRawResources(found.map { it.id }).map { it.unlocked })
        // A query without matches and a failed fetch both yield an empty list rather than an
        // exception.
        assertTrue(repository.doSearch("no such item").isEmpty())
        serve(null)
        assertTrue(repository.doSearch("castle").isEmpty())
    }

    @OptIn(ExperimentalPagingApi::class)
    @Test
    fun mediatorFetchesPagesIntoRoomAndTheLookupPagesThem() = runBlocking {
        // Built directly for the map type from the repository's DAO, API and page preferences.
        val mediator = ResourceRemoteMediator(repository.resourceDao, repository.api, repository.resourcePagePref, "map")
        // One empty state with page size 10 is reused for every call; progress is tracked in
        // resourcePagePref instead, at 1 after REFRESH and 2 after the first APPEND.
        val state = PagingState<Int, RawResourceDto>(emptyList(), null, PagingConfig(10), 0)
        assertFalse((mediator.load(LoadType.REFRESH, state) as MediatorResult.Success).endOfPaginationReached)
        assertEquals(1, repository.resourcePagePref.prefs.getInt("map", 0))
        assertFalse((mediator.load(LoadType.APPEND, state) as MediatorResult.Success).endOfPaginationReached)
        assertEquals(2, repository.resourcePagePref.prefs.getInt("map", 0))
        // The third load reports the end of pagination.
        assertTrue((mediator.load(LoadType.APPEND, state) as MediatorResult.Success).endOfPaginationReached)

        // APK_ID is set to 7 so that the rows read back can be checked against it.
        prefs.edit().putInt("APK_ID", 7).commit()
        // Invoking the lookup gives a PagingSource; a refresh asking for 20 rows gets all 12 rows
        // the two fetched pages stored, since 12 is under 20.
        val page = ResourceCacheLookup(get<ResourceViewModel>(), ResourceType.MAP)()
            .load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        assertEquals(12, page.data.size)
        assertTrue(page.data.all { it.type == "map" && it.apkId == 7 })

        serve(null)
        // Without served content, a REFRESH ends in MediatorResult.Error rather than Success.
        assertTrue(mediator.load(LoadType.REFRESH, state) is MediatorResult.Error)
    }
}
