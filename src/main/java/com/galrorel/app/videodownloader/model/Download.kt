package com.galrorel.app.videodownloader.model

import android.net.Uri
import androidx.room.Entity

/**
 * status: 1 queued, 2 running, 3 success, 4 failed. downloadId is the system DownloadManager id (server 1).
 */
@Entity(tableName = "download", primaryKeys = ["videoId", "quality"])
data class Download(
    val videoId: String,
    val quality: String,
    val status: Int,
    val max: Long,
    val progress: Long,
    val isSeen: Boolean,
    val file_uri: Uri?,
    val downloadId: Long?,
    val createdAt: Long,
    val updatedAt: Long
)
