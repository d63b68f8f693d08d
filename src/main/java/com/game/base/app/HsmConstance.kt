/*
 * Builds request signature parameters: an MD5 over the given values, the current Unix second and a
 * fixed key. The result comes back as time and sign entries or as a query-string fragment.
 */
package com.game.base.app

import com.blankj.utilcode.util.EncryptUtils

/**
 * 请求签名：sign = md5(参数值 + time + 签名key)
 */
object HsmConstance {
    private const val SIGN_KEY = "YOUR_HTTP_SIGN_KEY"

    fun httpSignMap1(uid: String?): Map<String, String> = sign(uid ?: "")

    fun httpSignMap2(vararg values: String): Map<String, String> = sign(*values)

    /**
     * Yields "&time=…&sign=…" in that order, because mapOf keeps insertion order.
     */
    fun httpSignLink1(uid: String?): String =
        httpSignMap1(uid).entries.joinToString("") { "&${it.key}=${it.value}" }

    private fun sign(vararg values: String): Map<String, String> {
        val time = (System.currentTimeMillis() / 1000).toString()
        val sign = EncryptUtils.encryptMD5ToString(values.joinToString("") + time + SIGN_KEY).lowercase()
        return mapOf("time" to time, "sign" to sign)
    }
}
