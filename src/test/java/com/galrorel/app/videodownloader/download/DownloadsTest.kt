package com.galrorel.app.videodownloader.download

import android.app.Application
import android.app.DownloadManager
import android.content.ContentUris
import android.database.Cursor
import android.database.CursorWrapper
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.galrorel.app.videodownloader.data.database.TubeDatabase
import com.galrorel.app.videodownloader.data.usecase.CreateDownloadUseCase
import com.galrorel.app.videodownloader.data.usecase.CreateVideoUseCase
import com.galrorel.app.videodownloader.data.usecase.ExtractLinkUseCase
import com.galrorel.app.videodownloader.downloader.system.SystemDownloadManagerViewModel
import com.galrorel.app.videodownloader.extractor.TubeExtractorImpl
import com.galrorel.app.videodownloader.model.Download
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.ui.download.DownloadViewModel
import com.galrorel.app.videodownloader.ui.quality.QualityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import standin.StandInSite
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadsTest.MediaUriDownloadManager::class])
class DownloadsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = TubeDatabase.getInstance(app)
    private val dao = db.downloadDao()
    private val manager = app.getSystemService(DownloadManager::class.java)
    private val store = ViewModelStore()

    // Android's cursor also gives the MediaStore uri of a finished file; Robolectric's lacks that column.
    @Implements(DownloadManager::class)
    class MediaUriDownloadManager : ShadowDownloadManager() {
        @Implementation
        override fun query(query: DownloadManager.Query): Cursor = object : CursorWrapper(super.query(query)) {
            override fun getColumnIndexOrThrow(name: String) = if (name == "mediaprovider_uri") 99 else super.getColumnIndexOrThrow(name)
            override fun getString(index: Int) = if (index == 99) "content://media/external/downloads/${getLong(9)}" else super.getString(index)
        }
    }

    private fun <T> io(block: () -> T) = runBlocking(Dispatchers.IO) { block() }

    @Before
    fun clearTables() = io { db.clearAllTables() }

    @After
    fun clearViewModels() = store.clear()

    private inline fun <reified T : ViewModel> create(crossinline init: () -> T) =
        ViewModelProvider(store, viewModelFactory { initializer { init() } })[T::class.java]

    private fun notify(id: Long) =
        app.contentResolver.notifyChange(ContentUris.withAppendedId(SystemDownloadManagerViewModel.DOWNLOADS_URI, id), null)

    private fun row(id: String, quality: String, status: Int, downloadId: Long?) = io {
        db.videoDao().addVideo(Video(id, "Video $id", "", "", "", "http://127.0.0.1/$id", 1000))
        dao.addDownload(Download(id, quality, status, 0, 0, false, null, downloadId, 0, 0))
    }

    private fun read(id: String, quality: String): Pair<Int, String?>? = io {
        db.query("SELECT status, file_uri FROM download WHERE videoId = ? AND quality = ?", arrayOf(id, quality))
            .use { if (it.moveToFirst()) it.getInt(0) to it.getString(1) else null }
    }

    private fun waitUntil(check: () -> Boolean) {
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    private fun total() = CacheDiskStaticUtils.getString("totalSuccess", "0").toInt()

    private fun enqueue(status: Int) = manager.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1/v.mp4")))
        .also { shadowOf(shadowOf(manager).getRequest(it)).status = status }

    @Test
    fun server0DownloadJoinsVideoAndAudioIntoOneMp4() {
        val site = StandInSite.start()
        io { TubeExtractorImpl(app).extractLink("t1", "$site/watch?v=t1") }
        val out = File.createTempFile("joined", ".mp4")
        val uri = Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1")
        shadowOf(app.contentResolver).registerOutputStreamSupplier(uri) { out.outputStream() }
        row("t1", "144p", 1, null)
        val before = total()
        create { DownloadViewModel(app, dao) }
        waitUntil { read("t1", "144p")!!.first > 2 }
        assertEquals(3 to uri.toString(), read("t1", "144p"))
        assertEquals(listOf("vide", "soun"), MovieCreator.build(out.path).tracks.map { it.handler })
        assertEquals(before + 1, total())
    }

    @Test
    fun systemRowFollowsDownloadManager() {
        val id = enqueue(DownloadManager.STATUS_RUNNING)
        row("s1", "360p", 1, id)
        create { SystemDownloadManagerViewModel(app, dao) }
        waitUntil { read("s1", "360p")!!.first == 2 }
        shadowOf(shadowOf(manager).getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
        notify(id)
        waitUntil { read("s1", "360p")!!.second != null }
        assertEquals(3 to "content://media/external/downloads/$id", read("s1", "360p"))
    }

    @Test
    fun systemStatesMapAndSuccessCountsOnce() {
        val ids = listOf(enqueue(DownloadManager.STATUS_PAUSED), enqueue(DownloadManager.STATUS_FAILED), 999L,
            enqueue(DownloadManager.STATUS_SUCCESSFUL))
        ids.forEachIndexed { i, id -> row("m$i", "720p", 1, id) }
        val before = total()
        create { SystemDownloadManagerViewModel(app, dao) }
        waitUntil { ids.indices.none { read("m$it", "720p")!!.first == 1 } }
        assertEquals(listOf(2, 4, 4, 3), ids.indices.map { read("m$it", "720p")!!.first })
        // Changes run in order: once m0 fails, the repeated success of m3 has been handled.
        shadowOf(shadowOf(manager).getRequest(ids[0])).status = DownloadManager.STATUS_FAILED
        notify(ids[3])
        notify(ids[0])
        waitUntil { read("m0", "720p")!!.first == 4 }
        assertEquals(before + 1, total())
    }

    @Test
    fun secondDownloadOfARunningVideoIsRefused() {
        row("r1", "360p", 2, null)
        QualityViewModel(dao, ExtractLinkUseCase(TubeExtractorImpl(app)), CreateVideoUseCase(db.videoDao()), CreateDownloadUseCase(dao))
            .saveVideoAndDownload(Video("r1", "Video r1", "", "", "", "http://127.0.0.1/r1", 1000), "720p", null)
        waitUntil { ShadowToast.shownToastCount() > 0 }
        assertNull(read("r1", "720p"))
    }
}
