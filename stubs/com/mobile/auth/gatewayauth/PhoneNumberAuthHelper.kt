// Stand-in for Aliyun's number-auth SDK (com.mobile.auth.gatewayauth), a sign-in service: a plain auth page that returns a token.
package com.mobile.auth.gatewayauth

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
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
    private var page: AlertDialog? = null
    fun quitLoginPage() { page?.dismiss() }
    fun hideLoginLoading() {}

    /**
     * The timeout argument is ignored here and the page never times out, unlike the SDK, which
     * reports a failure through onTokenFailed when the timeout passes.
     */
    fun getLoginToken(context: Context, timeout: Int) {
        page = AlertDialog.Builder(context).setTitle("本机号码一键登录")
            .setPositiveButton("一键登录") { _, _ -> listener.onTokenSuccess(TokenRet("600000", "获取token成功", UUID.randomUUID().toString()).toJson()) }
            .setNegativeButton("其他方式登录") { _, _ -> listener.onTokenFailed(TokenRet("700000", "用户取消").toJson()) }
            .show()
        listener.onTokenSuccess(TokenRet("600001", "唤起授权页成功").toJson())
    }

    companion object {
        fun getInstance(context: Context, listener: TokenResultListener): PhoneNumberAuthHelper = PhoneNumberAuthHelper(listener)
    }
}
