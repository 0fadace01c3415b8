/*
 * Pushes a fixed list of resources into the hunter's paging adapter as one static page of paging
 * data.
 */
package com.ralveren.modsminecraft.viewhunter

import androidx.paging.PagingData
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.viewhunter.adapter.viewholder.ListModel

class PagedDataLoader(
    private val owner: PagingOwner,
    private val items: List<RawResourceDto>
) {
    suspend fun load() {
        // Every item is marked as coming from search, overriding the model's false default.
        owner.hunter.pagingAdapter.submitData(PagingData.from(items.map { ListModel.ResourceModel(it, isFromSearch = true) }))
    }
}
