/*
 * Turns a Throwable into a message for the user. CustomException and unknown types keep their own
 * message, which may be null; common network and JSON failures get fixed text.
 */
package com.game.base.http

import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 异常转为提示语
 */
fun getMsg(e: Throwable): String? = when (e) {
    is CustomException -> e.message
    is UnknownHostException, is ConnectException -> "网络连接失败，请检查网络"
    is SocketTimeoutException -> "网络连接超时"
    is JsonParseException -> "数据解析错误"
    else -> e.message
}

/**
 * Both this extension and the msg getter would compile to a static getMsg(Throwable), clashing
 * with the top-level function, so each gets its own JVM name.
 */
@JvmName("getMsgOf")
fun Throwable.getMsg(): String? = getMsg(this)

val Throwable.msg: String?
    @JvmName("msgOf") get() = getMsg(this)
