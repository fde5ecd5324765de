// Stand-in for the NewPipe extractor's search (not served): pages through the stand-in site's results.
package org.schabi.newpipe.extractor.search

import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler
import org.schabi.newpipe.extractor.stream.StreamInfoItem

class InfoItemsPage(val itemsList: List<InfoItem>, val nextPage: Page?)

class SearchExtractor(private val queryHandler: SearchQueryHandler) {
    fun getPage(page: Page?): InfoItemsPage {
        // A null page means the query's first page here, whereas NewPipe's search extractors serve
        // the first page from getInitialPage.
        val rows = NewPipe.fetch(page?.url ?: queryHandler.url)
        return InfoItemsPage(rows["item"].orEmpty().map(::StreamInfoItem), rows["next"]?.first()?.let { Page(it[1]) })
    }
}

class SearchInfo(val relatedItems: List<InfoItem>, val nextPage: Page?) {
    companion object {
        fun getInfo(service: StreamingService, queryHandler: SearchQueryHandler) =
            service.getSearchExtractor(queryHandler).getPage(null).let { SearchInfo(it.itemsList, it.nextPage) }
    }
}
