/*
 * Room access to the download table. Read methods that need the video join it through
 * DownloadWithVideo. Update methods key rows by videoId and quality. Status 1 is queued, 2
 * running, 3 success and 4 failure. When downloadId is set, it links a row to Android's
 * DownloadManager. The public wrappers turn DownloadWithVideo rows into DownloadAndVideo.
 */
package com.galrorel.app.videodownloader.data.database

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.room.Dao
import androidx.room.Embedded
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Relation
import androidx.room.Transaction
import com.galrorel.app.videodownloader.model.Download
import com.galrorel.app.videodownloader.model.DownloadAndVideo
import com.galrorel.app.videodownloader.model.Video

/** Room row for DownloadAndVideo, which inherits Video's fields and so can't be read directly. */
class DownloadWithVideo(
    @Embedded val download: Download,
    @Relation(parentColumn = "videoId", entityColumn = "id") val video: Video
) {
    fun toModel() = DownloadAndVideo(download, video)
}

@Dao
abstract class DownloadDao {
    /**
     * REPLACE overwrites a row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addDownload(download: Download)

    /**
     * Status 1 or 2 means queued or running. LIMIT 1 returns one such row when several qualities
     * are in progress, and null when none are.
     */
    @Query("SELECT * FROM download WHERE videoId = :videoId AND status IN (1, 2) LIMIT 1")
    abstract fun findDownloadingVideo(videoId: String): Download?

    @Query("UPDATE download SET max = :max, progress = :progress, status = :status WHERE videoId = :videoId AND quality = :quality")
    abstract fun updateById(videoId: String, quality: String, max: Long = 0, progress: Long = 0, status: Int)

    /**
     * The Uri is stored as text through UriConverter.
     */
    @Query("UPDATE download SET file_uri = :uri WHERE videoId = :videoId AND quality = :quality")
    abstract fun updateUri(videoId: String, quality: String, uri: Uri)

    /**
     * Takes the string form, matching what UriConverter wrote into file_uri.
     */
    @Query("DELETE FROM download WHERE file_uri = :uri")
    abstract fun deleteByUri(uri: String)

    // Server 0 rows waiting for the app's own downloader
    @Query("SELECT * FROM download WHERE status = 1 AND downloadId IS NULL")
    abstract fun getQueued(): LiveData<List<Download>>

    // Moves a queued row to running; 0 when another run already took it
    @Query("UPDATE download SET status = 2 WHERE videoId = :videoId AND quality = :quality AND status = 1")
    abstract fun startQueued(videoId: String, quality: String): Int

    /**
     * Every row handed to the system DownloadManager, whatever its status.
     */
    @Query("SELECT downloadId FROM download WHERE downloadId IS NOT NULL")
    abstract fun getSystemDownloadIds(): List<Long>

    @Transaction
    @Query("SELECT * FROM download WHERE downloadId = :id")
    protected abstract fun findByDownloadId(id: Long): DownloadWithVideo?

    @Transaction
    @Query("SELECT * FROM download ORDER BY createdAt DESC")
    protected abstract fun findAll(): LiveData<List<DownloadWithVideo>>

    /**
     * Null when no row has that system id.
     */
    fun getByDownloadId(id: Long): DownloadAndVideo? = findByDownloadId(id)?.toModel()

    /**
     * Maps each emitted list, newest first, to DownloadAndVideo.
     */
    fun getAllDownloadAndVideo(): LiveData<List<DownloadAndVideo>> = findAll().map { it.map(DownloadWithVideo::toModel) }
}
