/*
 * Room insert for videos; a video with an existing primary key replaces the stored row.
 */
package com.galrorel.app.videodownloader.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.galrorel.app.videodownloader.model.Video

@Dao
interface VideoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addVideo(video: Video)
}
