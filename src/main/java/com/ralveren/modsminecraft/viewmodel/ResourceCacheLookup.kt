package com.ralveren.modsminecraft.viewmodel

import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.model.ResourceType

//Loads the resource of one type for the stored apk id
class ResourceCacheLookup(
    private val viewModel: ResourceViewModel,
    private val resourceType: ResourceType
) : () -> Resource? {
    override fun invoke(): Resource? {
        // Looks the resource up by type name. APK_ID is 0 when it was never stored.
        return viewModel.dataRepository.resourceDao.getResource(
            resourceType.name,
            viewModel.dataRepository.appPreference.sharedPreferences.getInt("APK_ID", 0)
        )
    }
}
