/*
 * Runs searches through SearchDetailViewModel and shows the results. A query comes from the
 * keyboard action or from the "suggest" argument. Every state carries the full accumulated list,
 * which replaces the adapter's data, so paging appends by calling searchMore. A tap plays the item
 * with the current results as the queue. A child click opens the quality sheet with the "download"
 * action.
 */
package com.galrorel.app.videodownloader.ui.search

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.blankj.utilcode.util.KeyboardUtils
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.adapter.SearchAdapter
import com.galrorel.app.videodownloader.databinding.FragmentSearchDetailBinding
import com.galrorel.app.videodownloader.ext.toPlayerItem
import com.galrorel.app.videodownloader.player.PlayerSharedViewModel
import com.galrorel.app.videodownloader.player.TubePlayer
import com.galrorel.app.videodownloader.ui.custom.TubeVerticalItemDecoration
import com.galrorel.app.videodownloader.ui.quality.QualityFragmentArgs
import com.galrorel.app.videodownloader.util.goByActivity
import javax.inject.Inject

class SearchDetailFragment : Hilt_SearchDetailFragment() {

    val binding by viewBinding(FragmentSearchDetailBinding::bind)
    private val viewModel: SearchDetailViewModel by viewModels()
    private val playerSharedViewModel: PlayerSharedViewModel by activityViewModels()

    @Inject
    lateinit var searchAdapter: SearchAdapter

    @Inject
    lateinit var tubePlayer: TubePlayer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(TubeVerticalItemDecoration())
            adapter = searchAdapter
        }
        // Fires when the list nears its end; the next state brings the old results plus the new
        // ones.
        searchAdapter.loadMoreModule.setOnLoadMoreListener { viewModel.searchMore() }
        searchAdapter.setOnItemClickListener { _, _, position ->
            tubePlayer.play(searchAdapter.getItem(position).toPlayerItem(), searchAdapter.data.map { it.toPlayerItem() })
            playerSharedViewModel.showPlayer()
        }
        searchAdapter.setOnItemChildClickListener { _, _, position ->
            goByActivity(R.id.action_global_to_quality, QualityFragmentArgs(searchAdapter.getItem(position), "download").toBundle())
        }
        // Any editor action runs the search and is consumed by returning true.
        binding.edtSearch.setOnEditorActionListener { textView, _, _ ->
            KeyboardUtils.hideSoftInput(textView)
            search(textView.text.toString())
            true
        }
        viewModel.state.observe(viewLifecycleOwner) {
            // Every state ends loading, whether it holds results or an error.
            binding.loading.isVisible = false
            searchAdapter.setList(it.videos)
            binding.tvMessage.isVisible = it.videos.isEmpty()
            // The text is set even while hidden, and is seen only when the list is empty.
            binding.tvMessage.text = it.error ?: getString(R.string.search_no_result)
            // A failure lets the user retry loading more; end stops further load-more calls.
            if (it.error != null) searchAdapter.loadMoreModule.loadMoreFail()
            else if (it.end) searchAdapter.loadMoreModule.loadMoreEnd()
        }
        // A null suggestion leaves the box empty for the user to type.
        val suggest = arguments?.getString("suggest")
        // A null state means no search has run, so a ViewModel that survives view recreation does
        // not repeat the suggested search.
        if (suggest != null && viewModel.state.value == null) {
            binding.edtSearch.setText(suggest)
            search(suggest)
        }
    }

    /**
     * Overrides the base fragment's hook and scrolls smoothly to the first result.
     */
    override fun scrollToTop() {
        binding.recyclerView.smoothScrollToPosition(0)
    }

    private fun search(query: String) {
        binding.loading.isVisible = true
        binding.tvMessage.isVisible = false
        // Old results are cleared before the request so they never mix with the new query.
        searchAdapter.setList(null)
        viewModel.search(query)
    }
}
