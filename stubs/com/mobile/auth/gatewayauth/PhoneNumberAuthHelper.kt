// Stand-in for Aliyun's number-auth SDK (com.mobile.auth.gatewayauth), a sign-in service: the auth page "shows" and returns a token.
package com.mobile.auth.gatewayauth

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.mobile.auth.gatewayauth.model.TokenRet
import java.util.UUID

interface TokenResultListener {
    fun onTokenSuccess(result: String)
    fun onTokenFailed(result: String)
}

class AuthUIConfig private constructor() {
    class Builder {
        fun setLightColor(light: Boolean) = this
        fun setNavColor(color: Int) = this
        fun setNavReturnHidden(hidden: Boolean) = this
        fun setNavText(text: String) = this
        fun setNavTextColor(color: Int) = this
        fun setNavTextSizeDp(size: Int) = this
        fun setLogoImgDrawable(drawable: Drawable?) = this
        fun setSloganHidden(hidden: Boolean) = this
        fun setLogBtnBackgroundDrawable(drawable: Drawable?) = this
        fun setSwitchAccTextColor(color: Int) = this
        fun setSwitchAccTextSizeDp(size: Int) = this
        fun setAppPrivacyColor(base: Int, link: Int) = this
        fun setCheckboxHidden(hidden: Boolean) = this
        fun create() = AuthUIConfig()
    }
}

class PhoneNumberAuthHelper private constructor(private val listener: TokenResultListener) {
    fun setAuthSDKInfo(secret: String) {}
    fun checkEnvAvailable(type: Int) {}
    fun setAuthUIConfig(config: AuthUIConfig) {}
    fun quitLoginPage() {}
    fun hideLoginLoading() {}

    fun getLoginToken(context: Context, timeout: Int) {
        Handler(Looper.getMainLooper()).post {
            listener.onTokenSuccess(TokenRet("600001", "唤起授权页成功").toJson())
            listener.onTokenSuccess(TokenRet("600000", "获取token成功", UUID.randomUUID().toString()).toJson())
        }
    }

    companion object {
        fun getInstance(context: Context, listener: TokenResultListener): PhoneNumberAuthHelper = PhoneNumberAuthHelper(listener)
    }
}
