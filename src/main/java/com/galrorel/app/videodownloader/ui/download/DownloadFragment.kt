/*
 * Lists download rows, with an in-house ad row first when one exists, and plays finished
 * downloads. Rows come from the activity-scoped DownloadViewModel. Tapping a finished row gives
 * the shared TubePlayer that item and a queue of all finished rows, then signals the player screen
 * through PlayerSharedViewModel.
 */
package com.galrorel.app.videodownloader.ui.download

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.galrorel.app.videodownloader.ad.unit.InHouseAd
import com.galrorel.app.videodownloader.adapter.DownloadAdapter
import com.galrorel.app.videodownloader.databinding.FragmentDownloadBinding
import com.galrorel.app.videodownloader.ext.toPlayerItem
import com.galrorel.app.videodownloader.model.DownloadAndVideo
import com.galrorel.app.videodownloader.player.PlayerSharedViewModel
import com.galrorel.app.videodownloader.player.TubePlayer
import com.galrorel.app.videodownloader.ui.custom.TubeVerticalItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hilt_DownloadFragment injects the three fields in onAttach, before onViewCreated uses them.
 */
@AndroidEntryPoint
class DownloadFragment : Hilt_DownloadFragment() {

    @Inject
    lateinit var downloadAdapter: DownloadAdapter

    @Inject
    lateinit var tubePlayer: TubePlayer

    @Inject
    lateinit var inHouseAd: InHouseAd

    /**
     * Bound to the view inflated from the layout named in Hilt_DownloadFragment.
     */
    val binding by viewBinding(FragmentDownloadBinding::bind)
    /**
     * Activity scope: the instance, with its download queue, outlives this fragment's view.
     */
    private val viewModel: DownloadViewModel by activityViewModels()
    private val playerSharedViewModel: PlayerSharedViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.addItemDecoration(TubeVerticalItemDecoration())
        binding.recyclerView.adapter = downloadAdapter
        // Only a finished download plays, with the finished ones as queue
        downloadAdapter.setOnItemClickListener { _, _, position ->
            val item = downloadAdapter.getItem(position) as? DownloadAndVideo ?: return@setOnItemClickListener
            // Status 3 is success; queued, running and failed rows ignore taps.
            if (item.download.status != 3) return@setOnItemClickListener
            // Finished rows in list order, so skipping in the player never lands on an unfinished
            // download.
            val finished = downloadAdapter.data.filterIsInstance<DownloadAndVideo>().filter { it.download.status == 3 }
            tubePlayer.play(item.toPlayerItem(), finished.map { it.toPlayerItem() })
            // Only signals; playback already started on the line above.
            playerSharedViewModel.showPlayer()
        }
        viewModel.downloads.observe(viewLifecycleOwner) {
            // Each emission rebuilds the whole list with the ad first; with no ad it holds just
            // the downloads. The ad row is not a DownloadAndVideo, so the cast above drops its
            // taps.
            downloadAdapter.setNewInstance((listOfNotNull<Any>(inHouseAd.item()) + it).toMutableList())
        }
    }

    override fun scrollToTop() {
        // Animates to the first row, which is the ad when present.
        binding.recyclerView.smoothScrollToPosition(0)
    }
}
