/*
 * Keeps app data in sync between the remote API and local storage. Each fetch method calls the API
 * and, on success, saves the result to a DAO or to shared preferences (as JSON or plain values),
 * then sets a matching "refreshed" flag; errors are logged and otherwise dropped. The getters
 * serve cached data and fetch again only when that flag is false. refresh() clears the page
 * preferences, resets all three flags and fetches again.
 */
package com.ralveren.modsminecraft.repository

import android.util.Log
import com.google.gson.Gson
import com.ralveren.modsminecraft.apihunter.ResourceApi
import com.ralveren.modsminecraft.apihunter.response.EmptyResponse
import com.ralveren.modsminecraft.apihunter.response.ErrorResponse
import com.ralveren.modsminecraft.apihunter.response.SuccessResponse
import com.ralveren.modsminecraft.database.AdDao
import com.ralveren.modsminecraft.database.ResourceDao
import com.ralveren.modsminecraft.model.AdModel
import com.ralveren.modsminecraft.model.AdRule
import com.ralveren.modsminecraft.model.ApkModel
import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.model.ResourceProperties
import com.ralveren.modsminecraft.model.TabConfig
import com.ralveren.modsminecraft.utilhunter.AppPreference
import com.ralveren.modsminecraft.utilhunter.tag
import com.ralveren.modsminecraft.utilhunter.toProperties

class DataRepository(
  val resourceDao: ResourceDao,
  val api: ResourceApi,
  val adDao: AdDao,
  val appPreference: AppPreference,

  val resourcePagePref: ResourcePagePreferences
) {

  /**
   * APK_ID and APK_NAME are reset to 0 and empty first, so a failed or empty check leaves no stale
   * values behind. Returns true only on success with a matching appId.
   */
  suspend fun appCheck(): Boolean {
    appPreference.editor.putInt(
      "APK_ID",
      0,
    ).putString(
      "APK_NAME",
      ""
    ).commit()

    return when (val res = api.appCheck()) {
      is SuccessResponse -> {
        val body = res.body.data
        appPreference.editor.putString(
          "APK_NAME",
          body.name,
        ).commit()
        appPreference.editor.putInt(
          "APK_ID",
          body.id,
        ).commit()
        return (body.appId == "com.ralveren.mods.mcpe.addons.modsminecraft")
      }

      is ErrorResponse -> {
        Log.e(tag(this), "appcheck: ${res.message}")
        return false
      }

      is EmptyResponse -> {
        Log.e(tag(this), "appcheck: empty")
        return false
      }
    }
  }

  /**
   * Only page 1 is requested. On success the resources and their derived properties are both
   * stored before returning. Error and empty results return an empty list and store nothing.
   */
  suspend fun doSearch(query: String): List<Resource> {
    val res = api.search(query, 1)
    when (res) {
      is SuccessResponse -> {
        val body = res.body.data
        resourceDao.insert(body)
        // Capacity equals body.size because exactly one properties object is added per resource.
        val properties = ArrayList<ResourceProperties>(body.size)
        for (resource in body) {
          properties.add(resource.toProperties())
        }
        resourceDao.insertProperties(
          properties,
        )

        return body
      }

      is ErrorResponse -> {
        return emptyList()
      }

      is EmptyResponse -> {
        return emptyList()
      }
    }

  }

  suspend fun fetchAdConfig() {
    val res = api.adConfig()
    when (res) {
      is SuccessResponse -> {
        val body = res.body.data
        adDao.insertAds(body)
        appPreference.editor.putBoolean(
          "AD_REFRESHED",
          true,
        ).commit()
      }

      is ErrorResponse -> {
        Log.e(tag(this), "adConfig: ${res.message}")
      }

      else -> {}
    }
  }

  suspend fun fetchAdRule() {
    val res = api.adRule()
    when (res) {
      is SuccessResponse -> {
        val body = res.body.data
        appPreference.editor.putString(
          "AD_RULE",
          Gson().toJson(body)
        ).commit()
        appPreference.editor.putBoolean(
          "AD_RULE_REFRESHED",
          true
        ).commit()
      }

      is ErrorResponse -> {
        Log.e(tag(this), "ad rule: ${res.message}")
      }

      else -> {

      }
    }
  }

  suspend fun fetchTabConfig() {
    val res = api.tabConfig()
    when (res) {
      is SuccessResponse -> {
        val body = res.body.data
        appPreference.editor.putString(
          "APP_CONFIG",
          Gson().toJson(body)
        ).commit()
        appPreference.editor.putBoolean(
          "TAB_CONFIG_REFRESHED",
          true,
        ).commit()
      }

      is ErrorResponse -> {
        Log.e(tag(this), "tab: ${res.message}")
      }

      else -> {}
    }
  }

  suspend fun getAds(): List<AdModel> {
    // The default of true treats a missing flag as refreshed. A fetch happens here only after
    // refresh() set the flag false and its fetch then failed.
    if (!appPreference.prefs.getBoolean("AD_REFRESHED", true)) {
      fetchAdConfig()
    }
    return adDao.getAds()
  }

  suspend fun getTabConfig(): TabConfig? {
    // Also fetches when no tab config is cached, even if the flag says refreshed.
    if (!appPreference.prefs.getBoolean(
        "TAB_CONFIG_REFRESHED",
        true
      ) || appPreference.tabConfig == null) {
      fetchTabConfig()
    }
    // Can still be null if the fetch failed.
    return appPreference.tabConfig
  }

  suspend fun refresh() {
    resourcePagePref.editor.clear().commit()
    // Flags are cleared before fetching, so any fetch that fails leaves its flag false and the
    // matching getter retries later.
    appPreference.editor.putBoolean("AD_RULE_REFRESHED", false).commit()
    appPreference.editor.putBoolean("AD_REFRESHED", false).commit()
    appPreference.editor.putBoolean("TAB_CONFIG_REFRESHED", false).commit()

    // fetch
    fetchAdRule()
    fetchAdConfig()
    fetchTabConfig()
  }
}
