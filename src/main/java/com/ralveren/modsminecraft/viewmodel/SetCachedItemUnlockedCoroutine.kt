/*
 * Marks the selected resource unlocked, then asks the view to open it, and does nothing when no
 * resource is selected.
 */
package com.ralveren.modsminecraft.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

//Unlocks the selected resource and opens it
internal fun ResourceViewModel.setCachedItemUnlocked() = viewModelScope.launch {
    selectedResource?.let {
        dataRepository.resourceDao.setUnlocked(it.id, true)
        emitState(ResourceViewModel.UiState.OpenCachedResource(selectedResource ?: resource.value!!))
    }
}
