/*
 * Builds ExoPlayer sources and player items from the app's video, link and download models.
 * Offline is judged from URL prefixes: anything not starting with "http" counts as local.
 */
package com.galrorel.app.videodownloader.ext

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.galrorel.app.videodownloader.model.DownloadAndVideo
import com.galrorel.app.videodownloader.model.EmptyAudioStream
import com.galrorel.app.videodownloader.model.Link
import com.galrorel.app.videodownloader.model.PlayerItem
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.model.VideoAndLink

fun toMediaSource(mediaItem: MediaItem, factory: DefaultDataSource.Factory):
        ProgressiveMediaSource {
    // ExoPlayer checks whether to keep loading after every 1024 bytes read.
    return ProgressiveMediaSource.Factory(factory)
            .setContinueLoadingCheckIntervalBytes(1024)
            .createMediaSource(mediaItem)
}

/**
 * A link is offline only when its selected audio is empty and its 144p entry is non-empty and not
 * an http URL.
 */
val Link.isOffline: Boolean
    get() = selectedAudio.content.isEmpty() &&
            link_144p_na_default.isNotEmpty() &&
            !link_144p_na_default.isHttp()

val VideoAndLink.isOffline: Boolean
    get() = !video.url.isHttp() || link.isOffline

/**
 * The last argument is 0 for http URLs and 2 otherwise; downloaded items use 1.
 */
fun Video.toPlayerItem() = PlayerItem(VideoAndLink(this, Link.EMPTY), "144p",
        if (url.isHttp()) 0 else 2)

fun DownloadAndVideo.toPlayerItem() = PlayerItem(
        VideoAndLink(video, Link(video.id, EmptyAudioStream, "${download.file_uri}")),
        download.quality, 1)
