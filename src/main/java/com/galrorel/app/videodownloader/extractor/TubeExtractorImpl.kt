/*
 * Turns a video URL into its metadata plus downloadable stream URLs, and runs paged searches, all
 * through the service returned by NewPipe.getService(). extractLink first looks up a disk-cached
 * VideoAndLink keyed by videoId. On a miss it fetches the page, builds a StreamInfo, picks audio
 * tracks and per-resolution muxed and video-only streams into a Link, and caches the result for
 * 3600 seconds. On a hit with localized tracks it re-picks audio using the language stored under
 * KEY_SELECTED_AUDIO. search stores the query and next page in fields that searchMore reads, so
 * search must run first for searchMore to continue the same results.
 */
package com.galrorel.app.videodownloader.extractor

import android.content.Context

import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.galrorel.app.videodownloader.model.Link
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.model.VideoAndLink

import java.io.IOException

import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.exceptions.ContentNotAvailableException
import org.schabi.newpipe.extractor.exceptions.ExtractionException
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler
import org.schabi.newpipe.extractor.stream.AudioTrackType
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.stream.StreamType
import org.schabi.newpipe.extractor.utils.Utils

/**
 * One instance holds the pagination state for one search at a time. A new search call overwrites
 * the state of the previous one.
 */
class TubeExtractorImpl(@JvmField val appContext: Context) : TubeExtractor {

    /**
     * Continuation token from the latest search or searchMore. searchMore fetches nothing while
     * Page.isValid rejects it.
     */
    @JvmField
    var nextPage: Page? = null

    /**
     * Query of the latest search call. searchMore rebuilds its search handler from this value.
     */
    @JvmField
    var currentQuery = ""

