/*
 * Reads the app's stored settings from the private app preferences file, parsing the tab config
 * and ad rule from JSON with Gson on every access. A missing key gives null.
 */
package com.ralveren.modsminecraft.utilhunter

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.ralveren.modsminecraft.model.AdRule
import com.ralveren.modsminecraft.model.TabConfig

class AppPreference(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)
    val editor: SharedPreferences.Editor get() = prefs.edit()

    val tabConfig: TabConfig? get() = prefs.getString("APP_CONFIG", null)?.let { Gson().fromJson(it, TabConfig::class.java) }
    val adRule: AdRule? get() = prefs.getString("AD_RULE", null)?.let { Gson().fromJson(it, AdRule::class.java) }
    /**
     * A missing count reads as 0, which AdManager.showAd treats as a multiple of any interval.
     */
    val clickCount: Int get() = prefs.getInt("CLICK_COUNT", 0)
}
