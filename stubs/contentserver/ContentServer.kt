/** Stand-in for the content server (not to be had): answers every ResourceApi call from catalogue.json beside it, on 127.0.0.1. */
package contentserver

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ContentServer(
    private val dir: File = File("stubs/contentserver"),
    catalogue: String = File(dir, "catalogue.json").readText(),
    port: Int = 0
) {
    private val data = Gson().fromJson(catalogue, JsonObject::class.java)
    private val resources = data.getAsJsonArray("resources").map { it.asJsonObject }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val page = query["page"]?.toIntOrNull() ?: 1
        when (path[0]) {
            "app-check" -> json(exchange, data["app"])
            "ads" -> json(exchange, data["ads"])
            "ad-rule" -> json(exchange, data["adRule"])
            "tabs" -> json(exchange, data["tabs"])
            "search" -> json(exchange, paged(page) { it["name"].asString.contains(query["q"].orEmpty(), ignoreCase = true) })
            "resources" -> json(exchange, JsonObject().apply {
                addProperty("currentPage", page)
                add("data", paged(page) { it["type"].asString == path.getOrNull(1) })
            })
            "files", "images" -> File(dir, path.joinToString("/")).takeIf { it.isFile }
                ?.let { send(exchange, 200, it.readBytes()) } ?: send(exchange, 404, ByteArray(0))
            else -> send(exchange, 404, ByteArray(0))
        }
    }

    //One page of the catalogue's resources that match
    private fun paged(page: Int, matches: (JsonObject) -> Boolean) =
        Gson().toJsonTree(resources.filter(matches).drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE))

    private fun json(exchange: HttpExchange, body: JsonElement?) {
        exchange.responseHeaders.add("Content-Type", "application/json")
        send(exchange, 200, Gson().toJson(JsonObject().apply { add("data", body) }).toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
