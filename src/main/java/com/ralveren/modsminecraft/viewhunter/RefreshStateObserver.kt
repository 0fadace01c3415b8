/*
 * Mirrors the paging adapter's refresh load state onto the swipe-refresh spinner for as long as it
 * is collected.
 */
package com.ralveren.modsminecraft.viewhunter

import androidx.paging.LoadState
import kotlinx.coroutines.flow.collectLatest

class RefreshStateObserver(
    private val hunter: SearchActivityHunter) {

    suspend fun observe() {
        hunter.pagingAdapter.loadStateFlow
            .collectLatest {
                // Any non-loading refresh state, including errors, hides the spinner.
                hunter.binding.swrItem.isRefreshing = it.refresh is LoadState.Loading
            }
    }
}
