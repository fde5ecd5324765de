/*
 * Checks when the rate dialog appears and what a rating does, with the counters kept in the disk
 * cache. afterDownload opens the quality sheet, calls showRateOrShowAd and reports where
 * navigation ended, while rate opens the dialog directly and submits a star count. Two-second
 * looper steps let delayed navigation run before each check.
 */
package com.galrorel.app.videodownloader.rate

import android.os.*
import android.widget.Button
import com.blankj.utilcode.util.*
import com.galrorel.app.videodownloader.*
import com.galrorel.app.videodownloader.model.*
import com.galrorel.app.videodownloader.quality.*
import com.galrorel.app.videodownloader.ui.quality.*
import com.galrorel.app.videodownloader.ui.rate.*
import com.umix.app.musicplayer.R
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateTest {
    private val main = launch()

    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun afterDownload(): Int {
        main.navController.navigate(R.id.action_global_to_quality, QualityFragmentArgs(Video.EMPTY, "download").toBundle())
        later()
        main.shown<QualityFragment>().showRateOrShowAd()
        later()
        return main.navController.currentDestination!!.id
    }

    private fun rate(stars: Float) {
        main.navController.navigate(R.id.rateFragment)
        later()
        val dialog = main.shown<RateFragment>()
        dialog.binding.ratingBar.rating = stars
        dialog.binding.btnOk.performClick()
    }

    @Test
    fun successOpensDialogFiveStarsStore() {
        // A stored success count of 2 is enough for the next download to show the dialog.
        CacheDiskStaticUtils.put("totalSuccess", "2")
        assertEquals(R.id.rateFragment, afterDownload())
        val dialog = main.shown<RateFragment>()
        // The dialog opens at five stars.
        assertEquals(5f, dialog.binding.ratingBar.rating)
        dialog.binding.btnOk.performClick()
        assertEquals("market://details?id=${dialog.requireContext().packageName}",
            shadowOf(main.requireActivity()).nextStartedActivity.dataString)
        later()
        // After a five-star rating, a later download no longer shows the dialog.
        assertNotEquals(R.id.rateFragment, afterDownload())
    }

    @Test
    fun fewerStarsRaiseThreshold() {
        // A rating below five stores a threshold of 5, and a second such rating raises it to 10.
        rate(3f)
        assertEquals("5", CacheDiskStaticUtils.getString("minTotalSuccess"))
        rate(4f)
        assertEquals("10", CacheDiskStaticUtils.getString("minTotalSuccess"))
    }

    @Test
    fun updateOpensStore() {
        val update = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        update.findViewById<Button>(R.id.btn_update).performClick()
        // The update button opens this store link exactly as written.
        assertEquals("itms-apps://itunes.apple.com/APP_STORE_ID", shadowOf(update).nextStartedActivity.dataString)
    }
}