    /**
     * Returns null for live streams and for videos lacking a usable audio track or an mp4 144p
     * video-only stream. A null result is not cached, so the next call fetches the page again.
     */
    @Throws(IOException::class, ExtractionException::class)
    override fun extractLink(
        videoId: String,
        url: String
    ): VideoAndLink? {
        // A cached value that is not a VideoAndLink yields null through the safe cast, so it is
        // treated like a miss. An entry whose link id is blank also triggers a fresh extraction.
        val videoAndLink =
            CacheDiskStaticUtils.getSerializable(videoId) as? VideoAndLink
        val audioWebmMediaFormat = MediaFormat.WEBMA_OPUS
        val audioM4aMediaFormat = MediaFormat.M4A
        if (videoAndLink == null || videoAndLink.link.id.isBlank()) {
            val streamingService = NewPipe.getService()
            val ytStreamExtractor =
                streamingService.getStreamExtractor(streamingService.streamLHFactory.fromUrl(url))
            // The page must be fetched before the StreamInfo extract calls below read from the
            // extractor.
            ytStreamExtractor.fetchPage()
            // The important data is extracted first, and the streams and optional data are then
            // added to that same StreamInfo inside apply.
            val streamInfo = try {
                StreamInfo.extractImportantData(ytStreamExtractor).apply {
                    StreamInfo.extractStreams(this, ytStreamExtractor)
                    StreamInfo.extractOptionalData(this, ytStreamExtractor)
                }
            } catch (e: ExtractionException) {
                // When the extractor reports its own error message, the failure is rethrown as
                // ContentNotAvailableException carrying that message. Otherwise the original
                // exception propagates unchanged.
                val errorMsg: String? = ytStreamExtractor.errorMessage
                if (Utils.isNullOrEmpty(errorMsg)) {
                    throw e
                }
                throw ContentNotAvailableException(errorMsg, e)
            }
            val cTitle = streamInfo.name
            val cUploadName = streamInfo.uploaderName
            val cUploadUrl = streamInfo.uploaderUrl
            // Picks the widest thumbnail, or an empty string when there are none.
            val cThumbUrl = streamInfo.thumbnails.maxByOrNull { it.width }?.url ?: ""
            // Converts the duration from seconds to milliseconds, for example 212 becomes 212000.
            val cDuration = streamInfo.duration * 1000
            val video = Video(
                videoId,
                cTitle,
                cUploadName,
                cUploadUrl,
                cThumbUrl,
                url,
                cDuration
            )
            var link: Link? = null
            val mp4MediaFormat = MediaFormat.MPEG_4
            val webmMediaFormat = MediaFormat.WEBM
            if (streamInfo.streamType == StreamType.LIVE_STREAM || streamInfo.streamType == StreamType.AUDIO_LIVE_STREAM) {
                // live streams have no downloadable link
            } else {
                // Separate audio and video-only streams are both required. Without them, link
                // stays null and nothing is returned or cached.
                if (streamInfo.audioStreams.size > 0
                    && streamInfo.videoOnlyStreams.size > 0) {
                    // Sorting by bitrate in descending order before firstOrNull yields the
                    // highest-bitrate m4a track that has no locale.
                    val m4aAudio = streamInfo.audioStreams.filter { audio ->
                        audio.audioLocale == null
                    }.sortedByDescending { it.averageBitrate }.firstOrNull { audio ->
                        audio.format == audioM4aMediaFormat
                    }
                    // Picks the best localized m4a track whose display language equals the stored
                    // KEY_SELECTED_AUDIO value. It is var so the fallback below can replace it.
                    var selectedM4aAudio = streamInfo.audioStreams.filter { audio ->
                        audio.audioLocale != null && audio.format == audioM4aMediaFormat
                    }.sortedByDescending { it.averageBitrate }.firstOrNull { audio ->
                        audio.audioLocale?.displayLanguage == CacheDiskStaticUtils.getString(
                            "KEY_SELECTED_AUDIO", ""
                        )
                    }
                    // The highest-bitrate localized m4a track marked ORIGINAL, used as the
                    // fallback language.
                    val originalM4aAudio = streamInfo.audioStreams.filter { audio ->
                        audio.audioLocale != null && audio.format == audioM4aMediaFormat
                    }.sortedByDescending { it.averageBitrate }.firstOrNull { audio ->
                        audio.audioTrackType == AudioTrackType.ORIGINAL
                    }
                    // no track in the remembered language: fall back to the original track and remember it
                    if (selectedM4aAudio == null && originalM4aAudio != null) {
                        // Storing the original track's language makes later calls, including the
                        // cache-hit branch, pick tracks in that same language.
                        CacheDiskStaticUtils.put(
                            "KEY_SELECTED_AUDIO", originalM4aAudio.audioLocale?.displayLanguage
                        )
                        selectedM4aAudio = originalM4aAudio
                    }
                    // Without a 144p video-only stream in mp4MediaFormat, no link is produced even
                    // when audio exists.
                    val video144p = streamInfo.videoOnlyStreams.firstOrNull {
                        it.format == mp4MediaFormat && it.resolution == "144p"
                    }?.content
                    // Because of this condition, the selectedM4aAudio!! below can only be reached
                    // when m4aAudio is null and selectedM4aAudio is set.
                    if ((m4aAudio != null || selectedM4aAudio != null) && !video144p.isNullOrEmpty()) {
                        val webmAudio = streamInfo.audioStreams.filter { audio ->
                            audio.audioLocale == null
                        }.sortedByDescending { it.averageBitrate }.firstOrNull { audio ->
                            audio.format == audioWebmMediaFormat
                        }
                        // The webm choice follows the same order as m4a: the stored language
                        // first, then the ORIGINAL track. It may still be null.
                        val selectedWebmAudio = streamInfo.audioStreams.filter { audio ->
                            audio.audioLocale != null && audio.format == audioWebmMediaFormat
                        }.sortedByDescending { it.averageBitrate }.firstOrNull { audio ->
                            audio.audioLocale?.displayLanguage == CacheDiskStaticUtils.getString(
                                "KEY_SELECTED_AUDIO", ""
                            )
                        } ?: streamInfo.audioStreams.filter { audio ->
                            audio.audioLocale != null && audio.format == audioWebmMediaFormat
                        }.sortedByDescending { it.averageBitrate }.firstOrNull { audio ->
                            audio.audioTrackType == AudioTrackType.ORIGINAL
                        }
                        // Tracks without a locale take precedence over the language choice for
                        // both m4a and webm. Muxed streams match on resolution alone. Video-only
                        // streams also match on format, and 1440p and 2160p are taken only in
                        // webmMediaFormat.
                        link = Link(
                            videoId,
                            m4aAudio ?: selectedM4aAudio!!,
                            streamInfo.audioStreams,
                            webmAudio ?: selectedWebmAudio,
                            streamInfo.videoStreams.firstOrNull { it.resolution == "144p" }?.content,
                            streamInfo.videoStreams.firstOrNull { it.resolution == "240p" }?.content,
                            streamInfo.videoStreams.firstOrNull { it.resolution == "360p" }?.content,
                            streamInfo.videoStreams.firstOrNull { it.resolution == "480p" }?.content,
                            streamInfo.videoStreams.firstOrNull { it.resolution == "720p" }?.content,
                            streamInfo.videoStreams.firstOrNull { it.resolution == "1080p" }?.content,
                            video144p,
                            streamInfo.videoOnlyStreams.firstOrNull {
                                it.format == mp4MediaFormat && it.resolution == "240p"
                            }?.content,
                            streamInfo.videoOnlyStreams.firstOrNull {
                                it.format == mp4MediaFormat && it.resolution == "360p"
                            }?.content,
                            streamInfo.videoOnlyStreams.firstOrNull {
                                it.format == mp4MediaFormat && it.resolution == "480p"
                            }?.content,
                            streamInfo.videoOnlyStreams.firstOrNull {
                                it.format == mp4MediaFormat && it.resolution == "720p"
                            }?.content,
                            streamInfo.videoOnlyStreams.firstOrNull {
                                it.format == mp4MediaFormat && it.resolution == "1080p"
                            }?.content,
                            streamInfo.videoOnlyStreams.firstOrNull {
                                it.format == webmMediaFormat && it.resolution == "1440p"
                            }?.content,
                            streamInfo.videoOnlyStreams.firstOrNull {
                                it.format == webmMediaFormat && it.resolution == "2160p"
                            }?.content
                        )
                    }

                }
            }

            // Pairs the link with the video metadata. Stays null when no link was built.
            val newLink = link?.let {
                VideoAndLink(
                    video, it
                )
            }
            if (newLink != null) {
                // The pair is cached for 3600 seconds, so extractions within that window are
                // served from disk.
                CacheDiskUtils.getInstance().put(videoId, newLink, 3600)
            }
            return newLink
        } else {

            // Audio is re-picked only when some stored track has a locale. A cached entry without
            // localized tracks is returned unchanged.
            if (videoAndLink.link.audios.any { it.audioLocale != null }) {
                val localizedM4aAudios = videoAndLink.link.audios.filter { audio ->
                    audio.audioLocale != null && audio.format == audioM4aMediaFormat
                }.sortedByDescending { it.averageBitrate }
                // find on the descending list returns the highest-bitrate m4a track in the stored
                // language. For example, if the stored language changed after caching, this
                // returns a track in the new language without any network access. When nothing
                // matches, the cached selection is kept.
                val selectedM4aAudio = localizedM4aAudios.find { audio ->
                    audio.audioLocale?.displayLanguage == CacheDiskStaticUtils.getString(
                        "KEY_SELECTED_AUDIO", ""
                    )
                } ?: videoAndLink.link.selectedAudio
                val localizedWebmAudios = videoAndLink.link.audios.filter { audio ->
                    audio.audioLocale != null && audio.format == audioWebmMediaFormat
                }.sortedByDescending { it.averageBitrate }
                // The same re-pick for webm. When no track matches the stored language, it keeps
                // the cached audioWebmFor4K.
                val selectedWebmAudio = localizedWebmAudios.find { audio ->
                    audio.audioLocale?.displayLanguage == CacheDiskStaticUtils.getString(
                        "KEY_SELECTED_AUDIO", ""
                    )
                } ?: videoAndLink.link.audioWebmFor4K
                // Returns a copy with the re-picked tracks. The cached entry is not rewritten, so
                // this selection is repeated on every hit.
                return VideoAndLink(
                    videoAndLink.video,
                    videoAndLink.link.copy(
                        selectedAudio = selectedM4aAudio, audioWebmFor4K = selectedWebmAudio
                    )
                )
            } else {
                return videoAndLink
            }
        }
    }

