/*
 * Lists TubePlayer's queue in a sheet; tapping an item starts it within that same queue. Every
 * change of the current media redraws the whole list.
 */
package com.galrorel.app.videodownloader.ui.queue

import android.os.Bundle
import android.view.View

import by.kirich1409.viewbindingdelegate.viewBinding

import com.galrorel.app.videodownloader.adapter.QueueAdapter
import com.galrorel.app.videodownloader.databinding.FragmentQueueBinding
import com.galrorel.app.videodownloader.player.TubePlayer

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class QueueFragment : Hilt_QueueFragment() {

    @Inject lateinit var queueAdapter: QueueAdapter

    @Inject lateinit var tubePlayer: TubePlayer

    private val binding by viewBinding(FragmentQueueBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.adapter = queueAdapter
        // The list is set once, from the queue as it stands when the view is created.
        queueAdapter.setList(tubePlayer.queue)
        queueAdapter.setOnItemClickListener { _, _, position ->
            tubePlayer.startPlay(queueAdapter.getItem(position), tubePlayer.queue, false)
        }
        // The whole list is redrawn because the observer does not say which rows changed.
        tubePlayer._currentMedia.observe(viewLifecycleOwner) { queueAdapter.notifyDataSetChanged() }
    }
}
