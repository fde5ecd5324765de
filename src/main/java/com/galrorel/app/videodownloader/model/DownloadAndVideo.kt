package com.galrorel.app.videodownloader.model

/**
 * A download row with its video; it stands for that video in lists that mix downloads and local videos.
 */
class DownloadAndVideo(val download: Download, val video: Video) : Video(
    video.id, video.title, video.artist, video.uploaderUrl, video.thumb, video.url, video.duration
)
