package com.galrorel.app.videodownloader.search

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.test.core.app.ApplicationProvider
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.galrorel.app.videodownloader.MainActivity
import com.galrorel.app.videodownloader.extractor.TubeExtractorImpl
import com.galrorel.app.videodownloader.ui.search.SearchDetailFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.umix.app.musicplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.schabi.newpipe.extractor.exceptions.ContentNotAvailableException
import standin.StandInSite
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var site: String

    @Before
    fun startSite() {
        // Starting the site also sets the standin.site.url property that the search URL builder
        // reads, so it has to run before any search.
        site = StandInSite.start()
    }

    private fun waitUntil(check: () -> Boolean) {
        // Polls up to 300 times with 50 ms sleeps, about 15 seconds, before failing.
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    // The home tab's nav host, showing the search suggestions.
    private fun openHome(): Fragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val main = activity.supportFragmentManager.findFragmentById(R.id.nav_host_main) as NavHostFragment
        main.navController.navigate(R.id.action_splash_to_home)
        shadowOf(Looper.getMainLooper()).idle()
        // Goes from the activity's top host to the home fragment and then to the tab host inside
        // it.
        return main.childFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentById(R.id.navFragment)!!
    }

    private val Fragment.shown get() = childFragmentManager.primaryNavigationFragment

    @Test
    fun chipShowsMatchingVideosAndMoreLoadAtTheEnd() {
        val host = openHome()
        host.shown!!.requireView().findViewById<ChipGroup>(R.id.search_chip_group).children
            .first { (it as Chip).text == "music" }.performClick()
        waitUntil { (host.shown as? SearchDetailFragment)?.searchAdapter?.data.orEmpty().isNotEmpty() }
        val detail = host.shown as SearchDetailFragment
        // The first page holds a live stream, which is left out.
        assertEquals(listOf("m1", "m3", "m4"), detail.searchAdapter.data.take(3).map { it.id })
        val scrollToEnd = { detail.binding.recyclerView.scrollToPosition(detail.searchAdapter.itemCount - 1) }
        scrollToEnd()
        waitUntil { detail.searchAdapter.data.size > 3 }
        // The second page holds m5 to m8; m6, an audio live stream, is dropped as well.
        assertEquals(listOf("m1", "m3", "m4", "m5", "m7", "m8"), detail.searchAdapter.data.map { it.id })
        scrollToEnd()
        // Eight matches fill exactly two pages, so the second page carried no next link and the
        // next scroll ends paging.
        waitUntil { detail.searchAdapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        // Reselecting the tab scrolls the results back to the top.
        detail.requireActivity().findViewById<BottomNavigationView>(R.id.homeBottomMenu).selectedItemId = R.id.nav_search
        // Two seconds of looper time let the scroll back to the top finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, (detail.binding.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun typedQueryWithoutMatchShowsNoResult() {
        val host = openHome()
        host.shown!!.requireView().findViewById<View>(R.id.search_hint_container).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val detail = host.shown as SearchDetailFragment
        detail.binding.edtSearch.setText("zebra")
        // Triggers the keyboard's search action, as pressing search would.
        detail.binding.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { detail.binding.tvMessage.isVisible }
        // No catalogue title or uploader contains zebra.
        assertEquals(app.getString(R.string.search_no_result), detail.binding.tvMessage.text.toString())
    }

    @Test
    fun pagingEndsAfterTheLastPage() {
        val extractor = TubeExtractorImpl(app)
        // travel matches only m4 and t1, fewer than one page, so the site gives no next page and
        // searchMore returns nothing.
        assertEquals(listOf("m4", "t1"), extractor.search("travel").map { it.id })
        assertTrue(extractor.searchMore().isEmpty())
        extractor.search("music")
        // A new search starts paging over; music's second page yields m5, m7 and m8.
        assertEquals(listOf("m5", "m7", "m8"), extractor.searchMore().map { it.id })
        assertTrue(extractor.searchMore().isEmpty())
    }

    @Test
    fun failedExtractionCarriesTheSiteMessage() {
        val error = assertThrows(ContentNotAvailableException::class.java) {
            // m8's watch page answers with an error row instead of stream rows.
            TubeExtractorImpl(app).extractLink("m8", "$site/watch?v=m8")
        }
        assertEquals("This video is not available in your country", error.message)
    }
}
