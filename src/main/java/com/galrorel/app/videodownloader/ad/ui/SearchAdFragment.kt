/*
 * Shows a native ad from the injected NativeAdProvider inside this fragment's root and shows or
 * hides the whole fragment according to the provider's observed state. onCreateView inflates both
 * the container layout and the ad layout. On each success, onViewCreated's observer wraps the ad
 * layout in a fresh MaxNativeAdView, lets the provider fill it, and swaps it into the container.
 * onDestroyView calls renew on the provider and drops both bindings.
 */
package com.galrorel.app.videodownloader.ad.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible

import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ad.AdDisabled
import com.galrorel.app.videodownloader.ad.AdLoadFailed
import com.galrorel.app.videodownloader.ad.AdLoadSuccess
import com.galrorel.app.videodownloader.ad.AdLoading
import com.galrorel.app.videodownloader.ad.unit.NativeAdProvider
import com.galrorel.app.videodownloader.databinding.FragmentSearchAdBinding
import com.galrorel.app.videodownloader.databinding.SearchNativeAdLayoutBinding

import javax.inject.Inject

class SearchAdFragment : Hilt_SearchAdFragment() {
    /**
     * Container binding whose root receives the built ad view; it is non-null only between
     * onCreateView and onDestroyView.
     */
    var _binding: FragmentSearchAdBinding? = null
    /**
     * Ad layout inflated once per view, so every success wraps this same root again.
     */
    var _searchAdBinding: SearchNativeAdLayoutBinding? = null

    @Inject
    lateinit var searchAd: NativeAdProvider

    fun createNativeAdView(): MaxNativeAdView {
        (_searchAdBinding!!.root.parent as? ViewGroup)?.removeAllViews()
        // Maps the ad layout's view ids to the title, body, icon, media and call-to-action slots.
        val binder = MaxNativeAdViewBinder.Builder(_searchAdBinding!!.root)
            .setTitleTextViewId(R.id.ad_headline)
            .setBodyTextViewId(R.id.ad_body)
            .setIconImageViewId(R.id.ad_app_icon)
            .setMediaContentViewGroupId(R.id.ad_media)
            .setCallToActionButtonId(R.id.ad_call_to_action)
            .build()
        return MaxNativeAdView(binder, requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchAdBinding.inflate(inflater, container, false)
        _searchAdBinding =
            SearchNativeAdLayoutBinding.inflate(inflater, container, false)
        return _binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        searchAd.renew()
        _binding = null
        _searchAdBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so callbacks stop once the view is destroyed and the
        // bindings are still set whenever one runs.
        searchAd.mutableState.observe(viewLifecycleOwner) {
            when (it) {
                AdLoading.INSTANCE -> this.view?.isVisible = true
                AdLoadSuccess.INSTANCE -> {
                    this.view?.isVisible = true
                    // Any exception while building, showing or attaching hides the fragment
                    // instead of propagating.
                    try {
                        val adView = createNativeAdView()
                        searchAd.show(adView)
                        // The container is cleared first, so it holds at most one ad view.
                        _binding!!.root.run {
                            removeAllViews()
                            addView(adView)
                        }
                    } catch (ignored: Exception) {
                        this.view?.isVisible = false
                    }
                }

                // States not listed here, such as a click, leave visibility as it is.
                AdLoadFailed.INSTANCE, AdDisabled.INSTANCE -> this.view?.isVisible = false
            }
        }
    }
}
