/*
 * Serves as a factory that returns a new paging source of stored raw resources on each call,
 * filtered by one type's name and the preference apk id.
 */
package com.ralveren.modsminecraft.viewmodel

import androidx.paging.PagingSource
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.model.ResourceType

//Loads the resource of one type for the stored apk id
class ResourceCacheLookup(
    private val viewModel: ResourceViewModel,
    private val resourceType: ResourceType
) : () -> PagingSource<Int, RawResourceDto> {
    override fun invoke(): PagingSource<Int, RawResourceDto> {
        // The apk id falls back to 0 when none is stored.
        return viewModel.dataRepository.resourceDao.getResource(
            resourceType.name,
            viewModel.dataRepository.appPreference.prefs.getInt("APK_ID", 0)
        )
    }
}
