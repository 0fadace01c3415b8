/*
 * Gathers the file extensions the app installs, plus small helpers for resources and log tags.
 */
package com.ralveren.modsminecraft.utilhunter

import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.model.ResourceProperties

//Handed to Minecraft as they are
val ALLOWED_MCPE_EXTENSION = listOf("mcpack", "mcaddon", "mcworld", "mctemplate")
//Worlds unzipped into Minecraft's worlds folder
val EXTRACT_EXTENSION = listOf("zip")
val installableExtensions = ALLOWED_MCPE_EXTENSION + EXTRACT_EXTENSION

/**
 * Looks only at the first file: Pack.MCADDON gives mcaddon, a name with no dot gives an empty
 * extension, and no files give null.
 */
fun Resource.getExtension() = files.firstOrNull()?.substringAfterLast('.', "")?.lowercase()

fun Resource.toProperties() = ResourceProperties(id, downloaded = false, unlocked = false)

fun tag(any: Any): String = any.javaClass.simpleName
val Any.TAG get() = tag(this)
fun Any.logTag() = tag(this)
