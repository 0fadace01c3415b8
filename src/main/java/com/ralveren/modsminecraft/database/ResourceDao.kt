/*
 * Reads and writes the cached resources together with their unlocked and downloaded flags, which
 * live in a separate table keyed by the same id. Every read joins the two tables, so a resource
 * only appears once its properties row has been inserted as well.
 */
package com.ralveren.modsminecraft.database

import androidx.lifecycle.LiveData
import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.model.ResourceProperties

private const val RAW = "SELECT r.*, p.unlocked, p.downloaded FROM resource r JOIN resource_properties p ON p.id = r.id"

@Dao
interface ResourceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(resources: List<Resource>)

    //Existing rows keep their unlocked/downloaded flags
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertProperties(properties: List<ResourceProperties>)

    /**
     * NOCASE lets a type such as MAP match rows stored as map. Room's PagingSource reloads when
     * either joined table changes.
     */
    @Query("$RAW WHERE r.type = :type COLLATE NOCASE AND r.apkId = :apkId ORDER BY r.id")
    fun getResource(type: String, apkId: Int): PagingSource<Int, RawResourceDto>

    /**
     * Rows come back ordered by id, not in the order of ids, and unknown ids are simply absent.
     */
    @Query("$RAW WHERE r.id IN (:ids) ORDER BY r.id")
    suspend fun getRawResources(ids: List<Int>): List<RawResourceDto>

    @Query("SELECT * FROM resource_properties WHERE id = :id")
    fun getResourceProperties(id: Int): LiveData<ResourceProperties>

    @Query("UPDATE resource_properties SET unlocked = :unlocked WHERE id = :id")
    suspend fun setUnlocked(id: Int, unlocked: Boolean)

    @Query("UPDATE resource_properties SET downloaded = :downloaded WHERE id = :id")
    suspend fun setDownloaded(id: Int, downloaded: Boolean)
}
