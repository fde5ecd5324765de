/*
 * Tests the download paths against a real Room database and Robolectric's DownloadManager,
 * ContentResolver and MediaExtractor. Each test inserts video and download rows, creates the view
 * model that watches them in a store that is cleared afterwards, and polls the status column until
 * the work running on other threads finishes. The statuses the tests rely on are: 1 before
 * handling, 2 running or paused, 3 finished and 4 failed. A success also raises the totalSuccess
 * counter in the disk cache by one.
 */
package com.galrorel.app.videodownloader.download

import android.app.Application
import android.app.DownloadManager
import android.content.ContentUris
import android.database.Cursor
import android.database.CursorWrapper
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.galrorel.app.videodownloader.MainActivity
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.galrorel.app.videodownloader.data.database.TubeDatabase
import com.galrorel.app.videodownloader.data.usecase.CreateDownloadUseCase
import com.galrorel.app.videodownloader.data.usecase.CreateVideoUseCase
import com.galrorel.app.videodownloader.data.usecase.ExtractLinkUseCase
import com.galrorel.app.videodownloader.downloader.system.SystemDownloadManagerViewModel
import com.galrorel.app.videodownloader.extractor.TubeExtractorImpl
import com.galrorel.app.videodownloader.model.Download
import com.galrorel.app.videodownloader.model.Link
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.model.VideoAndLink
import com.galrorel.app.videodownloader.ui.download.DownloadFragment
import com.galrorel.app.videodownloader.ui.download.DownloadViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.quality.QualityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.schabi.newpipe.extractor.stream.AudioStream
import standin.StandInSite
import java.io.File
import java.io.FileInputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadsTest.MediaUriDownloadManager::class])
class DownloadsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = TubeDatabase.getInstance(app)
    private val dao = db.downloadDao()
    private val manager = app.getSystemService(DownloadManager::class.java)
    private val store = ViewModelStore()

    // Android's cursor has the file's MediaStore uri too; Robolectric's lacks it.
    @Implements(DownloadManager::class)
    class MediaUriDownloadManager : ShadowDownloadManager() {
        // Asking for the mediaprovider_uri column yields the made-up index 99. A getString at 99
        // then builds a media downloads uri from the value in column 9. The system-rows test shows
        // that value is the download id; other getters at 99 still go to the wrapped cursor.
        @Implementation
        override fun query(query: DownloadManager.Query): Cursor = object : CursorWrapper(super.query(query)) {
            override fun getColumnIndexOrThrow(name: String) = if (name == "mediaprovider_uri") 99 else super.getColumnIndexOrThrow(name)
            override fun getString(index: Int) = if (index == 99) "content://media/external/downloads/${getLong(9)}" else super.getString(index)
        }
    }

    /**
     * Room refuses queries on the main thread, which is the test thread here, so each database
     * call is run blocking on the IO dispatcher.
     */
    private fun <T> io(block: () -> T) = runBlocking(Dispatchers.IO) { block() }

    @Before
    fun clearTables() = io { db.clearAllTables() }

    @After
    fun clearViewModels() = store.clear()

    /**
     * Each view model lives in the shared store, so clearing the store after the test calls
     * onCleared and cancels its viewModelScope work.
     */
    private inline fun <reified T : ViewModel> create(crossinline init: () -> T) =
        ViewModelProvider(store, viewModelFactory { initializer { init() } })[T::class.java]

    /**
     * Sends the same change notification DownloadManager would send for one download, at
     * DOWNLOADS_URI with the id appended.
     */
    private fun notify(id: Long) =
        app.contentResolver.notifyChange(ContentUris.withAppendedId(SystemDownloadManagerViewModel.DOWNLOADS_URI, id), null)

    /**
     * Inserts the video and its download together. A null downloadId marks a row the app downloads
     * itself, while a set one links the row to a DownloadManager request.
     */
    private fun row(id: String, status: Int, downloadId: Long? = null, quality: String = "720p") = io {
        db.videoDao().addVideo(Video(id, "Video $id", "", "", "", "", 0))
        dao.addDownload(Download(id, quality, status, 0, 0, false, null, downloadId, System.nanoTime(), 0))
    }

    /**
     * Returns status and file_uri for the row keyed by video id and quality, or null when there is
     * no such row.
     */
    private fun read(id: String, quality: String = "720p"): Pair<Int, String?>? = io {
        db.query("SELECT status, file_uri FROM download WHERE videoId = ? AND quality = ?", arrayOf(id, quality))
            .use { if (it.moveToFirst()) it.getInt(0) to it.getString(1) else null }
    }

    /**
     * Each round runs the queued main-looper tasks without moving the clock, then sleeps 50 ms so
     * background threads can progress. After 300 rounds, roughly 15 s, the test fails.
     */
    private fun waitUntil(check: () -> Boolean) {
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(50) }
        fail("timed out")
    }

    /**
     * Missing counter reads as 0.
     */
    private fun total() = CacheDiskStaticUtils.getString("totalSuccess", "0").toInt()

    /**
     * Enqueues a real request and then forces its status on Robolectric's side, so the view model
     * sees that status when it queries the id.
     */
    private fun enqueue(status: Int) = manager.enqueue(DownloadManager.Request(Uri.parse("http://x/v")))
        .also { shadowOf(shadowOf(manager).getRequest(it)).status = status }

    /**
     * Fetches t1's link from StandInSite first, then lets the download view model pick up the
     * pending 144p row. Waiting for a status above 2 ends on either success or failure. mp4parser
     * must then find exactly a video track and a sound track in the saved file.
     */
    @Test
    fun server0DownloadJoinsVideoAndAudioIntoOneMp4() {
        val site = StandInSite.start()
        io { TubeExtractorImpl(app).extractLink("t1", "$site/watch?v=t1") }
        row("t1", 1, quality = "144p")
        val before = total()
        create { DownloadViewModel(app, dao) }
        waitUntil { read("t1", "144p")!!.first > 2 }
        val (status, uri) = read("t1", "144p")!!
        assertEquals(3, status)
        val out = File.createTempFile("joined", ".mp4")
        app.contentResolver.openInputStream(Uri.parse(uri!!))!!.use { input -> out.outputStream().use { input.copyTo(it) } }
        assertEquals(listOf("vide", "soun"), MovieCreator.build(out.path).tracks.map { it.handler })
        assertEquals(before + 1, total())
    }

    @Test
    fun server0Download1440pJoinsItsWebmVideoWithTheWebmAudioIntoOneWebm() {
        // Robolectric's MediaExtractor holds only the tracks handed to it, here keyed by each fetched part's text.
        DataSource.setFileDescriptorTransform { fd, _ -> FileInputStream(fd).readBytes().decodeToString() }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("vp9"), MediaFormat.createVideoFormat("video/x-vnd.on2.vp9", 2560, 1440), byteArrayOf(1, 2, 3))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("opus"), MediaFormat.createAudioFormat("audio/opus", 48000, 2), byteArrayOf(4, 5))
        val (vp9, opus, m4a) = listOf("vp9", "opus", "m4a").map { text -> File.createTempFile(text, "").apply { writeText(text) }.toURI().toString() }
        val audio = { url: String -> AudioStream(url, url, null, 0, null, null) }
        // The link offers m4a audio, opus audio and a vp9 video url. The byte check below shows
        // 1440p joins vp9 with opus.
        val link = Link("w1", audio(m4a), emptyList(), audio(opus), null, null, null, null, null, null, m4a, null, null, null, null, null, vp9, null)
        // No site is running, so the download can only get w1's link from this cache entry keyed
        // by its id.
        CacheDiskStaticUtils.put("w1", VideoAndLink(Video("w1", "Video w1", "", "", "", "", 0), link))
        row("w1", 1, quality = "1440p")
        create { DownloadViewModel(app, dao) }
        waitUntil { read("w1", "1440p")!!.first > 2 }
        val (status, uri) = read("w1", "1440p")!!
        assertEquals(3, status)
        // The last ContentResolver insert describes the saved file: its display name is the video
        // title plus .webm, and its mime type is video/webm.
        val saved = shadowOf(app.contentResolver).insertStatements.last().contentValues
        assertEquals(listOf("Video w1.webm", "video/webm"), listOf(saved.getAsString("_display_name"), saved.getAsString("mime_type")))
        // The output is the vp9 sample's bytes followed by the opus sample's.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), app.contentResolver.openInputStream(Uri.parse(uri!!))!!.use { it.readBytes() })
    }

    /**
     * The four rows point at a paused request, a failed one, the id 999 that DownloadManager does
     * not know, and a successful one. They must become 2, 4, 4 and 3, and only the success stores
     * a file uri.
     */
    @Test
    fun systemRowsFollowDownloadManagerAndCountSuccessOnce() {
        val ids = listOf(enqueue(DownloadManager.STATUS_PAUSED), enqueue(DownloadManager.STATUS_FAILED), 999L,
            enqueue(DownloadManager.STATUS_SUCCESSFUL))
        ids.forEachIndexed { i, id -> row("m$i", 1, id) }
        val before = total()
        create { SystemDownloadManagerViewModel(app, dao) }
        // Done once no row is still at status 1.
        waitUntil { ids.indices.none { read("m$it")!!.first == 1 } }
        assertEquals(listOf(2, 4, 4, 3), ids.indices.map { read("m$it")!!.first })
        assertEquals("content://media/external/downloads/${ids[3]}", read("m3")!!.second)
        // Changes run in order: once m0 fails, the repeated m3 success was handled.
        shadowOf(shadowOf(manager).getRequest(ids[0])).status = DownloadManager.STATUS_FAILED
        notify(ids[3])
        notify(ids[0])
        waitUntil { read("m0")!!.first == 4 }
        assertEquals(before + 1, total())
    }

    /**
     * r1 is already running at 360p, so asking for 720p only shows a toast. No 720p row is
     * written.
     */
    @Test
    fun secondDownloadOfARunningVideoIsRefused() {
        row("r1", 2, quality = "360p")
        QualityViewModel(dao, ExtractLinkUseCase(TubeExtractorImpl(app)), CreateVideoUseCase(db.videoDao()), CreateDownloadUseCase(dao))
            .saveVideoAndDownload(Video("r1", "", "", "", "", "", 0), "720p", null)
        waitUntil { ShadowToast.shownToastCount() > 0 }
        assertNull(read("r1"))
    }

    /**
     * f1 is still downloading and f2 is finished. The list shows f2 first. Tapping the unfinished
     * row leaves the player's media as it was, while tapping the finished one plays f2.
     */
    @Test
    fun finishedDownloadIsListedAndPlays() {
        row("f1", 2)
        row("f2", 3)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Moves the clock six seconds so the delayed start-up work is done before the bottom menu
        // is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        controller.get().findViewById<BottomNavigationView>(R.id.homeBottomMenu).selectedItemId = R.id.downloadFragment
        val list = { controller.get().findViewById<RecyclerView>(R.id.recycler_view) }
        waitUntil { list()?.childCount == 2 }
        val rows = (0..1).map { list().getChildAt(it) }
        assertEquals(listOf("Finished", "Downloading"), rows.map { it.findViewById<TextView>(R.id.tv_state).text.toString() })
        val player = FragmentManager.findFragment<DownloadFragment>(list()).tubePlayer
        rows[1].performClick()
        assertEquals("", player.media.id)
        rows[0].performClick()
        assertEquals("f2", player.media.id)
        // Destroying the activity ends its player and observers before the next test.
        controller.destroy()
    }
}
