package com.ralveren.modsminecraft.viewmodel

import androidx.lifecycle.viewModelScope
import com.ralveren.modsminecraft.model.RawResourceDto
import kotlinx.coroutines.launch

//Marks the raw resource as unlocked in the database
internal fun ResourceViewModel.setItemUnlocked(rawResource: RawResourceDto) = viewModelScope.launch {
    // Only the database flag changes. No state is emitted to the view.
    dataRepository.resourceDao.setUnlocked(rawResource.id, true)
}
