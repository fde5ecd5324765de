/*
 * Checks MainActivity from the splash to home, and how back behaves there. Each test builds a
 * fresh activity and moves time forward by idling the main looper for set milliseconds, so splash
 * timers and transitions run without real waiting. destination and current read the top-level nav
 * host, while the bottom tabs and the player sheet are reached through their view ids.
 */
package com.galrorel.app.videodownloader.start

import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.ProgressBar
import androidx.navigation.findNavController
import com.galrorel.app.videodownloader.MainActivity
import com.galrorel.app.videodownloader.ad.AdDisabled
import com.galrorel.app.videodownloader.ad.AdLoadFailed
import com.galrorel.app.videodownloader.ad.AdManagerImpl
import com.galrorel.app.videodownloader.ad.AdState
import com.galrorel.app.videodownloader.extractor.TubeExtractorImpl
import com.galrorel.app.videodownloader.model.Folder
import com.galrorel.app.videodownloader.model.PlayerItem
import com.galrorel.app.videodownloader.player.TubePlayer
import com.galrorel.app.videodownloader.ui.home.HomeFragment
import com.galrorel.app.videodownloader.ui.library.LibraryFragmentDirections
import com.galrorel.app.videodownloader.ui.search.SearchFragmentDirections
import com.galrorel.app.videodownloader.ui.splash.SplashFragment
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.umix.app.musicplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private lateinit var activity: MainActivity

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun destination() = activity.findNavController(R.id.nav_host_main).currentDestination?.id

    /**
     * The cast to T is unchecked, so a wrong type only fails where the caller uses the result.
     */
    private fun <T> current() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_main)!!
        .childFragmentManager.primaryNavigationFragment as T

    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun home(): HomeFragment {
        launch()
        // Six seconds is what the splash test needs to reach home: two plus four.
        idle(6000)
        return current()
    }

    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle(500)
    }

    @Test
    fun splashFillsItsBarThenLandsHome() {
        launch()
        assertEquals(R.id.splashFragment, destination())
        idle(2000)
        val bar = activity.findViewById<ProgressBar>(R.id.loadingProgress)
        val progress = bar.progress
        // After two seconds the bar has started filling.
        assertTrue(progress > 0)
        current<SplashFragment>().viewModel.fakeProgress.value = 1L
        // Setting fakeProgress back to 1 does not lower the bar.
        assertEquals(progress, bar.progress)
        idle(4000)
        // Six seconds after launch the splash has handed over to home.
        assertEquals(R.id.homeFragment, destination())
    }

    @Test
    fun failedOrDisabledAdGoesHomeAtOnce() = listOf<AdState>(AdLoadFailed.INSTANCE, AdDisabled.INSTANCE).forEach {
        launch()
        current<SplashFragment>().afterSplashAd.changeState(it)
        idle(50)
        assertEquals(R.id.homeFragment, destination())
    }

    @Test
    fun bottomTabsSwitchTheInnerHost() {
        home()
        val menu = activity.findViewById<BottomNavigationView>(R.id.homeBottomMenu)
        val inner = activity.findViewById<View>(R.id.navFragment).findNavController()
        // Selects a tab by menu position, then checks the inner host's destination and that the
        // tapped item is marked.
        fun tap(tab: Int, shown: Int) {
            menu.selectedItemId = menu.menu.getItem(tab).itemId
            idle(100)
            assertEquals(shown, inner.currentDestination?.id)
            assertTrue(menu.menu.getItem(tab).isChecked)
        }
        // Each tab keeps its stack; the marked item always names the tab on screen.
        inner.navigate(SearchFragmentDirections.actionSearchToSearchDetail("travel"))
        tap(1, R.id.libraryFragment)
        inner.navigate(LibraryFragmentDirections.actionLibraryToFolderDetail(Folder("Pets", 1, null, "/m/Pets")))
        tap(2, R.id.downloadFragment)
        // The search tab comes back on the detail pushed earlier, not on its root.
        tap(0, R.id.searchDetailFragment)
        tap(1, R.id.folderDetailFragment)
        tap(2, R.id.downloadFragment)
    }

    @Test
    fun backCollapsesTheExpandedSheet() {
        val home = home()
        activity.findViewById<BottomNavigationView>(R.id.homeBottomMenu).selectedItemId = R.id.nav_library
        // Setting a current media item brings up the player sheet; after 500 ms its top is 0, so
        // it is fully expanded.
        home.tubePlayer._currentMedia.value = PlayerItem.EMPTY
        idle(500)
        val view = activity.findViewById<View>(R.id.fragmentPlaying)
        val sheet = BottomSheetBehavior.from(view)
        assertEquals(0, view.top)
        // The first back only collapses the sheet and leaves the library tab in place.
        back()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        val inner = activity.findViewById<View>(R.id.navFragment).findNavController()
        assertEquals(R.id.libraryFragment, inner.currentDestination?.id)
        // The mini player shows above the bar, which is fully opaque again.
        val bar = activity.findViewById<View>(R.id.bottomNavParent)
        assertTrue(bar.top - view.top > bar.height)
        assertEquals(1f, bar.alpha)
        // With the sheet collapsed, back pops the tab's own stack again.
        back()
        // From the library root, back goes to the search tab's searchFragment.
        assertEquals(R.id.searchFragment, inner.currentDestination?.id)
    }

    @Test
    fun backWhilePlayingMovesTheTaskToBack() {
        val home = home()
        val exo = home.tubePlayer.exoPlayer
        // Wraps the existing ExoPlayer by delegation and reports isPlaying as true, so back sees
        // playback without any media.
        home.tubePlayer = TubePlayer(object : ExoPlayer by exo { override fun isPlaying() = true },
            DefaultDataSource.Factory(activity), TubeExtractorImpl(activity), MediaSessionCompat(activity, "test"))
        back()
        // While playing, back moves the task to the background instead of finishing.
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun backOpensTheExitAdOnceTheAdSdkIsUpElseFinishes() {
        (home().adManager as AdManagerImpl).isSdkInit = true
        // With the SDK marked as initialised, back opens the exit ad instead of leaving.
        back()
        assertEquals(R.id.exitAdFragment, destination())
        (home().adManager as AdManagerImpl).isSdkInit = false
        // The second home() call built a new activity, and with isSdkInit false back finishes it.
        back()
        assertTrue(activity.isFinishing)
    }
}
