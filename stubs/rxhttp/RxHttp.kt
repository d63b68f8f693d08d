// Stand-in for RxHttp (rxhttp.RxHttp, not on Maven Central): form/query requests over OkHttp, relative urls joined to baseUrl.
package rxhttp

import android.util.Log
import com.game.base.http.baseUrl
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import rxhttp.wrapper.parse.SimpleParser

class RxHttp private constructor(private val post: Boolean, private val url: String) {
    private val params = mutableListOf<Pair<String, String>>()
    private val files = mutableListOf<Pair<String, File>>()
    private val headers = Headers.Builder()
    private var assembly = true

    fun add(key: String, value: Any?) = apply { if (value != null) params += key to value.toString() }
    fun addAll(map: Map<String, String>) = apply { map.forEach { add(it.key, it.value) } }
    fun addHeader(key: String, value: String?) = apply { if (value != null) headers.addUnsafeNonAscii(key, value) }
    fun addFiles(key: String, paths: List<String>) = apply { paths.forEach { files += key to File(it) } }
    fun setAssemblyEnabled(enabled: Boolean) = apply { assembly = enabled }

    internal fun request(): Request {
        if (assembly) RxHttpPlugins.assembly?.invoke(this)
        val full = if (url.startsWith("/") || url.startsWith("?")) baseUrl + url else url
        val builder = Request.Builder().headers(headers.build())
        if (!post) return builder.url(full.toHttpUrl().newBuilder()
            .apply { params.forEach { addQueryParameter(it.first, it.second) } }.build()).build()
        val body = if (files.isEmpty()) FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        else MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            params.forEach { addFormDataPart(it.first, it.second) }
            files.forEach { addFormDataPart(it.first, it.second.name, it.second.asRequestBody()) }
        }.build()
        return builder.url(full).post(body).build()
    }

    companion object {
        fun postForm(url: String) = RxHttp(true, url)
        fun get(url: String) = RxHttp(false, url)
    }
}

class Await<T> internal constructor(private val http: RxHttp, private val parser: SimpleParser<T>) {
    internal var delayMs = 0L

    suspend fun await(): T = withContext(Dispatchers.IO) {
        kotlinx.coroutines.delay(delayMs)
        RxHttpPlugins.client.newCall(http.request()).execute().use {
            val body = it.body!!.string()
            if (RxHttpPlugins.debug) Log.d("RxHttp", "${it.request.url} ${it.code} $body")
            if (!it.isSuccessful) throw IOException("HTTP ${it.code} ${it.request.url}")
            parser.parse(body)
        }
    }
}

fun <T> RxHttp.toParser(parser: SimpleParser<T>) = Await(this, parser)

/**
 * In this stub the wait comes before the request is sent, whereas RxHttp's own delay holds back
 * the result after the request completes; in RxHttp, startDelay is the one that waits before
 * sending.
 */
fun <T> Await<T>.delay(ms: Long) = apply { delayMs = ms }
