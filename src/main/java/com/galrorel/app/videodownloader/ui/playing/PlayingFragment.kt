/*
 * Full player screen bound to the shared TubePlayer's ExoPlayer. Player events refresh the button
 * labels, and the current media supplies the title and artist. The buttons call TubePlayer, change
 * the player's modes directly, or open the quality and queue sheets on the activity's host. The
 * listener added in onViewCreated is removed in onDestroyView, where the view is also detached
 * from the player. The progress view updates only while the fragment is resumed.
 */
package com.galrorel.app.videodownloader.ui.playing

import android.os.Bundle
import android.view.View

import by.kirich1409.viewbindingdelegate.viewBinding

import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.google.android.exoplayer2.Player
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.databinding.FragmentPlayingBinding
import com.galrorel.app.videodownloader.player.TubePlayer
import com.galrorel.app.videodownloader.ui.quality.QualityFragmentArgs
import com.galrorel.app.videodownloader.util.goByActivity

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PlayingFragment : Hilt_PlayingFragment(), Player.Listener {

    @Inject lateinit var tubePlayer: TubePlayer

    private val binding by viewBinding(FragmentPlayingBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val player = tubePlayer.exoPlayer
        binding.playerView.player = player
        tubePlayer.addListener(this)
        // Called once up front, because onEvents fires only when something changes.
        updateControls()

        // Observed with the view lifecycle, so updates stop once the view is gone.
        tubePlayer._currentMedia.observe(viewLifecycleOwner) {
            binding.tvTitle.text = it.videoAndLink.video.title
            binding.tvArtist.text = it.videoAndLink.video.artist
        }

        binding.btnPlayPause.setOnClickListener { tubePlayer.playPause() }
        binding.btnNext.setOnClickListener { tubePlayer.next() }
        binding.btnPrevious.setOnClickListener { tubePlayer.previous() }
        // Repeat cycles off -> one -> all; both modes are kept for the next start of the player.
        binding.btnRepeat.setOnClickListener {
            // Uses ExoPlayer's values 0, 1 and 2; from 2, (2 + 1) % 3 gives 0.
            player.repeatMode = (player.repeatMode + 1) % 3
            // The key is a string literal, and anything reading the mode back must use the same
            // one.
            CacheDiskStaticUtils.put("key_repeat", player.repeatMode)
        }
        binding.btnShuffle.setOnClickListener {
            player.shuffleModeEnabled = !player.shuffleModeEnabled
            CacheDiskStaticUtils.put("key_shuffle", player.shuffleModeEnabled)
        }
        binding.btnQuality.setOnClickListener {
            // The current item's quality is passed as playQuality under the "play" action.
            val media = tubePlayer.media
            // Goes through the activity's main host rather than the host this fragment sits in.
            goByActivity(R.id.action_global_to_quality,
                QualityFragmentArgs(media.videoAndLink.video, "play", media.quality).toBundle())
        }
        binding.btnQueue.setOnClickListener { goByActivity(R.id.action_global_to_queue) }
    }

    override fun onResume() {
        super.onResume()
        // Position updates run only between onResume and onPause.
        binding.progressView.keepUpdatingPosition = true
    }

    override fun onPause() {
        super.onPause()
        binding.progressView.keepUpdatingPosition = false
    }

    override fun onDestroyView() {
        // The listener is removed and the view detached before super, because the shared player
        // outlives this view.
        tubePlayer.removeListener(this)
        binding.playerView.player = null
        super.onDestroyView()
    }

    override fun onEvents(player: Player, events: Player.Events) = updateControls()

    private fun updateControls() {
        val player = tubePlayer.exoPlayer
        // playWhenReady stays true after playback ends; with STATE_ENDED the button shows play.
        val playing = player.playWhenReady && player.playbackState != Player.STATE_ENDED
        binding.btnPlayPause.setText(if (playing) R.string.player_pause else R.string.player_play)
        // repeatMode indexes the array directly, so it needs three entries in the order off, one,
        // all.
        binding.btnRepeat.text = resources.getStringArray(R.array.player_repeat)[player.repeatMode]
        binding.btnShuffle.setText(
            if (player.shuffleModeEnabled) R.string.player_shuffle_on else R.string.player_shuffle_off)
    }
}
