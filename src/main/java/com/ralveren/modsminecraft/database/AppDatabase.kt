/*
 * Defines the Room database of resources, their stored flags and ad units, with a converter so
 * that list columns fit into text.
 */
package com.ralveren.modsminecraft.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.ralveren.modsminecraft.model.AdModel
import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.model.ResourceProperties

/**
 * Changing an entity needs a higher version and a migration, or Room refuses to open the existing
 * file.
 */
@Database(entities = [Resource::class, ResourceProperties::class, AdModel::class], version = 1, exportSchema = false)
@TypeConverters(AppDatabase.Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun resourceDao(): ResourceDao
    abstract fun adDao(): AdDao

    //File and image names are stored one per line
    class Converters {
        @TypeConverter fun fromList(list: List<String>) = list.joinToString("\n")
        /**
         * Example: [a.mcpack, b.png] is stored as two lines. An empty list joins to empty text,
         * which the isEmpty check turns back into an empty list rather than one blank name.
         */
        @TypeConverter fun toList(value: String) = if (value.isEmpty()) emptyList() else value.split("\n")
    }
}
