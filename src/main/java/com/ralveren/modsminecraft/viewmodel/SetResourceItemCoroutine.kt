package com.ralveren.modsminecraft.viewmodel

import androidx.lifecycle.viewModelScope
import com.ralveren.modsminecraft.model.Resource
import kotlinx.coroutines.launch

//Sets the displayed resource and loads its properties
fun ResourceViewModel.setResourceItem(resource: Resource) = viewModelScope.launch {
    // Each call replaces resourceProperties, so observers of the previous LiveData must subscribe
    // again. Reading it before the first call throws.
    mutableResource.value = resource
    //Properties of the resource stored in the database
    resourceProperties = dataRepository.resourceDao.getResourceProperties(resource.id)
}
