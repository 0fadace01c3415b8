/*
 * Loads pages of one resource type from the remote API into the local database for Paging. It
 * tracks the last fetched page number in preferences, keyed by the resource type. Refresh always
 * restarts at page 1, prepend is never fetched, and append asks for the stored page plus one. A
 * successful page is recorded first, then its items and their derived properties are written
 * locally. An empty page ends pagination, while empty or error responses and any thrown exception
 * become error results.
 */
package com.ralveren.modsminecraft.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.paging.RemoteMediator.MediatorResult
import com.ralveren.modsminecraft.apihunter.ResourceApi
import com.ralveren.modsminecraft.apihunter.response.EmptyResponse
import com.ralveren.modsminecraft.apihunter.response.ErrorResponse
import com.ralveren.modsminecraft.apihunter.response.SuccessResponse
import com.ralveren.modsminecraft.database.ResourceDao
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.utilhunter.toProperties

@OptIn(ExperimentalPagingApi::class)
class ResourceRemoteMediator(
    val localSource: ResourceDao,
    private val networkSource: ResourceApi,
    private val resourcePagePref: ResourcePagePreferences,
    private val resourceType: String
) : RemoteMediator<Int, RawResourceDto>() {

    override suspend fun load(loadType: LoadType, state: PagingState<Int, RawResourceDto>): MediatorResult {
        return try {
            val nextPage = when (loadType) {
                LoadType.REFRESH -> 1  //to determine first paging to access
                LoadType.PREPEND -> return MediatorResult.Success(true) //called when you scroll to beginning of the page
                LoadType.APPEND -> {
                    // The default 1 means an append with no stored page requests page 2, and a
                    // stored page 3 requests page 4; because refresh also stores the page it got
                    // back, the next append continues from there.
                    resourcePagePref.prefs.getInt(resourceType, 1) + 1
                }
            }
            val response = networkSource.fetchPage(resourceType, page = nextPage)

            when (response) {
                is SuccessResponse -> {
                    val result = response.body.data

                    // Save the current page for the next append
                    resourcePagePref.editor.putInt(resourceType, result.currentPage).commit()

                    localSource.insert(result.data)
                    localSource.insertProperties(result.data.map { it.toProperties() })

                    // An empty item list reports the end of pagination, so Paging stops requesting
                    // appends for this resource type.
                    MediatorResult.Success(result.data.isEmpty())
                }
                is EmptyResponse -> {
                    MediatorResult.Error(Throwable("empty response"))
                }
                is ErrorResponse -> {
                    MediatorResult.Error(Throwable(response.message))
                }
            }
        } catch (e: Exception) {
            MediatorResult.Error(e)
        }
    }
}
