/*
 * Tests the ad state machines by reaching into the Hilt-generated singleton component and the
 * concrete AdManagerImpl, with Robolectric's paused main looper driving every timer. Each test
 * changes an ad's state directly and then advances the clock by exact milliseconds, so it checks
 * the boundary of each delay. Connectivity is turned off where a load would otherwise start. The
 * app's lifecycle listener is resumed or paused by hand, because the manager acts on pending loads
 * only while resumed.
 */
package com.galrorel.app.videodownloader.ad

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.galrorel.app.videodownloader.DaggerTubeApp_HiltComponents_SingletonC.ActivityCImpl
import com.galrorel.app.videodownloader.DaggerTubeApp_HiltComponents_SingletonC.ActivityRetainedCImpl
import com.galrorel.app.videodownloader.DaggerTubeApp_HiltComponents_SingletonC.SingletonCImpl
import com.galrorel.app.videodownloader.MainActivity
import com.galrorel.app.videodownloader.TubeApp
import com.galrorel.app.videodownloader.databinding.FragmentExitAdBinding
import com.umix.app.musicplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdTest {

    private val app = ApplicationProvider.getApplicationContext<TubeApp>()

    /**
     * Builds an activity component over a bare Activity, so activity-scoped bindings such as the
     * ad manager can be had without launching MainActivity.
     */
    private val component = (app.generatedComponent() as SingletonCImpl).let {
        ActivityCImpl(it, ActivityRetainedCImpl(it), Robolectric.buildActivity(Activity::class.java).create().get())
    }

    private val adManager = component.bindsAdManagerProvider.get() as AdManagerImpl

    /**
     * The process lifecycle callbacks are called on this listener directly rather than through a
     * real process lifecycle.
     */
    private val listener = (adManager.adStateManager as AdStateManagerImpl).activityLifecycleListener

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Clearing the active network info makes the device look offline, so a retry that fires ends
     * in AdWaitingNetwork instead of starting a load.
     */
    private fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /**
     * Records every value the LiveData delivers from now on, in order; the observer is never
     * removed, so the list keeps growing until the test ends.
     */
    private fun states(liveState: androidx.lifecycle.LiveData<AdState>) =
        mutableListOf<AdState>().also { list -> liveState.observeForever { list += it } }

    /**
     * With retry set to 3, the AdMustRetry timer fires at 180000 ms even though the state moved to
     * AdLoadFailed before then. A second failure after that waits 120000 ms; each wait is checked
     * 1 ms before and at its deadline.
     */
    @Test
    fun searchAdWaitsRetryMinutesIgnoringLaterStatesThenTwoMinutesAfterFailure() {
        offline()
        listener.onResume(ProcessLifecycleOwner.get())
        val ad = adManager.searchAd
        ad.retry = 3
        ad.changeState(AdMustRetry.INSTANCE)
        // Lets the AdMustRetry change be handled and its timer scheduled before the state is
        // overwritten.
        idle(0)
        ad.changeState(AdLoadFailed.INSTANCE)
        idle(3 * 60_000L - 1)
        assertEquals(AdLoadFailed.INSTANCE, ad.mutableState.value)
        idle(1)
        assertEquals(AdWaitingNetwork.INSTANCE, ad.mutableState.value)
        ad.changeState(AdLoadFailed.INSTANCE)
        idle(2 * 60_000L - 1)
        assertEquals(AdLoadFailed.INSTANCE, ad.mutableState.value)
        idle(1)
        assertEquals(AdWaitingNetwork.INSTANCE, ad.mutableState.value)
    }

    /**
     * The enqueue flag set while resumed is cleared by onPause, and a full minute later the state
     * is still AdMustEnqueue, so no queued load ran.
     */
    @Test
    fun pauseDropsPendingLoadsAndTheirGuards() {
        offline()
        listener.onResume(ProcessLifecycleOwner.get())
        val ad = adManager.bannerAdProvider
        ad.changeState(AdMustEnqueue.INSTANCE)
        idle(0)
        assertTrue(ad.isEnqueuedLoadAction)
        listener.onPause(ProcessLifecycleOwner.get())
        assertFalse(ad.isEnqueuedLoadAction)
        idle(60_000)
        assertEquals(AdMustEnqueue.INSTANCE, ad.mutableState.value)
    }

    /**
     * Six calls give five AdMustRetry and then AdLoadFailed. Because the list holds exactly these
     * six entries, no starting value was delivered when observing began.
     */
    @Test
    fun bannerRetriesFiveTimesThenFails() {
        val states = states(adManager.bannerAdProvider.mutableState)
        repeat(6) {
            adManager.bannerAdProvider.retryIfNecessary()
            idle(0)
        }
        assertEquals(List(5) { AdMustRetry.INSTANCE } + AdLoadFailed.INSTANCE, states)
    }

    /**
     * The second load is made on a banner marked rendered and successful, and it must swap in a
     * new view and destroy the old one. The old view's destroyed state is read from its toString
     * text.
     */
    @Test
    fun reloadingARenderedBannerDestroysTheOldView() {
        val ad = adManager.bannerAdProvider
        ad.load()
        val old = ad.adView!!
        ad.rendered = true
        ad.mutableState.value = AdLoadSuccess.INSTANCE
        ad.load()
        assertTrue(ad.adView !== old && old.toString().contains("isDestroyed=true"))
    }

    /**
     * toggleFlag disables the flag for 120000 ms: it is still off at 119999 ms and back on 1 ms
     * later.
     */
    @Test
    fun popupFlagTurnsBackOnAfterTheDelay() {
        val flag = PopupAdFlag()
        flag.toggleFlag()
        idle(119_999)
        assertFalse(flag.flagEnable)
        idle(1)
        assertTrue(flag.flagEnable)
    }

    /**
     * The first check, 5 s after reset, finds the SDK not initialised and re-arms. After isSdkInit
     * is set at 5.5 s, no force load has happened by 24.5 s, but one has by 25.5 s.
     */
    @Test
    fun sessionCapReArmsUntilTheSdkIsUpThenForcesALoad() {
        val cap = component.providesUserSessionCapProvider.get()
        val states = states(adManager.userSessionAd.mutableState)
        cap.reset(5000)
        idle(5500)
        assertFalse(AdForceLoad.INSTANCE in states)
        adManager.isSdkInit = true
        idle(19_000)
        assertFalse(AdForceLoad.INSTANCE in states)
        idle(1000)
        assertTrue(AdForceLoad.INSTANCE in states)
    }

    /**
     * The six-second idle lets start-up delays pass before back is pressed. The sheet is the last
     * child fragment of the main nav host's current fragment. Moving the exit ad through AdShowing
     * to AdHidden must leave exactly one ad view in its layout.
     */
    @Test
    fun exitSheetOpensOnBackAndItsButtonFinishes() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(6000)
        (activity.adManager as AdManagerImpl).isSdkInit = true
        activity.onBackPressedDispatcher.onBackPressed()
        idle(1000)
        val sheet = FragmentExitAdBinding.bind(activity.supportFragmentManager.findFragmentById(R.id.nav_host_main)!!
            .childFragmentManager.fragments.last().requireView())
        assertTrue(sheet.exitNativeAdLayout.isShown)
        val exitAd = (activity.adManager as AdManagerImpl).exitAd
        exitAd.changeState(AdShowing.INSTANCE)
        exitAd.changeState(AdHidden.INSTANCE)
        idle(0)
        assertEquals(1, sheet.exitNativeAdLayout.childCount)
        sheet.btnExit.performClick()
        assertTrue(activity.isFinishing)
    }
}
