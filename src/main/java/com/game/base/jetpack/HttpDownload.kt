/*
 * Downloads a URL to a file in the app's external files "download" folder on the IO dispatcher and
 * returns the file path. The one shared instance holds every in-flight OkHttp Call in a
 * synchronized set, from just before execute until the download ends. This lets closeDownloads
 * cancel them from another thread. Progress reaches the optional callback only when the
 * whole-number percentage changes.
 */
package com.game.base.jetpack

import com.game.base.BaseApplication
import com.game.base.http.HttpServiceFactory
import java.io.File
import java.io.IOException
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import rxhttp.wrapper.entity.Progress

/**
 * 文件下载：保存到 dir，按百分比回调进度，返回文件路径
 */
class HttpDownload {
    companion object {
        /**
         * A lazy singleton, so every caller shares one client and one set of calls.
         */
        val instance: HttpDownload by lazy { HttpDownload() }
    }

    val dir: File
        get() = File(BaseApplication.application.getExternalFilesDir(null), "download")

    /**
     * Built once, on first use, from HttpServiceFactory's client configuration.
     */
    private val client by lazy { HttpServiceFactory.client().build() }
    private val calls = Collections.synchronizedSet(mutableSetOf<Call>())

    suspend fun download(url: String, progress: (suspend (Progress) -> Unit)? = null): String =
        withContext(Dispatchers.IO) {
            // execute() blocks, which is why the whole body runs inside
            // withContext(Dispatchers.IO).
            val call = client.newCall(Request.Builder().url(url).build())
            calls.add(call)
            try {
                // A non-2xx response throws IOException("HTTP <code>"), for example "HTTP 404", so
                // the caller's subscriber receives a failure, not an error page saved as a file.
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body!!
                    // The file name is the last URL path segment. For example, …/files/game.apk
                    // becomes game.apk, and a URL ending in "/" gives "download". A file that
                    // already has that name is overwritten.
                    val file = File(dir.apply { mkdirs() }, url.toHttpUrl().pathSegments.last().ifEmpty { "download" })
                    var current = 0L
                    // Starting at -1 means the first chunk always reports, even when it rounds to
                    // 0 percent.
                    var percent = -1
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                current += read
                                val p = Progress(current, body.contentLength())
                                // Many small reads inside one percent produce a single callback,
                                // because the callback only fires when p.progress differs from the
                                // last value sent.
                                if (p.progress != percent) {
                                    percent = p.progress
                                    progress?.invoke(p)
                                }
                            }
                        }
                    }
                    file.path
                }
            } finally {
                // Runs on success, failure and cancellation alike, so the set only ever holds
                // calls still running.
                calls.remove(call)
            }
        }

    /**
     * 取消进行中的下载
     */
    fun closeDownloads() {
        // Cancels a snapshot copy of the set, since each finishing download removes itself
        // concurrently. A cancelled call makes execute or the stream read throw, so that download
        // fails through its subscriber.
        calls.toList().forEach { it.cancel() }
    }
}
