/*
 * Shows a splash progress bar and moves to home when either the view model's countdown finishes or
 * the injected interstitial ad settles. Progress values come from the view model's fakeProgress,
 * are bounded by its timeout, and only ever grow. A loaded ad fills the bar and is shown. A
 * disabled, failed or displayed ad navigates at once. Each navigation path first checks that the
 * current destination is still the splash, so a trigger arriving after the destination has changed
 * does nothing. The delayed runnable is removed when the view is destroyed.
 */
package com.galrorel.app.videodownloader.ui.splash

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ad.AdDisabled
import com.galrorel.app.videodownloader.ad.AdDisplayed
import com.galrorel.app.videodownloader.ad.AdLoadFailed
import com.galrorel.app.videodownloader.ad.AdLoadSuccess
import com.galrorel.app.videodownloader.ad.unit.InterstitialAdProvider
import com.galrorel.app.videodownloader.databinding.FragmentSplashBinding
import com.galrorel.app.videodownloader.util.goByActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SplashFragment : Hilt_SplashFragment() {

    val viewModel: SplashViewModel by viewModels()
    val binding: FragmentSplashBinding by viewBinding(FragmentSplashBinding::bind)

    @Inject
    lateinit var afterSplashAd: InterstitialAdProvider

    /**
     * Created lazily as a single instance, because removeCallbacks only cancels the exact Runnable
     * that was posted.
     */
    private val actionNext: Runnable by lazy {
        Runnable {
            val isOnSplash = try {
                // findNavController throws when no navigation host is found, and that case counts
                // as not being on the splash.
                findNavController().currentDestination?.id == R.id.splashFragment
            } catch (e: Exception) {
                false
            }
            if (isOnSplash) goByActivity(R.id.action_splash_to_home)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The bar's max equals the timeout, so progress values share its units. For example, with
        // a timeout of 3000, a value of 1500 shows half the bar.
        binding.loadingProgress.max = viewModel.timeout.toInt()

        // handle progress from ZERO to MAXIMUM
        viewModel.fakeProgress.observe(viewLifecycleOwner) {
            setFakeProgress(it.toInt())
        }


        viewModel.countdownTimer.observe(viewLifecycleOwner) { isDone ->
            if (isDone) {
                setFakeProgress(viewModel.timeout.toInt())

                // The 200 ms delay keeps the full bar on screen briefly before navigating.
                this.view?.postDelayed(actionNext, 200L)
            }
        }

        afterSplashAd.mutableState.observe(viewLifecycleOwner) {
            when (it) {

                AdLoadSuccess.INSTANCE -> {
                    // The bar is only filled once a progress value has already taken it out of the
                    // indeterminate state.
                    if (!binding.loadingProgress.isIndeterminate) setFakeProgress(viewModel.timeout.toInt())

                    afterSplashAd.show(null)
                }
                // A displayed ad also leads home, so the home screen follows once the ad has been
                // shown.
                AdDisabled.INSTANCE, AdLoadFailed.INSTANCE, AdDisplayed.INSTANCE -> {
                    val isOnSplash = try {
                        findNavController().currentDestination?.id == R.id.splashFragment
                    } catch (e: Exception) {
                        false
                    }
                    if (isOnSplash) goByActivity(R.id.action_splash_to_home)
                }
                else -> Unit
            }
        }
    }

    // Leaves the indeterminate state and only ever moves the progress forward.
    private fun setFakeProgress(progress: Int) {
        if (binding.loadingProgress.isIndeterminate) binding.loadingProgress.isIndeterminate = false
        // Lower values are ignored, so a late or out-of-order update can never move the bar
        // backwards.
        if (binding.loadingProgress.progress < progress) binding.loadingProgress.progress = progress
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending navigation so it cannot run after the view is gone.
        view?.removeCallbacks(actionNext)
    }

}
