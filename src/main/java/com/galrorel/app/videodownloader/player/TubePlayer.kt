/*
 * Plays one PlayerItem at a time on a shared ExoPlayer and keeps its own queue of items. startPlay
 * records the item and the queue, stops the player and, on the main thread, builds a media source
 * before preparing and playing it; for remote items it asks the extractor on the IO dispatcher.
 * Skip buttons, the end of an item and repeat-all transitions all return through startPlay with
 * another queue index, so ExoPlayer holds one source at a time. A media session connector routes
 * the session's skip commands to the same methods.
 */
package com.galrorel.app.videodownloader.player

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.ToastUtils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ext.toMediaSource
import com.galrorel.app.videodownloader.extractor.TubeExtractor
import com.galrorel.app.videodownloader.model.PlayerItem
import com.galrorel.app.videodownloader.model.Video

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TubePlayer(
    val exoPlayer: ExoPlayer,
    private val dataSourceFactory: DefaultDataSource.Factory,
    private val tubeExtractor: TubeExtractor,
    mediaSession: MediaSessionCompat
) : Player.Listener {

    /**
     * Posted before the source loads, so observers see the new item even when its extraction later
     * fails.
     */
    val _currentMedia = MutableLiveData<PlayerItem>()

    /**
     * Replaced whole by each startPlay; skip and end-of-item logic find the current item in it by
     * id.
     */
    var queue: List<PlayerItem> = emptyList()
        private set

    /**
     * The item last passed to startPlay, whether or not its source loaded.
     */
    var media: PlayerItem = PlayerItem.EMPTY
        private set

    val isPlaying: Boolean get() = exoPlayer.isPlaying
    val currentPosition: Long get() = exoPlayer.currentPosition
    val duration: Long get() = exoPlayer.duration

    private val scope = MainScope()
    /**
     * The pending source load. startPlay cancels it, so a slow extraction for an earlier item
     * cannot set its source over a newer one.
     */
    private var loadJob: Job? = null

    /**
     * Listening on the player drives the auto-advance in the two callbacks below; the connector
     * mirrors player state into the session.
     */
    init {
        exoPlayer.addListener(this)
        MediaSessionConnector(mediaSession).apply {
            setPlayer(exoPlayer)
            setQueueNavigator(object : TimelineQueueNavigator(mediaSession) {
                // The player only ever holds the current item, so every window is described from
                // media.
                override fun getMediaDescription(player: Player, windowIndex: Int) =
                    MediaDescriptionCompat.Builder().setTitle(media.videoAndLink.video.title)
                        .setSubtitle(media.videoAndLink.video.artist).build()

                override fun getSupportedQueueNavigatorActions(player: Player) =
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS

                // Session skip commands move through this class's queue, not the ExoPlayer
                // timeline.
                override fun onSkipToNext(player: Player) = next()

                override fun onSkipToPrevious(player: Player) = previous()
            })
        }
    }

    fun play(item: PlayerItem, queue: List<PlayerItem>) = startPlay(item, queue, false)

    /**
     * keepPosition reuses the playhead. For example, reloading an item at 42 s starts the new
     * source at 42000 ms; play passes false, so playback starts at 0.
     */
    fun startPlay(item: PlayerItem, queue: List<PlayerItem>, keepPosition: Boolean) {
        // Read before the player is stopped and its source is replaced.
        val position = if (keepPosition) exoPlayer.currentPosition else 0L
        this.queue = queue
        media = item
        _currentMedia.postValue(item)
        exoPlayer.stop()
        loadJob?.cancel()
        loadJob = scope.launch {
            // A null source shows a short error toast and leaves the player stopped, while media
            // and queue already point to the new item.
            val source = mediaSource(item) ?: return@launch ToastUtils.showShort(R.string.something_wrong)
            exoPlayer.setMediaSource(source, position)
            exoPlayer.prepare()
            exoPlayer.play()
        }
    }

    fun pause() = exoPlayer.pause()

    // An ended item plays again from its start.
    fun playPause() {
        // Toggles play and pause, so playing becomes paused and paused becomes playing; an ended
        // item always resumes.
        val ended = exoPlayer.playbackState == Player.STATE_ENDED
        if (ended) exoPlayer.seekTo(0)
        exoPlayer.playWhenReady = ended || !exoPlayer.playWhenReady
    }

    fun next() = skip(1)

    fun previous() = skip(-1)

    fun addListener(listener: Player.Listener) = exoPlayer.addListener(listener)

    fun removeListener(listener: Player.Listener) = exoPlayer.removeListener(listener)

    /**
     * An empty queue does nothing. Without shuffle the index wraps: with 3 items, index 2 plus 1
     * gives (2+1+3)%3 = 0, and index 0 minus 1 gives 2. If media is not in the queue, indexOfFirst
     * is -1, so next plays index 0 and previous plays index 1.
     */
    private fun skip(step: Int) {
        if (queue.isEmpty()) return
        // Shuffle picks any index, the current one included.
        val index = if (exoPlayer.shuffleModeEnabled) queue.indices.random()
        else (queue.indexOfFirst { it.id == media.id } + step + queue.size) % queue.size
        startPlay(queue[index], queue, false)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Advances at the end of an item unless shuffle is off and the current item is the last;
        // then playback stays ended.
        if (playbackState == Player.STATE_ENDED &&
            (exoPlayer.shuffleModeEnabled || queue.indexOfFirst { it.id == media.id } < queue.lastIndex)) next()
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // With one item loaded, repeat-all makes ExoPlayer loop it; this turns that loop into a
        // move to the next queue item. Repeat-one keeps looping the same item.
        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT &&
            exoPlayer.repeatMode == Player.REPEAT_MODE_ALL) next()
    }

    private suspend fun mediaSource(item: PlayerItem): MediaSource? {
        val video = item.videoAndLink.video
        // Downloaded and local items play their stored URI, or video.url when it is empty, without
        // the extractor.
        if (item.type != 0) return source(video, item.videoAndLink.link.link_144p_na_default.ifEmpty { video.url })
        val link = withContext(Dispatchers.IO) {
            // Any exception or a null result from extraction leads to a null source.
            runCatching { tubeExtractor.extractLink(item.id, video.url) }.getOrNull()
        }?.link ?: return null
        val videoOnly = link.naLinkDetail.firstOrNull { it.quality == item.quality }?.link
        val withAudio = link.getWithAudioLinkFromQuality(item.quality)
        // A with-audio stream plays alone only when the quality has no video-only URL. Otherwise
        // the video-only stream, or the 144p default when none matches (a null quality, say),
        // merges with selectedAudio. For example, "720p" with link_720p_na set merges that URL
        // with the selected audio.
        return if (videoOnly == null && withAudio != null) source(video, withAudio)
        else MergingMediaSource(source(video, videoOnly ?: link.link_144p_na_default),
            source(video, link.selectedAudio.content))
    }

    /**
     * Title and artist set here are what the notification's description adapter shows.
     */
    private fun source(video: Video, uri: String) = toMediaSource(MediaItem.Builder().setUri(uri)
        .setMediaMetadata(MediaMetadata.Builder().setTitle(video.title).setArtist(video.artist).build())
        .build(), dataSourceFactory)
}
