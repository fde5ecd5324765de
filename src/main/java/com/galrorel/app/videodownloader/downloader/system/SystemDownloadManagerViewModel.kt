package com.galrorel.app.videodownloader.downloader.system

import android.app.Application
import android.content.ContentUris
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import androidx.lifecycle.AndroidViewModel
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.galrorel.app.videodownloader.data.database.DownloadDao

/**
 * Follows Android's DownloadManager (server 1): each change of one of its rows updates the matching download row.
 */
class SystemDownloadManagerViewModel(application: Application, val downloadDao: DownloadDao) :
    AndroidViewModel(application) {

    private val handler = Handler(HandlerThread("system-downloads").apply { start() }.looper)

    private val observer = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (uri != null) UpdateDownloadFromUri(uri, this@SystemDownloadManagerViewModel).run()
        }
    }

    init {
        application.contentResolver.registerContentObserver(DOWNLOADS_URI, true, observer)
        // Rows that changed while the app was away
        handler.post {
            downloadDao.getSystemDownloadIds().forEach { observer.onChange(false, ContentUris.withAppendedId(DOWNLOADS_URI, it)) }
        }
    }

    override fun onCleared() {
        getApplication<Application>().contentResolver.unregisterContentObserver(observer)
        handler.looper.quitSafely()
    }

    companion object {
        val DOWNLOADS_URI: Uri = Uri.parse("content://downloads/my_downloads")
    }
}

/** Counts a download that has just reached status 3; QualityFragment reads "totalSuccess" to ask for a rating. */
fun countSuccess() {
    val total = CacheDiskStaticUtils.getString("totalSuccess", "0").toIntOrNull() ?: 0
    CacheDiskStaticUtils.put("totalSuccess", (total + 1).toString())
}
