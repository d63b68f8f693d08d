/*
 * Shared HTTP types: a three-state body that screens observe, response wrappers with code and
 * message, and an exception carrying a string code. Also here are an OkHttp builder with preset
 * timeouts and a subscriber that turns request callbacks into LiveData states.
 */
package com.game.base.http

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

enum class Status { START, SUCCESS, FAILURE }

class HttpResponseBody<T>(val status: Status, val data: T? = null, val error: Throwable? = null)

open class HttpResponseData {
    var code: Int = 0
    var message: String? = null
}

open class HttpResponseDataT<T>(var data: T) : HttpResponseData()

open class HttpResponseDataE<E>(var data: MutableList<E>) : HttpResponseData()

open class HttpResponseDataM<K, V>(var data: Map<K, V>) : HttpResponseData()

class CustomException(val code: String, message: String?) : Exception(message)

object HttpServiceFactory {
    /**
     * Returns a new builder on each call, so callers can add interceptors before build without
     * affecting other callers.
     */
    fun client(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
}

/**
 * 请求状态分发：主线程直接赋值，保证START不被后续状态覆盖
 */
open class SubscribeViewModel<T>(val liveData: MutableLiveData<HttpResponseBody<T>>) {
    open fun onStart() = post(HttpResponseBody(Status.START))

    open fun onSuccess(t: T) = post(HttpResponseBody(Status.SUCCESS, t))

    open fun onFailure(e: Throwable) = post(HttpResponseBody(Status.FAILURE, error = e))

    private fun post(body: HttpResponseBody<T>) {
        // postValue keeps only the latest pending value. If START and then SUCCESS were posted
        // before the main loop ran, observers would see only SUCCESS.
        if (Looper.myLooper() == Looper.getMainLooper()) liveData.value = body else liveData.postValue(body)
    }
}