    /**
     * Starts a new search and replaces currentQuery and nextPage. The returned list can be shorter
     * than the page because non-stream and live items are dropped.
     */
    @Throws(IOException::class, ExtractionException::class)
    override fun search(query: String): ArrayList<Video> {
        currentQuery = query
        val streamingService = NewPipe.getService()
        val queryHandlerFactory = NewPipe.getService().searchQHFactory
        // Restricts the first page of results to the "videos" content filter.
        val contentFilter = listOf(
            "videos"
        )
        val searchUrl = queryHandlerFactory.getUrl(
            query, contentFilter
        )
        val urlHandler = ListLinkHandler(
            searchUrl, searchUrl, query, contentFilter, ""
        )
        val urlQueryHandler: SearchQueryHandler = SearchQueryHandler(urlHandler)
        // Runs the search and returns the first page together with its continuation token.
        val searchInfo = org.schabi.newpipe.extractor.search.SearchInfo.getInfo(
            streamingService, urlQueryHandler
        )
        val result: List<InfoItem> = searchInfo.relatedItems
        // Saved so that searchMore can request the page after this one.
        nextPage = searchInfo.nextPage

        val videos = ArrayList<Video>()
        // Keeps only stream items and drops both live-stream types, matching the live check in
        // extractLink.
        result.filterIsInstance<StreamInfoItem>().filter {
            it.streamType != StreamType.LIVE_STREAM && it.streamType != StreamType.AUDIO_LIVE_STREAM
        }.forEach { streamInfoItem ->
            videos.add(streamInfoItem.toVideo())
        }
        return videos
    }

