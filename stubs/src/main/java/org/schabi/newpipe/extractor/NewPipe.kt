// Stand-in for the NewPipe extractor (not served): reads the stand-in site through the app's Downloader.
package org.schabi.newpipe.extractor

import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.linkhandler.LinkHandler
import org.schabi.newpipe.extractor.linkhandler.LinkHandlerFactory
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandlerFactory
import org.schabi.newpipe.extractor.search.SearchExtractor
import org.schabi.newpipe.extractor.stream.StreamExtractor

object NewPipe {
    lateinit var downloader: Downloader

    fun init(downloader: Downloader) {
        this.downloader = downloader
    }

    /**
     * Takes no service id and builds a new service on each call, unlike NewPipe, whose getService
     * looks up one of its registered services by id.
     */
    fun getService() = StreamingService()

    // The site answers in tab-separated rows whose first field names the kind of row.
    fun fetch(url: String) =
        downloader.execute(Request(url)).responseBody.lines().map { it.split('\t') }.groupBy { it[0] }
}

class StreamingService {
    val streamLHFactory = LinkHandlerFactory()
    val searchQHFactory = SearchQueryHandlerFactory()

    fun getStreamExtractor(linkHandler: LinkHandler) = StreamExtractor(linkHandler)

    fun getSearchExtractor(queryHandler: SearchQueryHandler) = SearchExtractor(queryHandler)
}

open class InfoItem(val url: String, val name: String)

class Image(val url: String, val width: Int)

class Page(val url: String) {
    companion object {
        fun isValid(page: Page?) = page != null && page.url.isNotEmpty()
    }
}

enum class MediaFormat { M4A, WEBMA_OPUS, MPEG_4, WEBM }
