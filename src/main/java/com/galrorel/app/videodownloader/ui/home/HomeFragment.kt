/*
 * Hosts the bottom-navigation shell: a NavHostFragment bound to the bottom menu, plus a player
 * sheet driven by TubeLockableSheetBehavior that slides over it. The sheet's state and slide
 * offset move, fade, show or hide the bottom nav bar, and change which child is the primary
 * navigation fragment. The sheet expands when the player publishes a current media item while the
 * sheet still has zero peek height, or whenever the shared view model reports a clicked video. A
 * back callback registered with the view lifecycle collapses the sheet, sends the task to the
 * background during playback, or exits through an ad route or by finishing the activity.
 */
package com.galrorel.app.videodownloader.ui.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController

import by.kirich1409.viewbindingdelegate.viewBinding

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ad.AdManager
import com.galrorel.app.videodownloader.ad.AdManagerImpl
import com.galrorel.app.videodownloader.databinding.FragmentHomeBinding
import com.galrorel.app.videodownloader.ext.isOpen
import com.galrorel.app.videodownloader.ext.mainActivity
import com.galrorel.app.videodownloader.model.PlayerItem
import com.galrorel.app.videodownloader.player.PlayerSharedViewModel
import com.galrorel.app.videodownloader.player.TubePlayer
import com.galrorel.app.videodownloader.ui.base.BaseFragment
import com.galrorel.app.videodownloader.ui.playing.TubeLockableSheetBehavior
import com.galrorel.app.videodownloader.util.goByActivity

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment() {

    /**
     * Cast to AdManagerImpl in the back handler, so the injected instance must be that class.
     */
    @Inject lateinit var adManager: AdManager

    @Inject lateinit var tubePlayer: TubePlayer

    /**
     * Built once in onCreate and registered again for each new view in onViewCreated.
     */
    private lateinit var currentMediaObserver: Observer<PlayerItem>

    private val binding by viewBinding(FragmentHomeBinding::bind)

    private val playerSharedViewModel: PlayerSharedViewModel by activityViewModels()

    /**
     * Assigned in onViewCreated and null before that, which is why every use goes through a safe
     * call.
     */
    private var playerBehavior: TubeLockableSheetBehavior<ViewGroup>? = null

    private var backPressedCallback: BackPressedCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A zero peek height means the sheet has not been shown yet. The first media item expands
        // it and sets the peek height from an integer resource read as dp, for example 60 becomes
        // 180 px at density 3. After that the peek height is no longer zero, so later items do not
        // expand the sheet again.
        currentMediaObserver = Observer<PlayerItem> {
            if (!ScreenUtils.isFullScreen(requireActivity()) && playerBehavior?.peekHeight == 0) {
                playerBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                playerBehavior?.peekHeight =
                    SizeUtils.dp2px(resources.getInteger(R.integer.playing_peek_height).toFloat())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The dispatcher removes the callback itself when viewLifecycleOwner is destroyed; this
        // only drops the reference.
        backPressedCallback = null
    }

    /**
     * On leaving picture-in-picture the nav bar reappears only when the sheet is open. It is
     * shifted to 75% of its y, so a y of 1800 gives a translationY of 1350.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        if (isInPictureInPictureMode) {
            binding.bottomNavParent.isVisible = false
        }

        if (isInPictureInPictureMode) {
            binding.bottomNavParent.isVisible = false
        } else if (playerBehavior?.isOpen == true) {
            binding.bottomNavParent.apply {
                isVisible = true
                translationY = y - y * 0.25f
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered with viewLifecycleOwner, so the callback is active only while this view is at
        // least started.
        backPressedCallback = BackPressedCallback()
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, backPressedCallback!!)

        // Init bottom nav
        val fragment = binding.navFragment.getFragment<NavHostFragment>()
        val navController = fragment.navController

        binding.homeBottomMenu.setupWithNavController(navController)

        // Reselecting the current tab calls scrollToTop on every child of the nav host that is a
        // BaseFragment.
        binding.homeBottomMenu.setOnItemReselectedListener {
            fragment.childFragmentManager.fragments.forEach {
                (it as? BaseFragment)?.scrollToTop()
            }
        }

        // Handle show/hide interstitial ad
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                // Only these destinations ask the main activity to try an interstitial ad; any
                // other destination changes nothing.
                R.id.homeFragment,
                R.id.downloadFragment,
                R.id.searchFragment,
                R.id.searchDetailFragment,
                R.id.libraryFragment,
                R.id.folderDetailFragment -> mainActivity()?.tryShowInterstitialAd()
            }
        }

        // Handle player view sheet
        playerBehavior = BottomSheetBehavior.from(binding.fragmentPlaying) as TubeLockableSheetBehavior<ViewGroup>
        playerBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Expanded: the nav bar is moved up by its full height and hidden.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        binding.bottomNavParent.apply {
                            translationY = -height.toFloat()
                            isVisible = false
                        }
                        // While the sheet is open, back goes to BackPressedCallback (collapse) instead of the tab's stack.
                        childFragmentManager.beginTransaction().setPrimaryNavigationFragment(null).commit()
                    }

                    // Collapsed: the nav bar is fully restored, and the NavHostFragment becomes
                    // primary again so system back pops the tab's own stack.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        binding.bottomNavParent.apply {
                            translationY = 0f
                            alpha = 1f
                            isVisible = true
                        }
                        childFragmentManager.beginTransaction().setPrimaryNavigationFragment(fragment).commit()
                    }

                    // Hidden: the nav bar is shown in place, and the primary navigation fragment
                    // is left as it was.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        binding.bottomNavParent.apply {
                            translationY = 0f
                            isVisible = true
                        }
                    }
                }
            }

            // The bar moves up in proportion to the offset; with height 160 and offset 0.5,
            // translationY is -80. The fade starts once the shift passes 35% of the height, so at
            // offset 0.5 alpha is 0.5. A negative offset between collapsed and hidden moves the
            // bar down without fading it.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                binding.bottomNavParent.apply {
                    translationY = -height.toFloat() * slideOffset
                    if (height * 0.35f < -translationY) {
                        alpha = 1f - slideOffset
                    }
                }
            }
        })

        // Handle sheet expand when have media
        tubePlayer._currentMedia.observe(viewLifecycleOwner, currentMediaObserver)

        // A clicked video always expands the sheet, unlike the media observer, which does not
        // check the peek height.
        playerSharedViewModel.mutableUserClickedVideo.observe(viewLifecycleOwner) {
            playerBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Enabled from construction, so it consumes every back press it receives, even when it returns
     * without doing anything. It first collapses an expanded sheet, then backgrounds the task
     * during playback, then leaves the app.
     */
    inner class BackPressedCallback : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            // Any exception during the navigation lookup becomes null, which counts as not being
            // on the home destination.
            val destinationIsHome = runCatching {
                findNavController().currentDestination?.id == R.id.homeFragment
            }.getOrNull() == true

            // Off the home destination the back press is swallowed, because the enabled callback
            // has already taken it.
            if (!destinationIsHome) {
                return
            }

            if (playerBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                playerBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                return
            }

            // During playback the task is moved to the back, so the activity is not finished.
            if (tubePlayer.isPlaying) {
                activity?.moveTaskToBack(true)
                return
            }

            // The exit-ad route is used only after the ad SDK reports it is initialized; otherwise
            // the activity finishes with its exit transition.
            if ((adManager as AdManagerImpl).isSdkInit) {
                goByActivity(R.id.action_global_to_exit_ad)
            } else {
                activity?.finishAfterTransition()
            }
        }
    }
}
