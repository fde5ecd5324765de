// Stand-in for the NewPipe extractor's downloader interface (not served): the app supplies the HTTP client.
package org.schabi.newpipe.extractor.downloader

abstract class Downloader {
    abstract fun execute(request: Request): Response
}

class Request(val url: String)

class Response(val responseBody: String)
