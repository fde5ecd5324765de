package com.galrorel.app.videodownloader.quality

import com.blankj.utilcode.util.*
import com.galrorel.app.videodownloader.model.*
import com.galrorel.app.videodownloader.ui.quality.*
import com.umix.app.musicplayer.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import standin.StandInSite

@RunWith(RobolectricTestRunner::class)
class QualityTest {
    /**
     * StandInSite.start keeps its URL after the first call, so every test instance uses the same
     * server.
     */
    private val site = StandInSite.start()
    private val main = launch()
    private val video = Video("m1", "m1", "", "", "", "$site/watch?v=m1", 60_000)

    @Before
    fun clear() = io { db().clearAllTables() }

    private fun openSheet(action: String, playQuality: String? = null): QualityFragment {
        main.navController.navigate(R.id.action_global_to_quality, QualityFragmentArgs(video, action, playQuality).toBundle())
        idle()
        val sheet = main.shown<QualityFragment>()
        // The sheet is returned only once the list is non-empty and no row still has a null size,
        // so tests can read sizes directly.
        waitUntil { sheet.qualityAdapter.data.run { isNotEmpty() && all { it.size != null } } }
        return sheet
    }

    @Test
    fun downloadListsSizesAndQueuesChoice() {
        val sheet = openSheet("download")
        assertEquals(listOf("144p", "240p", "360p", "720p", "1080p"), sheet.qualityAdapter.data.map { it.quality })
        assertTrue(sheet.qualityAdapter.data.all { it.size!!.matches(Regex("[\\d.]+ KB")) })
        // With no link loaded yet, the last row, 1080p, is preselected.
        assertEquals(4, sheet.qualityAdapter.selectedIndex)
        // Publishing a loaded link whose URL is the 144p file moves the selection to row 0.
        sheet.viewModel._uiState.value = ContentState(VideoAndLink(video, Link("m1", EmptyAudioStream, "$site/media/v144p.mp4")))
        assertEquals(0, sheet.qualityAdapter.selectedIndex)
        sheet.binding.btnOk.performClick()
        waitUntil { downloads().isNotEmpty() }
        assertEquals(listOf("144p null"), downloads())
        // Confirming closes the sheet.
        assertNotEquals(R.id.qualityFragment, main.navController.currentDestination?.id)
    }

    @Test
    fun server1EnqueuesInDownloadManager() {
        CacheDiskStaticUtils.put("download_server", "1")
        val sheet = openSheet("download")
        assertEquals(listOf("144p", "360p"), sheet.qualityAdapter.data.map { it.quality })
        sheet.binding.btnOk.performClick()
        waitUntil { downloads().isNotEmpty() }
        // Here the second field is a number, where the default server gave null.
        assertTrue(downloads().single().matches(Regex("144p \\d+")))
    }

    @Test
    fun playReplaysAtChosenQuality() {
        val sheet = openSheet("play", "144p")
        val item = PlayerItem(VideoAndLink(video, Link.EMPTY), "144p", 0)
        sheet.tubePlayer.play(item, listOf(item))
        // The sheet preselects the quality of the item now playing.
        assertEquals(0, sheet.qualityAdapter.selectedIndex)
        sheet.binding.recyclerView.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(3, sheet.qualityAdapter.selectedIndex)
        sheet.binding.btnOk.performClick()
        // OK replays the current item at the quality of row 3.
        assertEquals("720p", sheet.tubePlayer.media.quality)
    }

    @Test
    fun checkLinkSizeCacheAndFailure() {
        val details = arrayListOf<LinkDetail>()
        val link = "$site/media/v720p.mp4"
        QualityViewModel.checkLink(details, "m1", link, "720p", 1000)
        assertEquals(LinkDetail(link, "720p", "2.92 KB"), details[0])
        // The size is also cached on disk, keyed by the link's hash code as a string.
        assertEquals("2.92 KB", CacheDiskUtils.getInstance().getString(link.hashCode().toString()))
        QualityViewModel.checkLink(details, "m1", "http://127.0.0.1:9/none.mp4", "1080p")
        assertNull(details[1].size)
        // A link that cannot be reached leaves the size null and caches, under the video id, a
        // VideoAndLink whose video id is empty.
        assertEquals("", (CacheDiskUtils.getInstance().getSerializable("m1") as VideoAndLink).video.id)
    }
}
