/*
 * Caches ad unit rows. Inserting an id that is already stored replaces that row, and getAds
 * returns every row in no set order.
 */
package com.ralveren.modsminecraft.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralveren.modsminecraft.model.AdModel

@Dao
interface AdDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAds(ads: List<AdModel>)

    @Query("SELECT * FROM ad")
    suspend fun getAds(): List<AdModel>
}
