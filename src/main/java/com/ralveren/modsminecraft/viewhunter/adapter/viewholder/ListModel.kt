/*
 * Sealed set of entries for the list: a wrapped resource, a placeholder or a loading row.
 */
package com.ralveren.modsminecraft.viewhunter.adapter.viewholder

import com.ralveren.modsminecraft.model.RawResourceDto

sealed class ListModel {
    data class ResourceModel(
        val dto: RawResourceDto,
        val isFromSearch: Boolean = false
    ) : ListModel()

    object Placeholder : ListModel()

    object LoadingItem : ListModel()
}
