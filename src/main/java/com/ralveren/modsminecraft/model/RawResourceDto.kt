package com.ralveren.modsminecraft.model

//A resource row joined with its stored unlocked/downloaded flags
data class RawResourceDto(
    val id: Int,
    val name: String,
    val category: String,
    val description: String,
    val type: String,
    val apkId: Int,
    val rewarded: Boolean,
    val files: List<String>,
    val images: List<String>,
    val unlocked: Boolean,
    val downloaded: Boolean
)