    /**
     * Returns an empty list when there is no valid next page or the fetched page has no items.
     */
    @Throws(IOException::class, ExtractionException::class)
    override fun searchMore(): List<Video> {
        if (Page.isValid(nextPage)) {
            val streamingService = NewPipe.getService()
            val queryHandlerFactory = NewPipe.getService().searchQHFactory
            // The handler is rebuilt from currentQuery, and the page actually fetched is chosen by
            // nextPage.
            val contentFilter = listOf<String>()
            val searchUrl = queryHandlerFactory.getUrl(
                currentQuery, contentFilter
            )
            val urlHandler = ListLinkHandler(
                searchUrl, searchUrl, currentQuery, contentFilter, ""
            )
            val urlQueryHandler: SearchQueryHandler = SearchQueryHandler(urlHandler)
            val page = streamingService.getSearchExtractor(urlQueryHandler).getPage(nextPage)
            val result: List<InfoItem>? = page.itemsList
            // nextPage is updated before the emptiness check, so an empty page still advances or
            // ends pagination.
            nextPage = page.nextPage
            // isNullOrEmpty also covers a null itemsList, which makes the !! below reachable only
            // with a non-empty list.
            if (result.isNullOrEmpty().not()) {
                val videos = ArrayList<Video>()
                result!!.filterIsInstance<StreamInfoItem>().filter {
                    it.streamType != StreamType.LIVE_STREAM && it.streamType != StreamType.AUDIO_LIVE_STREAM
                }.forEach { streamInfoItem ->
                    videos.add(streamInfoItem.toVideo())
                }
                return videos
            } else return emptyList<Video>()
        } else return emptyList<Video>()

    }
}
