package com.ralveren.modsminecraft.model

import androidx.room.Entity
import androidx.room.PrimaryKey

//Ad unit ids
@Entity(tableName = "ad")
data class AdModel(
    @PrimaryKey val id: Int,
    val nativeAd: String?,
    val interstitial: String?,
    val rewarded: String?
)
