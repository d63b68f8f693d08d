// Stand-in for the game portal's HTTP API (the real server cannot be had): a JDK HttpServer on
// 127.0.0.1 with in-memory data (PortalData). The app reaches it through the http.proxyHost /
// http.proxyPort settings, so requests arrive with absolute URIs and are answered by ct/ac.
package portal

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

object PortalServer {
    private var server: HttpServer? = null
    private val gson = Gson()
    private var data = PortalData()
    val requests: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    @Synchronized
    fun start(): Int {
        server?.let { return it.address.port }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s
        return s.address.port
    }

    @Synchronized
    fun reset() {
        requests.clear()
        data = PortalData()
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val uri = ex.requestURI
        val params = linkedMapOf<String, String>()
        val files = mutableListOf<Pair<String, ByteArray>>()
        form(uri.rawQuery, params)
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = ex.requestBody.readBytes()
        if (type.startsWith("multipart/")) multipart(body, type.substringAfter("boundary=").trim('"'), params, files)
        else form(String(body, Charsets.UTF_8), params)
        val record = linkedMapOf<String, String>()
        ex.requestHeaders.forEach { (k, v) -> record[k.lowercase()] = v.joinToString(",") }
        requests += record + params + ("ct" to (params["ct"] ?: "")) + ("ac" to (params["ac"] ?: ""))

        if (uri.path.startsWith("/files/")) {
            val bytes = data.files[uri.path.removePrefix("/files/")]
            return send(ex, if (bytes == null) 404 else 200, "application/octet-stream", bytes ?: ByteArray(0))
        }
        when (val answer = data.answer(params["ac"] ?: "", params, files)) {
            is String -> send(ex, 200, "text/html; charset=utf-8", answer.toByteArray())
            else -> send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun form(s: String?, p: MutableMap<String, String>) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
        p[URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8)] = URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }

    private fun multipart(body: ByteArray, boundary: String, p: MutableMap<String, String>, files: MutableList<Pair<String, ByteArray>>) {
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("; name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (file == null) p[name] = String(bytes, Charsets.UTF_8)
            else files += String(file.toByteArray(Charsets.ISO_8859_1)).also { p[name] = listOfNotNull(p[name], it).joinToString(",") } to bytes
        }
    }
}
