/*
 * Holds every stream URL resolved for one video, by quality and with or without audio, plus its
 * audio tracks. The two derived lists turn whichever fields are set into ordered LinkDetail rows,
 * which the player and downloader look up by quality label.
 */
package com.galrorel.app.videodownloader.model

import org.schabi.newpipe.extractor.stream.AudioStream
import java.io.Serializable

/**
 * _wa links carry video with audio in one stream; _na links are video only and play or download with selectedAudio,
 * except 1440p and 2160p (WebM), which download with audioWebmFor4K.
 */
data class Link(
    val id: String,
    val selectedAudio: AudioStream,
    val audios: List<AudioStream>,
    val audioWebmFor4K: AudioStream?,
    val link_144p_wa: String?,
    val link_240p_wa: String?,
    val link_360p_wa: String?,
    val link_480p_wa: String?,
    val link_720p_wa: String?,
    val link_1080p_wa: String?,
    val link_144p_na_default: String,
    val link_240p_na: String?,
    val link_360p_na: String?,
    val link_480p_na: String?,
    val link_720p_na: String?,
    val link_1080p_na: String?,
    val link_1440p_na: String?,
    val link_2160p_na: String?
) : Serializable {

    /**
     * Sets only the video-only 144p URL and one audio; the audio list is empty and every other
     * link is null.
     */
    constructor(id: String, audio: AudioStream, link144pNa: String) : this(
        id, audio, emptyList(), null, null, null, null, null, null, null,
        link144pNa, null, null, null, null, null, null, null
    )

    /**
     * Rebuilt on each read, lowest quality first, without size. For example, with only
     * link_360p_wa set it holds one entry, quality "360p".
     */
    val waLinkDetail: List<LinkDetail>
        get() = listOf(
            "144p" to link_144p_wa, "240p" to link_240p_wa, "360p" to link_360p_wa,
            "480p" to link_480p_wa, "720p" to link_720p_wa, "1080p" to link_1080p_wa
        ).toLinkDetails()

    val naLinkDetail: List<LinkDetail>
        get() = listOf(
            "144p" to link_144p_na_default, "240p" to link_240p_na, "360p" to link_360p_na,
            "480p" to link_480p_na, "720p" to link_720p_na, "1080p" to link_1080p_na,
            "1440p" to link_1440p_na, "2160p" to link_2160p_na
        ).toLinkDetails()

    /**
     * A null quality, or one with no with-audio URL, gives null.
     */
    fun getWithAudioLinkFromQuality(quality: String?): String? =
        waLinkDetail.firstOrNull { it.quality == quality }?.link

    /**
     * Null and empty URLs are both dropped, so the non-null 144p field is left out when empty.
     */
    private fun List<Pair<String, String?>>.toLinkDetails() =
        filter { !it.second.isNullOrEmpty() }.map { LinkDetail(it.second!!, it.first, null) }

    companion object {
        /**
         * Both derived lists of EMPTY are empty, because empty URLs are filtered.
         */
        val EMPTY = Link("", EmptyAudioStream, "")
    }
}
