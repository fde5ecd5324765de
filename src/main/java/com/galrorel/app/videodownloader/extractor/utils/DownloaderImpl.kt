/*
 * Adapts an OkHttp client to the extractor's Downloader. Requests go through the client, and a
 * static instance keeps the DownloaderImpl that init built last.
 */
package com.galrorel.app.videodownloader.extractor.utils

import okhttp3.OkHttpClient
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response

class DownloaderImpl private constructor(private val client: OkHttpClient) : Downloader() {

    /**
     * Sends a GET to the request's URL and wraps the whole body text; use closes the OkHttp
     * response.
     */
    override fun execute(request: Request): Response =
        client.newCall(okhttp3.Request.Builder().url(request.url).build()).execute().use {
            Response(it.body!!.string())
        }

    fun getContentLength(url: String): Long =
        client.newCall(okhttp3.Request.Builder().url(url).head().build()).execute().use {
            // Throws when the HEAD response lacks Content-Length or it is not a number.
            it.header("Content-Length")!!.toLong()
        }

    companion object {
        /**
         * Null until init runs; each init call replaces it.
         */
        var instance: DownloaderImpl? = null

        /**
         * A null client makes a default OkHttpClient.
         */
        fun init(client: OkHttpClient?): DownloaderImpl =
            DownloaderImpl(client ?: OkHttpClient()).also { instance = it }
    }
}
