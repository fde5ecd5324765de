/*
 * Room database holding videos and downloads as tube.db, with Uri columns stored as strings and
 * one instance shared per process.
 */
package com.galrorel.app.videodownloader.data.database

import android.content.Context
import android.net.Uri
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.galrorel.app.videodownloader.model.Download
import com.galrorel.app.videodownloader.model.Video

@Database(entities = [Video::class, Download::class], version = 1, exportSchema = false)
@TypeConverters(UriConverter::class)
abstract class TubeDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao
    abstract fun videoDao(): VideoDao

    companion object {
        /**
         * Double-checked locking: the volatile field makes a built instance visible to other
         * threads, and the second check inside synchronized stops two threads from each building
         * one.
         */
        @Volatile
        private var instance: TubeDatabase? = null

        /**
         * Uses the application context, so the database doesn't keep an activity alive.
         */
        fun getInstance(context: Context): TubeDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, TubeDatabase::class.java, "tube.db")
                .build().also { instance = it }
        }
    }
}

/**
 * Stores a Uri as its string and parses it back; null stays null both ways.
 */
class UriConverter {
    @TypeConverter
    fun fromUri(uri: Uri?): String? = uri?.toString()

    @TypeConverter
    fun toUri(value: String?): Uri? = value?.let { Uri.parse(it) }
}
