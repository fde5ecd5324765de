/*
 * Keeps one stored download row in step with the system DownloadManager's record for the id parsed
 * from a content URI. run() finds the row through the view model's downloadDao and skips rows that
 * are already final. It then queries the manager by that id and writes back total size, bytes so
 * far and a mapped status. On success it also stores the media-store URI, and if the manager has
 * no record the row is marked 4.
 */
package com.galrorel.app.videodownloader.downloader.system

import android.app.Application
import android.app.DownloadManager
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri

import com.blankj.utilcode.util.LogUtils
import com.galrorel.app.videodownloader.ext.downloadManager

internal class UpdateDownloadFromUri(
    private val uri: Uri,
    private val viewModel: SystemDownloadManagerViewModel
) {

    fun run() {
        // A URI with no parseable trailing id ends the run quietly instead of throwing.
        val id = try {
            ContentUris.parseId(uri)
        } catch (e: Exception) {
            null
        } ?: return

        val item = viewModel.downloadDao.getByDownloadId(id) ?: return
        val download = item.download

        // Rows at 3 that already have a file URI, or rows at 4, are final. A row at 3 without a
        // URI is queried again so its URI can still be filled in.
        if (download.status == 3 && download.file_uri != null || download.status == 4) return

        val manager = viewModel.getApplication<Application>().downloadManager() ?: return
        val query = DownloadManager.Query().setFilterById(id)
        val cursor: Cursor? = manager.query(query)

        cursor.use {
            val video = item.video
            if (cursor != null && cursor.moveToFirst()) {
                // Map the system download state onto the app's download status
                var fileUri: String? = null
                val status = when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        fileUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIAPROVIDER_URI))
                        3
                    }
                    DownloadManager.STATUS_FAILED -> 4
                    else -> 2
                }
                val max = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                val progress = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                viewModel.downloadDao.updateById(video.id, download.quality, max, progress, status)
                LogUtils.d("update max: $max - progress: $progress")
                if (!fileUri.isNullOrEmpty()) {
                    viewModel.downloadDao.updateUri(video.id, download.quality, Uri.parse(fileUri))
                }
                // Compares against the status read before the update, so a download already at 3
                // is not counted twice on later runs.
                if (status == 3 && download.status != 3) countSuccess()
            } else {
                // No cursor row means the manager does not know this id, so the row is set to 4
                // and the other fields keep updateById's default arguments.
                viewModel.downloadDao.updateById(video.id, download.quality, status = 4)
            }
        }
    }
}
