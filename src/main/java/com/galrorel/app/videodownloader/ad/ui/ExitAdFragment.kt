/*
 * Shows a native ad in a bottom sheet, with an exit button that finishes the activity. On view
 * creation it picks the search ad if it is valid and not yet rendered, otherwise the exit ad. If
 * neither qualifies, it observes the exit ad, force-loads it, and inflates once that ad reports
 * showing or hidden. inflateAd() binds the inflated ad layout into a fresh native ad view and
 * swaps that view into the container. onStart() sizes the sheet from the stored media aspect ratio
 * and expands it.
 */
package com.galrorel.app.videodownloader.ad.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ad.AdForceLoad
import com.galrorel.app.videodownloader.ad.AdHidden
import com.galrorel.app.videodownloader.ad.AdShowing
import com.galrorel.app.videodownloader.ad.unit.NativeAdProvider
import com.galrorel.app.videodownloader.databinding.ExitNativeAdLayoutBinding
import com.galrorel.app.videodownloader.databinding.FragmentExitAdBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ExitAdFragment : Hilt_ExitAdFragment() {

    @Inject
    lateinit var exitAd: NativeAdProvider

    @Inject
    lateinit var searchAd: NativeAdProvider

    private var _exitAdLayoutBinding: ExitNativeAdLayoutBinding? = null
    private var _binding: FragmentExitAdBinding? = null
    private val binding get() = _binding!!

    private var ratio: Float = 1F

    private fun inflateAd() {
        binding.loading.visibility = View.GONE
        binding.exitNativeAdLayout.visibility = View.VISIBLE

        val view = _exitAdLayoutBinding!!.rootView
        // The layout root may still sit inside the ad view from an earlier call, and detaching it
        // lets the binder use it again.
        view.parent?.run { if (this is ViewGroup) removeAllViews() }

        val binder = MaxNativeAdViewBinder
            .Builder(view)
            .setTitleTextViewId(R.id.ad_headline)
            .setBodyTextViewId(R.id.ad_body)
            .setIconImageViewId(R.id.ad_app_icon)
            .setMediaContentViewGroupId(R.id.ad_media)
            .setCallToActionButtonId(R.id.ad_call_to_action)
            .build()
        val ad = MaxNativeAdView(binder, requireContext())
        when {
            // This uses the same priority as onViewCreated, and if neither ad qualifies, an empty
            // ad view is still added.
            searchAd.isValid() && !searchAd.rendered -> {
                searchAd.show(ad)
            }

            exitAd.isValid() && !exitAd.rendered -> {
                exitAd.show(ad)
            }

            else -> {}
        }
        // Only the latest ad view stays, as the layout view has moved into it.
        binding.exitNativeAdLayout.removeAllViews()
        binding.exitNativeAdLayout.addView(ad)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentExitAdBinding.inflate(inflater, container, false)
        _exitAdLayoutBinding = ExitNativeAdLayoutBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _exitAdLayoutBinding = null
    }

    override fun onStart() {
        super.onStart()

        ((view?.parent ?: return) as? View)?.also {
            val layoutParams = it.layoutParams

            // Room for the controls plus the media scaled to the screen width
            var height = SizeUtils.dp2px(155F)
            // With a 1080 px wide screen and ratio 1.5, the media adds 720 px. The ratio stays 1
            // when no ad was ready at creation, which gives screen-width media, and a ratio of 0
            // adds nothing.
            height += if (ratio > 0) (ScreenUtils.getScreenWidth() / ratio).toInt()
            else 0

            layoutParams.height = height
            it.layoutParams = layoutParams
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnExit.setOnClickListener {
            requireActivity().finish()
        }

        val ad = when {
            searchAd.isValid() && !searchAd.rendered -> {
                searchAd.maxAd
            }

            exitAd.isValid() && !exitAd.rendered -> {
                exitAd.maxAd
            }

            else -> null
        }
        if (ad == null) {
            // The observer is tied to the view lifecycle, so it stops with onDestroyView, when the
            // bindings that inflateAd reads become null.
            exitAd.mutableState.observe(viewLifecycleOwner) { state ->
                when (state) {
                    is AdShowing, is AdHidden -> {
                        inflateAd()
                    }

                    else -> {}
                }
            }
            exitAd.changeState(AdForceLoad.INSTANCE)
        } else {
            // An ad without a native media ratio gives 0, so onStart adds no media height.
            ratio = ad.nativeAd?.mediaContentAspectRatio ?: 0F
            inflateAd()
        }
    }
}
