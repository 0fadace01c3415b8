package com.ralveren.modsminecraft.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

//An add-on served by the content server, cached in Room
@Entity(tableName = "resource")
data class Resource(
    @PrimaryKey val id: Int,
    val name: String,
    val category: String,
    val description: String,
    val type: String,
    val apkId: Int,
    val rewarded: Boolean,
    val files: List<String>,
    val images: List<String>
) : Serializable
