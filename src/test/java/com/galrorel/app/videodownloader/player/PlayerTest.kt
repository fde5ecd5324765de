/*
 * Drives TubePlayer through the real MainActivity and HomeFragment, with StandInSite serving
 * search results and media files. It also drives a bare TubePlayer built around a counting
 * extractor. The tests wait on the ExoPlayer's current uri, the texts of the now-playing sheet and
 * the notifications. This checks which quality and source each item plays, how the queue moves on
 * an item's end, and that repeat and shuffle outlive a player.
 */
package com.galrorel.app.videodownloader.player

import android.app.Application
import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.galrorel.app.videodownloader.MainActivity
import com.galrorel.app.videodownloader.ext.toPlayerItem
import com.galrorel.app.videodownloader.extractor.TubeExtractor
import com.galrorel.app.videodownloader.extractor.TubeExtractorImpl
import com.galrorel.app.videodownloader.model.Download
import com.galrorel.app.videodownloader.model.DownloadAndVideo
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.model.VideoAndLink
import com.galrorel.app.videodownloader.ui.home.HomeFragment
import com.galrorel.app.videodownloader.ui.quality.QualityFragment
import com.galrorel.app.videodownloader.ui.queue.QueueFragment
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.umix.app.musicplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInSite
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitUntil(check: () -> Boolean) {
        repeat(300) { idle(); if (check()) return; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    private lateinit var host: NavHostFragment

    /**
     * Stores the main nav host for tests that later open queue or quality screens on it.
     */
    private fun openHome(): HomeFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_main) as NavHostFragment
        host.navController.navigate(R.id.action_splash_to_home)
        idle()
        return host.childFragmentManager.primaryNavigationFragment as HomeFragment
    }

    private fun HomeFragment.sheet(id: Int) = childFragmentManager.findFragmentById(R.id.fragmentPlaying)!!
        .requireView().findViewById<View>(id)

    /**
     * A player with no current item yields the text "null".
     */
    private fun Player.uri() = currentMediaItem?.localConfiguration?.uri.toString()

    private fun video(id: String, url: String) = Video(id, "title $id", "artist", "", "", url, 0)

    @Test
    fun siteVideoPlaysWithItsTitleOnTheSheetInTheQueueAndAtAnotherQuality() {
        val site = StandInSite.start()
        val home = openHome()
        val player = home.tubePlayer
        val videos = TubeExtractorImpl(app).search("quiet earth")
        // Starts the second search result, n2, with both results queued. The first file it asks
        // for is the 144p one.
        player.play(videos[1].toPlayerItem(), videos.map { it.toPlayerItem() })
        waitUntil { player.exoPlayer.uri() == "$site/media/v144p.mp4" }
        assertEquals("Ocean Waves at Night", (home.sheet(R.id.tv_title) as TextView).text)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil { notifications.allNotifications.any { it.extras.getString("android.title") == "Ocean Waves at Night" } }

        home.sheet(R.id.btn_queue).performClick()
        idle()
        val rows = host.childFragmentManager.fragments.filterIsInstance<QueueFragment>().single().requireView() as RecyclerView
        val titles = (0 until rows.childCount).map { (rows.getChildAt(it).findViewById<TextView>(R.id.tv_title)).text }
        assertEquals(listOf("Nature Sounds: Forest Rain", "Ocean Waves at Night"), titles)
        host.navController.popBackStack()

        home.sheet(R.id.btn_quality).performClick()
        idle()
        val quality = host.childFragmentManager.fragments.filterIsInstance<QualityFragment>().single()
        waitUntil { quality.qualityAdapter.data.isNotEmpty() }
        // Picks the 720p entry. Confirming it must switch the stream while keeping the queue and
        // recording 720p on the current media.
        quality.qualityAdapter.selectedIndex = quality.qualityAdapter.data.indexOfFirst { it.quality == "720p" }
        quality.binding.btnOk.performClick()
        waitUntil { player.exoPlayer.uri() == "$site/media/v720p.mp4" }
        assertEquals(listOf("n1", "n2"), player.queue.map { it.id })
        assertEquals("720p", player._currentMedia.value!!.quality)
    }

    @Test
    fun endedLastItemShowsPlayAndATapPlaysItAgainFromItsStart() {
        StandInSite.start()
        val home = openHome()
        val player = home.tubePlayer
        val videos = TubeExtractorImpl(app).search("quiet earth").map { it.toPlayerItem() }
        player.play(videos.last(), videos)
        // Clock steps of 100 ms let the short media play to its end.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); player.exoPlayer.playbackState == Player.STATE_ENDED }
        val button = home.sheet(R.id.btn_play_pause) as TextView
        assertEquals("Play", button.text)
        button.performClick()
        idle()
        assertEquals("Pause", button.text)
        // A tap after the end restarts the same item within its first 100 ms.
        assertTrue(player.currentPosition < 100)
        waitUntil { player.isPlaying }
        assertEquals(videos.last(), player.media)
    }

    @Test
    fun filesPlayTheirUriAndOnlySiteVideosAskTheExtractor() {
        // Counts extractor calls, so the test shows which items needed a link lookup.
        var calls = 0
        val extractor = object : TubeExtractor {
            override fun extractLink(videoId: String, url: String): VideoAndLink? = null.also { calls++ }
            override fun search(query: String) = ArrayList<Video>()
            override fun searchMore() = emptyList<Video>()
        }
        val player = TubePlayer(ExoPlayer.Builder(app).build(), DefaultDataSource.Factory(app), extractor,
            MediaSessionCompat(app, "test"))
        val local = video("l", "/sdcard/Movies/l.mp4").toPlayerItem()
        val download = DownloadAndVideo(Download("d", "720p", 3, 0, 0, true, Uri.parse("file:///files/d.mp4"),
            null, 0, 0), video("d", "https://site.test/watch?v=d")).toPlayerItem()
        val remote = video("r", "https://site.test/watch?v=r").toPlayerItem()
        // A local path and a finished download carry their own uri and play without the extractor,
        // as calls stays 0. A site video is resolved only when it is reached.
        player.play(download, listOf(local, download, remote))
        idle()
        assertEquals(download, player._currentMedia.value)
        waitUntil { player.exoPlayer.uri() == "file:///files/d.mp4" }
        player.previous()
        waitUntil { player.exoPlayer.uri() == "/sdcard/Movies/l.mp4" }
        assertEquals(0, calls)
        // An item's end moves on in the queue; the last one ends there unless repeat is "all".
        player.onPlaybackStateChanged(Player.STATE_ENDED)
        assertEquals(download, player.media)
        player.onPlaybackStateChanged(Player.STATE_ENDED)
        // Ending the download moves on to the remote item, which is the first to ask the
        // extractor.
        waitUntil { calls == 1 }
        player.onPlaybackStateChanged(Player.STATE_ENDED)
        assertEquals(remote, player.media)
        player.exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
        // With repeat set to all, a repeat transition at the end of the queue wraps to its first
        // item.
        player.onMediaItemTransition(null, Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT)
        assertEquals(local, player.media)
        // Playing with a new list replaces the queue rather than adding to it.
        player.play(remote, listOf(remote))
        assertEquals(listOf(remote), player.queue)
    }

    @Test
    fun repeatAndShuffleAreKeptForTheNextPlayer() {
        val home = openHome()
        // One tap on repeat sets repeat-one.
        home.sheet(R.id.btn_repeat).performClick()
        home.sheet(R.id.btn_shuffle).performClick()
        idle()
        assertEquals("Repeat: one", (home.sheet(R.id.btn_repeat) as TextView).text)
        // Opening a second home screen builds a new ExoPlayer, and it still starts with repeat-one
        // and shuffle on.
        val player = openHome().tubePlayer.exoPlayer
        assertTrue(player !== home.tubePlayer.exoPlayer)
        assertEquals(Player.REPEAT_MODE_ONE, player.repeatMode)
        assertTrue(player.shuffleModeEnabled)
    }
}
