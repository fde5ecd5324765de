/*
 * Room entity for a video keyed by id. It is open so a download row can stand in for a video, and
 * EMPTY is an all-empty placeholder.
 */
package com.galrorel.app.videodownloader.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "video")
open class Video(
    @PrimaryKey val id: String,
    val title: String,
    val artist: String,
    val uploaderUrl: String,
    val thumb: String,
    val url: String,
    val duration: Long
) : Serializable {
    companion object {
        val EMPTY = Video("", "", "", "", "", "", 0L)
    }
}
