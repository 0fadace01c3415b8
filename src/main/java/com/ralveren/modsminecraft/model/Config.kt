/*
 * Holds the remote settings: the ad rule's interval, the app check result and the configured tab
 * types.
 */
package com.ralveren.modsminecraft.model

//An interstitial shows on every interval-th item click
data class AdRule(val interval: Int)

data class ApkModel(val id: Int, val name: String, val appId: String)

//The type names shown as tabs
data class TabConfig(val types: List<String>)
