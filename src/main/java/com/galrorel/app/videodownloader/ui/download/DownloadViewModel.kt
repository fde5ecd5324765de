/*
 * Runs queued downloads one at a time. The queued rows are observed for the model's whole life,
 * and every emission submits each row to a single-thread executor. There, download claims the row,
 * streams both parts to temp files while writing progress back, builds the output and saves it
 * through MediaStore. The row ends as success with its URI or as failed, and the temp files are
 * removed either way. A row can only succeed if its VideoAndLink was cached on disk under the
 * video id first.
 */
package com.galrorel.app.videodownloader.ui.download

import android.app.Application
import android.content.ContentValues
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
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
import java.io.FileInputStream
import java.io.OutputStream
import java.net.URL
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.util.concurrent.Executors

/**
 * The app's own downloader (server 0): fetches the video-only stream of the row's quality and the selected audio of
 * the link the extractor cached, and joins them into one MP4 among the device's videos. 1440p and 2160p are WebM only:
 * their video joins the link's audioWebmFor4K into one WebM through the device's MediaExtractor and MediaMuxer.
 */
class DownloadViewModel(application: Application, val downloadDao: DownloadDao) : AndroidViewModel(application) {

    /**
     * Room LiveData for the list screen; this class never reads it.
     */
    val downloads = downloadDao.getAllDownloadAndVideo()

    private val queued = downloadDao.getQueued()
    /**
     * One thread, so downloads run strictly one after another in submission order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val queuedObserver = Observer<List<Download>> { it.forEach { row -> executor.execute { download(row) } } }

    init {
        // observeForever needs no lifecycle owner; onCleared removes the observer.
        queued.observeForever(queuedObserver)
    }

    override fun onCleared() {
        queued.removeObserver(queuedObserver)
        // shutdown lets the running download and those already submitted finish.
        executor.shutdown()
    }

    private fun download(download: Download) {
        val videoId = download.videoId
        val quality = download.quality
        // Returns at once, touching no row or file, when startQueued changes no rows. Each
        // emission submits every queued row again, so a row can reach this point more than once.
        if (downloadDao.startQueued(videoId, quality) == 0) return
        val parts = mutableListOf<File>()
        try {
            // Throws when nothing is cached under the id; the catch then marks the row failed.
            val videoAndLink = CacheDiskStaticUtils.getSerializable(videoId) as VideoAndLink
            val link = videoAndLink.link
            val webm = quality == "1440p" || quality == "2160p"
            // For a WebM quality without audioWebmFor4K, !! throws and the row also ends as
            // failed.
            val audio = if (webm) link.audioWebmFor4K!! else link.selectedAudio
            // Video part first, then audio. first throws when the link has no video-only URL for
            // this quality.
            val connections = listOf(link.naLinkDetail.first { it.quality == quality }.link, audio.content)
                .map { URL(it).openConnection() }
            // Sum of both lengths, for example 30000000 + 4000000 = 34000000. A part of unknown
            // length reports -1.
            val max = connections.sumOf { it.contentLengthLong }
            // Counts bytes across both parts, so it reaches the total only at the end of the audio
            // part.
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
                            // One row write per read of up to 64 KiB; 34000000 bytes take at least
                            // 519 writes, all with status 2.
                            downloadDao.updateById(videoId, quality, max, progress, 2)
                        }
                    }
                }
                // An MP4 part's tracks join the movie right after its download; WebM parts wait
                // for joinWebm.
                if (!webm) MovieCreator.build(part.path).tracks.forEach { movie.addTrack(it) }
            }
            val title = videoAndLink.video.title.removeSpecialChars()
            val uri = if (webm) {
                // The joined temp file goes into parts, so finally deletes it too.
                val joined = joinWebm(parts).also { parts.add(it) }
                save(title, "webm") { output -> joined.inputStream().use { it.copyTo(output) } }
            } else {
                // Writes the movie with both parts' tracks straight into the MediaStore stream.
                save(title, "mp4") { DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(it)) }
            }
            // The URI is stored before status 3, so a row marked success already has its file.
            downloadDao.updateUri(videoId, quality, uri)
            downloadDao.updateById(videoId, quality, max, progress, 3)
            countSuccess()
        } catch (e: Exception) {
            LogUtils.e(e)
            downloadDao.updateById(videoId, quality, status = 4)
        } finally {
            // Temp parts go on success and on failure; the saved MediaStore copy stays.
            parts.forEach { it.delete() }
        }
    }

    // One track from each part, its samples copied in order
    private fun joinWebm(parts: List<File>): File {
        val joined = File.createTempFile("joined", ".webm", getApplication<Application>().cacheDir)
        // Every track must be added before start; samples are written only after it.
        val muxer = MediaMuxer(joined.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM)
        val extractors = parts.map { part ->
            MediaExtractor().apply { FileInputStream(part).use { setDataSource(it.fd) }; selectTrack(0) }
        }
        val tracks = extractors.map { muxer.addTrack(it.getTrackFormat(0)) }
        muxer.start()
        // 4 shl 20 = 4194304 bytes, reused for every sample.
        val buffer = ByteBuffer.allocate(4 shl 20)
        val info = MediaCodec.BufferInfo()
        extractors.forEachIndexed { i, extractor ->
            while (true) {
                // Resets the position so each sample is read from offset 0.
                buffer.clear()
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                // The sample's time and flags pass through unchanged; each part's samples all go
                // in before the next part starts.
                info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                muxer.writeSampleData(tracks[i], buffer, info)
                extractor.advance()
            }
            extractor.release()
        }
        // stop finishes the file and release frees the muxer.
        muxer.stop()
        muxer.release()
        return joined
    }

    // Kept with the device's videos (Movies/VideoDownloader), so the library lists it
    private fun save(title: String, type: String, write: (OutputStream) -> Unit): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "$title.$type")
            put(MediaStore.MediaColumns.MIME_TYPE, "video/$type")
        }
        // From Android Q the location is a relative path; before it, the folder is made by hand
        // and the absolute path goes into DATA.
        if (SdkUtils.isApiGreaterOrEqualAndroidQ()) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_MOVIES}/VideoDownloader")
        } else {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VideoDownloader")
            dir.mkdirs()
            values.put(MediaStore.MediaColumns.DATA, File(dir, "$title.$type").path)
        }
        val resolver = getApplication<Application>().contentResolver
        // A failed insert throws here, and download marks the row failed.
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)!!
        // use closes the stream after write returns, even when it throws.
        resolver.openOutputStream(uri)!!.use(write)
        return uri
    }
}
