/*
 * Builds the search entry screen, where tapping the hint container or any suggestion chip opens
 * the search-detail destination. On view creation each string in AppConstants.suggestions is
 * inflated into a Chip and appended to the chip group in iteration order. A chip passes its own
 * text as the suggestion, while the hint passes null.
 */
package com.galrorel.app.videodownloader.ui.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import by.kirich1409.viewbindingdelegate.viewBinding
import com.blankj.utilcode.util.SizeUtils
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.databinding.FragmentSearchBinding
import com.galrorel.app.videodownloader.util.AppConstants
import com.galrorel.app.videodownloader.util.go
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SearchFragment : Hilt_SearchFragment() {

    private val binding: FragmentSearchBinding by viewBinding(FragmentSearchBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null suggestion opens the detail screen with no preset query.
        binding.searchHintContainer.setOnClickListener { goToDetail(null) }

        AppConstants.suggestions.addChip()

    }

    //<editor-fold desc="logic">
    // Even positions use the normal chip layout, odd positions the big one.
    private inline fun Iterable<String>.addChip() {

        // Layouts alternate by position: indices 0 and 2 get the normal chip, and index 1 gets the
        // big one.
        forEachIndexed { index, suggest ->

            val layoutRes = if (index % 2 == 0) R.layout.tube_chip_normal else R.layout.tube_chip_big

            // Inflating with a null parent drops the XML root's layout params, so they are set
            // explicitly below. The cast throws if a layout's root is not a Chip.
            val chip =
                layoutInflater.inflate(layoutRes, null)
                    .let { it as com.google.android.material.chip.Chip }
                    .apply {
                        text = suggest
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(33f))
                        // The text is read when the chip is clicked, not captured at creation.
                        setOnClickListener { goToDetail(suggest = text.toString()) }
                    }

            binding.searchChipGroup.addView(chip)
        }
    }
    //</editor-fold>

    fun goToDetail(suggest: String?) = go(SearchFragmentDirections.actionSearchToSearchDetail(suggest))

}
