package com.galrorel.app.videodownloader.rate

import android.os.Looper
import android.widget.Button
import androidx.navigation.fragment.NavHostFragment
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.galrorel.app.videodownloader.MainActivity
import com.galrorel.app.videodownloader.UpdateActivity
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.ui.quality.QualityFragment
import com.galrorel.app.videodownloader.ui.quality.QualityFragmentArgs
import com.galrorel.app.videodownloader.ui.rate.RateFragment
import com.umix.app.musicplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RateTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val main = activity.supportFragmentManager.findFragmentById(R.id.nav_host_main) as NavHostFragment

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    // After a download the sheet opens the rate dialog or not.
    private fun afterDownload(): Int {
        main.navController.navigate(R.id.action_global_to_quality, QualityFragmentArgs(Video.EMPTY, "download").toBundle())
        idle()
        main.childFragmentManager.fragments.filterIsInstance<QualityFragment>().last().showRateOrShowAd()
        idle()
        return main.navController.currentDestination!!.id
    }

    private fun rate(stars: Float): RateFragment {
        main.navController.navigate(R.id.rateFragment)
        idle()
        val dialog = main.childFragmentManager.fragments.filterIsInstance<RateFragment>().last()
        dialog.binding.ratingBar.rating = stars
        dialog.binding.btnOk.performClick()
        return dialog
    }

    @Test
    fun enoughSuccessesOpenTheDialogAndFiveStarsOpenTheStoreOnce() {
        CacheDiskStaticUtils.put("totalSuccess", "1")
        assertNotEquals(R.id.rateFragment, afterDownload())
        CacheDiskStaticUtils.put("totalSuccess", "2")
        assertEquals(R.id.rateFragment, afterDownload())
        val dialog = main.childFragmentManager.fragments.filterIsInstance<RateFragment>().last()
        assertEquals(5f, dialog.binding.ratingBar.rating)
        dialog.binding.btnOk.performClick()
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        idle()
        assertNotEquals(R.id.rateFragment, afterDownload())
    }

    @Test
    fun fewerStarsRaiseTheThreshold() {
        rate(3f)
        assertEquals("5", CacheDiskStaticUtils.getString("minTotalSuccess"))
        rate(4f)
        assertEquals("10", CacheDiskStaticUtils.getString("minTotalSuccess"))
    }

    @Test
    fun updateButtonOpensTheStore() {
        val update = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        update.findViewById<Button>(R.id.btn_update).performClick()
        assertEquals("itms-apps://itunes.apple.com/APP_STORE_ID", shadowOf(update).nextStartedActivity.dataString)
    }
}
