// Stand-in for the video site the extractor reads (unreachable here): a local HTTP server with a small catalogue.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.Executors

object StandInSite {
    private const val PAGE_SIZE = 4
    private val TYPES = mapOf("m4a" to "audio/mp4", "webm" to "audio/webm", "mp4" to "video/mp4", "png" to "image/png")

    private class Item(
        val id: String, val title: String, val uploader: String, val duration: Int,
        val type: String = "VIDEO_STREAM", val error: String? = null, val dubbed: Boolean = false
    ) {
        fun row() = "item\t$url/watch?v=$id\t$title\t$uploader\t$url/@${uploader.replace(" ", "")}" +
                "\t$url/media/thumb.png\t160\t$duration\t$type\n"
    }

    private val catalogue = listOf(
        Item("m1", "Relaxing Piano Music", "Calm Keys", 185),
        Item("m2", "Lofi Music to Study", "Lofi Room", 0, "LIVE_STREAM"),
        Item("m3", "Morning Jazz Music", "Jazz Corner", 242),
        Item("m4", "Guitar Music for Travel", "Road Tunes", 301),
        Item("m5", "Classical Music Mix", "Concert Hall", 1830),
        Item("m6", "Radio Music Live", "City Radio", 0, "AUDIO_LIVE_STREAM"),
        Item("m7", "Drum Music Lesson", "Beat School", 95, dubbed = true),
        Item("m8", "Blocked Music Video", "Label Records", 210, error = "This video is not available in your country"),
        Item("n1", "Nature Sounds: Forest Rain", "Quiet Earth", 600),
        Item("n2", "Ocean Waves at Night", "Quiet Earth", 3725),
        Item("c1", "Quick Pasta Cooking", "Home Kitchen", 420, dubbed = true),
        Item("t1", "Travel Guide: Mountain Villages", "Wander Far", 780)
    )

    private var url: String? = null

    @JvmStatic
    @Synchronized
    fun start(): String = url ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).let { server ->
        server.createContext("/") { it.use(::handle) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        "http://127.0.0.1:${server.address.port}".also { url = it; System.setProperty("standin.site.url", it) }
    }

    private fun handle(exchange: HttpExchange) {
        val params = exchange.requestURI.rawQuery.orEmpty().split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val query = params["q"].orEmpty()
        when (exchange.requestURI.path) {
            "/search" -> {
                val words = query.lowercase().split(' ').filter { it.isNotEmpty() }
                val found = catalogue.filter { item -> words.all { "${item.title} ${item.uploader}".lowercase().contains(it) } }
                val page = params["page"]?.toInt() ?: 0
                val next = if (found.size <= PAGE_SIZE * (page + 1)) ""
                else "next\t$url/search?q=${URLEncoder.encode(query, "UTF-8")}&page=${page + 1}"
                send(exchange, found.drop(PAGE_SIZE * page).take(PAGE_SIZE).joinToString("") { it.row() } + next)
            }
            "/watch" -> {
                val item = catalogue.find { it.id == params["v"] }
                send(exchange, when {
                    item == null -> "error\tThis video does not exist"
                    item.error != null -> "error\t${item.error}"
                    else -> item.row() + streams(item.dubbed)
                })
            }
            else -> media(exchange, exchange.requestURI.path.substringAfterLast('/'))
        }
    }

    // Dubbed videos carry one audio track per language; the others one track without a language.
    private fun streams(dubbed: Boolean): String {
        val audios = if (dubbed) listOf("a440" to "en\tORIGINAL", "a660" to "es\tDUBBED") else listOf("a440" to "\t")
        return audios.joinToString("") { (file, language) ->
            "audio\t$file.m4a\t$url/media/$file.m4a\tM4A\t16000\t$language\n" +
                    "audio\t$file.webm\t$url/media/$file.webm\tWEBMA_OPUS\t12000\t$language\n"
        } + listOf(144, 240, 360, 720, 1080).joinToString("") { "video\tv$it\t$url/media/v${it}p.mp4\tMPEG_4\t${it}p\ttrue\n" } +
                listOf(144, 360).joinToString("") { "video\tm$it\t$url/media/m${it}p.mp4\tMPEG_4\t${it}p\tfalse\n" }
    }

    private fun send(exchange: HttpExchange, text: String) {
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun media(exchange: HttpExchange, name: String) {
        val bytes = javaClass.getResourceAsStream("/standin/$name")?.use { it.readBytes() }
            ?: return exchange.sendResponseHeaders(404, -1)
        val range = exchange.requestHeaders.getFirst("Range")?.substringAfter("bytes=")?.split('-')
        val from = range?.get(0)?.toIntOrNull() ?: 0
        val to = range?.getOrNull(1)?.toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
        val headers = exchange.responseHeaders
        headers.add("Content-Type", TYPES[name.substringAfterLast('.')])
        headers.add("Accept-Ranges", "bytes")
        if (range != null) headers.add("Content-Range", "bytes $from-$to/${bytes.size}")
        val code = if (range != null) 206 else 200
        if (exchange.requestMethod == "HEAD") {
            headers.add("Content-Length", "${to - from + 1}")
            exchange.sendResponseHeaders(code, -1)
        } else {
            exchange.sendResponseHeaders(code, (to - from + 1).toLong())
            exchange.responseBody.write(bytes, from, to - from + 1)
        }
    }
}
