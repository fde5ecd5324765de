package com.galrorel.app.videodownloader.quality

import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.galrorel.app.videodownloader.MainActivity
import com.galrorel.app.videodownloader.data.database.TubeDatabase
import com.galrorel.app.videodownloader.model.EmptyAudioStream
import com.galrorel.app.videodownloader.model.Link
import com.galrorel.app.videodownloader.model.LinkDetail
import com.galrorel.app.videodownloader.model.PlayerItem
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.model.VideoAndLink
import com.galrorel.app.videodownloader.ui.quality.ContentState
import com.galrorel.app.videodownloader.ui.quality.QualityFragment
import com.galrorel.app.videodownloader.ui.quality.QualityFragmentArgs
import com.galrorel.app.videodownloader.ui.quality.QualityViewModel
import com.umix.app.musicplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInSite

@RunWith(RobolectricTestRunner::class)
class QualityTest {
    private lateinit var site: String
    private lateinit var main: NavHostFragment
    private val db = TubeDatabase.getInstance(ApplicationProvider.getApplicationContext())

    @Before
    fun start() {
        site = StandInSite.start()
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main = activity.supportFragmentManager.findFragmentById(R.id.nav_host_main) as NavHostFragment
    }

    private fun waitUntil(check: () -> Boolean) {
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    private fun video(id: String) = Video(id, "Video $id", "Uploader", "", "", "$site/watch?v=$id", 60_000)

    private fun openSheet(action: String, playQuality: String? = null): QualityFragment {
        main.navController.navigate(R.id.action_global_to_quality, QualityFragmentArgs(video("m1"), action, playQuality).toBundle())
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = main.childFragmentManager.fragments.filterIsInstance<QualityFragment>().last()
        waitUntil { sheet.qualityAdapter.data.isNotEmpty() && sheet.qualityAdapter.data.all { it.size != null } }
        return sheet
    }

    private fun rows() = runBlocking(Dispatchers.IO) {
        db.query("SELECT quality, downloadId FROM download", null).use { c ->
            List(c.count) { c.moveToNext(); "${c.getString(0)} ${c.getString(1)}" }
        }
    }

    @Test
    fun downloadListsSizesPrefers1080pAndQueuesTheChoice() {
        val sheet = openSheet("download")
        assertEquals(listOf("144p", "240p", "360p", "720p", "1080p"), sheet.qualityAdapter.data.map { it.quality })
        assertTrue(sheet.qualityAdapter.data.all { it.size!!.matches(Regex("[\\d.]+ KB")) })
        assertEquals(4, sheet.qualityAdapter.selectedIndex)
        // Without 1080p the first row is chosen.
        sheet.viewModel._uiState.value = ContentState(VideoAndLink(video("m1"), Link("m1", EmptyAudioStream, "$site/media/v144p.mp4")))
        assertEquals(0, sheet.qualityAdapter.selectedIndex)
        sheet.binding.btnOk.performClick()
        waitUntil { rows().isNotEmpty() }
        assertEquals(listOf("144p null"), rows())
        // Too few successes for the rate dialog: the sheet just closes.
        assertTrue(main.navController.currentDestination?.id != R.id.qualityFragment)
    }

    @Test
    fun server1EnqueuesTheLinkWithAudioInDownloadManager() {
        CacheDiskStaticUtils.put("download_server", "1")
        val sheet = openSheet("download")
        assertEquals(listOf("144p", "360p"), sheet.qualityAdapter.data.map { it.quality })
        sheet.binding.btnOk.performClick()
        waitUntil { rows().isNotEmpty() }
        assertTrue(rows().single().matches(Regex("144p \\d+")))
    }

    @Test
    fun playReplaysTheCurrentItemAtTheChosenQuality() {
        val sheet = openSheet("play", "144p")
        val item = PlayerItem(VideoAndLink(video("m1"), Link.EMPTY), "144p", 0)
        sheet.tubePlayer.play(item, listOf(item))
        assertEquals(0, sheet.qualityAdapter.selectedIndex)
        sheet.binding.recyclerView.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(3, sheet.qualityAdapter.selectedIndex)
        sheet.binding.btnOk.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("720p", sheet.tubePlayer.media.quality)
    }

    @Test
    fun checkLinkFormatsTheSizeCachesItAndClearsTheVideoOnFailure() {
        val details = arrayListOf<LinkDetail>()
        val link = "$site/media/v720p.mp4"
        QualityViewModel.checkLink(details, "m1", link, "720p", 1000)
        assertEquals(LinkDetail(link, "720p", "2.92 KB"), details[0])
        assertEquals("2.92 KB", CacheDiskUtils.getInstance().getString(link.hashCode().toString()))
        QualityViewModel.checkLink(details, "m1", "http://127.0.0.1:9/none.mp4", "1080p")
        assertEquals(null, details[1].size)
        assertEquals(Video.EMPTY.id, (CacheDiskUtils.getInstance().getSerializable("m1") as VideoAndLink).video.id)
    }
}
