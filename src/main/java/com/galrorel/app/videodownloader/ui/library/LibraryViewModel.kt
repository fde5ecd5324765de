/*
 * Reads the device's videos from MediaStore on the IO dispatcher and posts them to uiState, either
 * grouped into folders or filtered to one folder. deleteDownload removes a download record by its
 * URI. Each post replaces the whole state, so folders and videos are never held together.
 */
package com.galrorel.app.videodownloader.ui.library

import android.app.Application
import android.content.ContentUris
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galrorel.app.videodownloader.data.database.DownloadDao
import com.galrorel.app.videodownloader.model.Folder
import com.galrorel.app.videodownloader.model.Video
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Each post sets only one of the two fields; the other stays null.
 */
data class LibraryState(val folders: List<Folder>? = null, val videos: List<Video>? = null)

class LibraryViewModel(application: Application, val downloadDao: DownloadDao) : AndroidViewModel(application) {

    /**
     * Written with postValue, because every writer runs on an IO thread.
     */
    val uiState = MutableLiveData<LibraryState>()

    fun getFolders() = viewModelScope.launch(Dispatchers.IO) {
        // groupBy keeps the first-seen order of keys, and rows come newest first, so folders
        // follow their newest video. For example, videos in /a, /b, /a give folders a (2) and b
        // (1), and each folder takes its thumbnail from its newest video.
        val folders = queryVideos(null).groupBy { it.second }.map { (path, videos) ->
            Folder(File(path).name, videos.size, videos.first().first.thumb, path)
        }
        uiState.postValue(LibraryState(folders = folders))
    }

    fun getVideos(path: String? = null) = viewModelScope.launch(Dispatchers.IO) {
        // A null path skips the filter in queryVideos and lists every video.
        uiState.postValue(LibraryState(videos = queryVideos(path).map { it.first }))
    }

    fun deleteDownload(url: String) = viewModelScope.launch(Dispatchers.IO) {
        // The url is the content URI string built in queryVideos.
        downloadDao.deleteByUri(url)
    }

    // Each device video with its folder (the file's parent directory), newest first.
    private fun queryVideos(path: String?): List<Pair<Video, String>> {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA
        )
        val result = arrayListOf<Pair<Video, String>>()
        getApplication<Application>().contentResolver
            .query(uri, projection, null, null, "${MediaStore.Video.Media.DATE_ADDED} DESC")?.use {
                while (it.moveToNext()) {
                    // Column 4 is DATA, the file path; a missing path or a missing parent gives
                    // the folder "".
                    val dir = File(it.getString(4) ?: "").parent ?: ""
                    // The comparison is an exact string match against the parent path.
                    if (path != null && path != dir) continue
                    // The content URI is built from the row's _ID.
                    val contentUri = ContentUris.withAppendedId(uri, it.getLong(0)).toString()
                    val video = Video(
                        it.getLong(0).toString(), it.getString(1) ?: "", it.getString(2) ?: "", "",
                        contentUri, contentUri, it.getLong(3)
                    )
                    result.add(video to dir)
                }
            }
        return result
    }
}
