/*
 * Builds a paged stream of resources for the fragment's resource type and feeds it into the
 * fragment's adapter. A remote mediator fills the cache from the repository's DAO, API and page
 * preference, and ResourceCacheLookup supplies the paging source. Each new PagingData is mapped to
 * list models, has placeholders mixed in, and is submitted.
 */
package com.ralveren.modsminecraft.viewhunter.tabs

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.TerminalSeparatorType
import androidx.paging.insertSeparators
import androidx.paging.map

import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.viewhunter.adapter.viewholder.ListModel
import com.ralveren.modsminecraft.viewmodel.ResourceCacheLookup
import com.ralveren.modsminecraft.repository.ResourceRemoteMediator

import kotlinx.coroutines.flow.collectLatest

@OptIn(ExperimentalPagingApi::class)
suspend fun recyclerInitCoroutine(fragment: BaseTabFragment) {
    val viewModel = fragment.viewModel
    val resourceType = fragment.resourceType
    val repository = viewModel.dataRepository
    val remoteMediator = ResourceRemoteMediator(repository.resourceDao, repository.api, repository.resourcePagePref, resourceType.name.toLowerCase())
    // collectLatest cancels the suspended submitData of an older PagingData as soon as a newer one
    // arrives.
    Pager(viewModel.pagingConfig, null, remoteMediator, ResourceCacheLookup(viewModel, resourceType)).flow.collectLatest { pagingData ->
        var count = 0
        val mapped = pagingData
            .map { dto: RawResourceDto -> ListModel.ResourceModel(dto) }
            // A separator is emitted on every fourth generator call
            .insertSeparators<ListModel.ResourceModel, ListModel>(TerminalSeparatorType.FULLY_COMPLETE) { _, _ ->
                if (++count % 4 == 0) ListModel.Placeholder else null
            }
        fragment.adapter.submitData(mapped)
    }
}
