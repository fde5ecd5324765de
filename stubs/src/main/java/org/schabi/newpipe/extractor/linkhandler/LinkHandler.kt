// Stand-in for the NewPipe extractor's link handlers (not served): search URLs point at the stand-in site.
package org.schabi.newpipe.extractor.linkhandler

import java.net.URLEncoder

open class LinkHandler(val url: String)

class LinkHandlerFactory {
    fun fromUrl(url: String) = LinkHandler(url)
}

open class ListLinkHandler(
    originalUrl: String, url: String, id: String, contentFilters: List<String>, sortFilter: String
) : LinkHandler(url)

class SearchQueryHandler(handler: ListLinkHandler) : LinkHandler(handler.url)

class SearchQueryHandlerFactory {
    fun getUrl(query: String, contentFilter: List<String>) =
        System.getProperty("standin.site.url") + "/search?q=" + URLEncoder.encode(query, "UTF-8")
}
