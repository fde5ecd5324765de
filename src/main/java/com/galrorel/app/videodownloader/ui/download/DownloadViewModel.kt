package com.galrorel.app.videodownloader.ui.download

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.LogUtils
import com.galrorel.app.videodownloader.data.database.DownloadDao
import com.galrorel.app.videodownloader.downloader.system.countSuccess
import com.galrorel.app.videodownloader.ext.removeSpecialChars
import com.galrorel.app.videodownloader.model.Download
import com.galrorel.app.videodownloader.model.VideoAndLink
import com.galrorel.app.videodownloader.util.SdkUtils
import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import java.io.File
import java.net.URL
import java.nio.channels.Channels
import java.util.concurrent.Executors

/**
 * The app's own downloader (server 0): fetches the video-only stream of the row's quality and the selected audio of
 * the link the extractor cached, and joins them into one MP4 among the device's videos.
 */
class DownloadViewModel(application: Application, val downloadDao: DownloadDao) : AndroidViewModel(application) {

    val downloads = downloadDao.getAllDownloadAndVideo()

    private val queued = downloadDao.getQueued()
    private val executor = Executors.newSingleThreadExecutor()
    private val queuedObserver = Observer<List<Download>> { it.forEach { row -> executor.execute { download(row) } } }

    init {
        queued.observeForever(queuedObserver)
    }

    override fun onCleared() {
        queued.removeObserver(queuedObserver)
        executor.shutdown()
    }

    private fun download(download: Download) {
        val videoId = download.videoId
        val quality = download.quality
        if (downloadDao.startQueued(videoId, quality) == 0) return
        val parts = mutableListOf<File>()
        try {
            val videoAndLink = CacheDiskStaticUtils.getSerializable(videoId) as VideoAndLink
            val link = videoAndLink.link
            val connections = listOf(link.naLinkDetail.first { it.quality == quality }.link, link.selectedAudio.content)
                .map { URL(it).openConnection() }
            val max = connections.sumOf { it.contentLengthLong }
            var progress = 0L
            val movie = Movie()
            connections.forEach { connection ->
                val part = File.createTempFile("part", ".mp4", getApplication<Application>().cacheDir).also { parts.add(it) }
                connection.getInputStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            progress += read
                            downloadDao.updateById(videoId, quality, max, progress, 2)
                        }
                    }
                }
                MovieCreator.build(part.path).tracks.forEach { movie.addTrack(it) }
            }
            val uri = save(movie, videoAndLink.video.title.removeSpecialChars())
            downloadDao.updateUri(videoId, quality, uri)
            downloadDao.updateById(videoId, quality, max, progress, 3)
            countSuccess()
        } catch (e: Exception) {
            LogUtils.e(e)
            downloadDao.updateById(videoId, quality, status = 4)
        } finally {
            parts.forEach { it.delete() }
        }
    }

    // Kept with the device's videos (Movies/VideoDownloader), so the library lists it
    private fun save(movie: Movie, title: String): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "$title.mp4")
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
        }
        if (SdkUtils.isApiGreaterOrEqualAndroidQ()) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_MOVIES}/VideoDownloader")
        } else {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VideoDownloader")
            dir.mkdirs()
            values.put(MediaStore.MediaColumns.DATA, File(dir, "$title.mp4").path)
        }
        val resolver = getApplication<Application>().contentResolver
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)!!
        resolver.openOutputStream(uri)!!.use { DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(it)) }
        return uri
    }
}
