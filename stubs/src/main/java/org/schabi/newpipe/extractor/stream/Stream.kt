// Stand-in for the NewPipe extractor's stream classes (not served): built from the stand-in site's rows.
package org.schabi.newpipe.extractor.stream

import java.io.Serializable
import java.util.Locale
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.exceptions.ExtractionException
import org.schabi.newpipe.extractor.linkhandler.LinkHandler

enum class StreamType { VIDEO_STREAM, LIVE_STREAM, AUDIO_LIVE_STREAM }

enum class AudioTrackType { ORIGINAL, DUBBED }

open class AudioStream(
    val id: String, val content: String, val format: MediaFormat?, val averageBitrate: Int,
    val audioLocale: Locale?, val audioTrackType: AudioTrackType?
) : Serializable

class VideoStream(
    val id: String, val content: String, val format: MediaFormat, val resolution: String, val isVideoOnly: Boolean
) : Serializable

// Row: item, url, name, uploader, uploader url, thumbnail url, thumbnail width, duration (s), stream type.
class StreamInfoItem(row: List<String>) : InfoItem(row[1], row[2]) {
    val uploaderName = row[3]
    val uploaderUrl = row[4]
    val thumbnails = listOf(Image(row[5], row[6].toInt()))
    val duration = row[7].toLong()
    val streamType = StreamType.valueOf(row[8])
}

class StreamExtractor(private val linkHandler: LinkHandler) {
    var errorMessage: String? = null
    var rows = mapOf<String, List<List<String>>>()

    /**
     * Downloads again on every call, unlike NewPipe's Extractor.fetchPage, which downloads only on
     * the first call.
     */
    fun fetchPage() {
        rows = NewPipe.fetch(linkHandler.url)
        errorMessage = rows["error"]?.first()?.get(1)
    }
}

class StreamInfo(private val item: StreamInfoItem) {
    val name = item.name
    val streamType = item.streamType
    val duration = item.duration
    var uploaderName = ""
    var uploaderUrl = ""
    var thumbnails = listOf<Image>()
    var audioStreams = listOf<AudioStream>()
    var videoStreams = listOf<VideoStream>()
    var videoOnlyStreams = listOf<VideoStream>()

    companion object {
        fun extractImportantData(extractor: StreamExtractor) = StreamInfo(
            StreamInfoItem(extractor.rows["item"]?.first() ?: throw ExtractionException("No stream info"))
        )

        // Rows: audio, id, url, format, bitrate, language tag, track type; video, id, url, format, resolution, video only.
        fun extractStreams(info: StreamInfo, extractor: StreamExtractor) {
            info.audioStreams = extractor.rows["audio"].orEmpty().map {
                AudioStream(it[1], it[2], MediaFormat.valueOf(it[3]), it[4].toInt(),
                    it[5].ifEmpty { null }?.let(Locale::forLanguageTag), it[6].ifEmpty { null }?.let(AudioTrackType::valueOf))
            }
            val videos = extractor.rows["video"].orEmpty().map {
                VideoStream(it[1], it[2], MediaFormat.valueOf(it[3]), it[4], it[5].toBoolean())
            }
            info.videoStreams = videos.filterNot { it.isVideoOnly }
            info.videoOnlyStreams = videos.filter { it.isVideoOnly }
        }

        // Copies the fields from the item row and cannot fail, unlike NewPipe, where each optional
        // getter may throw and the failure is recorded as an error.
        fun extractOptionalData(info: StreamInfo, extractor: StreamExtractor) {
            info.uploaderName = info.item.uploaderName
            info.uploaderUrl = info.item.uploaderUrl
            info.thumbnails = info.item.thumbnails
        }
    }
}
