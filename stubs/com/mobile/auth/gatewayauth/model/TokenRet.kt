// Stand-in for Aliyun number-auth's com.mobile.auth.gatewayauth.model.TokenRet: the JSON result of a token request.
package com.mobile.auth.gatewayauth.model

import com.google.gson.Gson

class TokenRet(val code: String?, val msg: String?, val token: String? = null) {
    fun toJson(): String = Gson().toJson(this)

    companion object {
        fun fromJson(json: String): TokenRet = Gson().fromJson(json, TokenRet::class.java)
    }
}
