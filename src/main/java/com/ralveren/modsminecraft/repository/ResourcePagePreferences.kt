/*
 * Opens a private preferences file. Every read of editor creates a new Editor, so a write must be
 * made and applied through one instance.
 */
package com.ralveren.modsminecraft.repository

import android.content.Context
import android.content.SharedPreferences

//The last fetched page number of each resource type
class ResourcePagePreferences(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("resource_pages", Context.MODE_PRIVATE)
    val editor: SharedPreferences.Editor get() = prefs.edit()
}
