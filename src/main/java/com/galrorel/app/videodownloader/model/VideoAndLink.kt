/*
 * Pairs a video with its links; serializable, so it can be cached on disk and passed between
 * screens.
 */
package com.galrorel.app.videodownloader.model

import java.io.Serializable

data class VideoAndLink(val video: Video, val link: Link) : Serializable
