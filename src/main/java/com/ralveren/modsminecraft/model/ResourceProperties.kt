/*
 * Keeps a resource's flags apart from its row, so replacing that row leaves them unchanged.
 */
package com.ralveren.modsminecraft.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "resource_properties")
data class ResourceProperties(
    @PrimaryKey val id: Int,
    val downloaded: Boolean,
    val unlocked: Boolean
)
