/*
 * Shows how far the injected TubePlayer has played on a linear progress indicator, refreshed every
 * 200 ms on the main thread while keepUpdatingPosition is true. The view listens to the player
 * only while it is attached to a window. Play and pause events restart or cancel the refresh, and
 * buffering or seek events force one refresh at once. updatePlayerPosition writes the position to
 * the indicator and then posts itself again, so a single Runnable drives the whole loop.
 */
package com.galrorel.app.videodownloader.ui.custom

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater

import com.google.android.exoplayer2.Player
import com.galrorel.app.videodownloader.databinding.TubePlayerProgressViewBinding
import com.galrorel.app.videodownloader.ext.runWithTryCatch
import com.galrorel.app.videodownloader.player.TubePlayer

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class TubePlayerProgressView(
    context: Context,
    attrs: AttributeSet?
) : Hilt_TubePlayerProgressView(context, attrs, 0), Player.Listener {

    val binding = TubePlayerProgressViewBinding.inflate(LayoutInflater.from(context), this, true)

    @Inject lateinit var tubePlayer: TubePlayer

    private val updateProgressHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance lets removeCallbacks cancel exactly the pending tick before a new
     * one is posted, so at most one tick is queued.
     */
    private val updateProgressAction = Runnable { updatePlayerPosition() }

    /**
     * Enabling cancels any pending tick and schedules the first one 200 ms later, whether or not
     * the player is playing; disabling only cancels the tick.
     */
    var keepUpdatingPosition: Boolean = false
        set(value) {
            field = value
            if (value) {
                updateProgressHandler.removeCallbacks(updateProgressAction)
                updateProgressHandler.postDelayed(updateProgressAction, 200L)
            } else {
                updateProgressHandler.removeCallbacks(updateProgressAction)
            }
        }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>?) {
        runWithTryCatch {
            super.dispatchRestoreInstanceState(container)
        }
    }

    /**
     * Registration here is paired with removal in onDetachedFromWindow, so a detached view gets no
     * player callbacks.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        tubePlayer.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        tubePlayer.removeListener(this)
        // A null token removes every queued message, so no tick runs after detach;
        // keepUpdatingPosition keeps its value.
        updateProgressHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Pausing stops the loop until some other event calls updatePlayerPosition; resuming restarts
     * it only when updates are enabled.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            if (keepUpdatingPosition) {
                updateProgressHandler.removeCallbacks(updateProgressAction)
                updateProgressHandler.postDelayed(updateProgressAction, 200L)
            }
        } else {
            updateProgressHandler.removeCallbacks(updateProgressAction)
        }
    }

    /**
     * Buffering is the only state handled; because updatePlayerPosition reschedules itself, this
     * can restart the loop even while paused.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                updatePlayerPosition()
            }
        }
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // Only seeks force a refresh; other discontinuity reasons wait for the next tick.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            updatePlayerPosition()
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        runWithTryCatch {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Position and duration are millisecond Longs narrowed to Int; for example, 65000 of 180000 ms
     * fills about 36% of the bar.
     */
    fun updatePlayerPosition() {
        if (!keepUpdatingPosition) return

        val currentPosition = tubePlayer.currentPosition
        val duration = tubePlayer.duration

        binding.playerLinearProgressIndicator.apply {
            setMax(duration.toInt())
            progress = currentPosition.toInt()
        }

        if (keepUpdatingPosition) {
            updateProgressHandler.removeCallbacks(updateProgressAction)
            updateProgressHandler.postDelayed(updateProgressAction, 200L)
        }
    }
}
