/*
 * View model for login, registration, SMS codes, passwords and phone binding. Each action passes
 * its API call to setRxLifeScope with a subscriber that writes START, SUCCESS or FAILURE into that
 * action's LiveData. Every code-checked call reads the session id from the latest code response,
 * so accessSendCode must succeed before those calls run. Successful logins also persist the user
 * and broadcast IsLogin through the event bus.
 */
package com.game.base.jetpack.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.game.base.BaseViewModel
import com.game.base.app.AccessAction
import com.game.base.app.AfbConstance
import com.game.base.app.SpsConstance
import com.game.base.entity.AccessUser
import com.game.base.entity.IsLogin
import com.game.base.entity.UserInfo
import com.game.base.http.HttpResponseBody
import com.game.base.http.HttpResponseData
import com.game.base.http.HttpResponseDataT
import com.game.base.http.SubscribeViewModel
import com.game.base.jetpack.api.appBindPhone
import com.game.base.jetpack.api.appEditPasswd
import com.game.base.jetpack.api.appForgetPasswd
import com.game.base.jetpack.api.appLogin
import com.game.base.jetpack.api.appLoginOneKey
import com.game.base.jetpack.api.appRegister
import com.game.base.jetpack.api.appRegisterPhone
import com.game.base.jetpack.api.appSendCode
import com.game.base.jetpack.api.appSettingPasswd
import com.game.base.jetpack.api.appVerifyCode
import com.game.base.owner.setRxLifeScope

class AccessViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Starts as LOGIN. Nothing in this class reads it; it records which access flow the screen is
     * in.
     */
    var mAccessAction = AccessAction.LOGIN

    //短信验证码，data为sessionid
    val accessGetCodeLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<String>>?>()

    //登录、注册
    val accessUserLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<AccessUser>>>()

    //绑定手机号
    val accessBindPhoneLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<UserInfo>>>()

    //修改密码、忘记密码
    val accessChangePwdLiveData = MutableLiveData<HttpResponseBody<HttpResponseData>>()

    //设置密码
    val accessSettingPwdLiveData = MutableLiveData<HttpResponseBody<HttpResponseData>>()

    //验证原手机号
    val accessVerifyPhoneLiveData = MutableLiveData<HttpResponseBody<HttpResponseData>>()

    /**
     * Falls back to "" when no code has been requested or the request has not succeeded yet. A
     * START or FAILURE body has null data, so the id from an earlier success is lost as soon as a
     * new code request starts.
     */
    private val sessionId get() = accessGetCodeLiveData.value?.data?.data ?: ""

    //获取验证码
    fun accessSendCode(phone: String) {
        // The field allows null bodies, but SubscribeViewModel needs a non-null type. The cast is
        // unchecked and costs nothing at runtime because of erasure.
        @Suppress("UNCHECKED_CAST")
        val liveData = accessGetCodeLiveData as MutableLiveData<HttpResponseBody<HttpResponseDataT<String>>>
        setRxLifeScope(this, SubscribeViewModel(liveData)) { appSendCode(phone) }
    }

    //账号密码登录
    fun accessLogin(userName: String, passwd: String) {
        setRxLifeScope(this, AccessSubscriber(accessUserLiveData)) { appLogin(userName, passwd) }
    }

    //账号注册
    fun accessRegister(userName: String, passwd: String) {
        setRxLifeScope(this, AccessSubscriber(accessUserLiveData)) { appRegister(userName, passwd) }
    }

    //手机号注册
    fun accessRegisterPhone(phone: String, code: String, passwd: String) {
        setRxLifeScope(this, AccessSubscriber(accessUserLiveData)) { appRegisterPhone(phone, code, sessionId, passwd) }
    }

    //忘记密码
    fun accessPwdForget(phone: String, code: String, passwd: String) {
        setRxLifeScope(this, SubscribeViewModel(accessChangePwdLiveData)) { appForgetPasswd(phone, code, sessionId, passwd) }
    }

    //修改密码
    fun accessPwdChange(oldPasswd: String, passwd: String, rePasswd: String) {
        setRxLifeScope(this, SubscribeViewModel(accessChangePwdLiveData)) { appEditPasswd(oldPasswd, passwd, rePasswd) }
    }

    //设置密码
    fun accessPwdSetting(passwd: String, rePasswd: String) {
        setRxLifeScope(this, SubscribeViewModel(accessSettingPwdLiveData)) { appSettingPasswd(passwd, rePasswd) }
    }

    //验证原手机号
    fun accessPhoneVerify(phone: String, code: String) {
        setRxLifeScope(this, SubscribeViewModel(accessVerifyPhoneLiveData)) { appVerifyCode(phone, code, sessionId) }
    }

    //绑定手机号
    fun accessPhoneBind(phone: String, code: String) {
        // appBindPhone takes sessionId before code, unlike the other code-checked calls.
        setRxLifeScope(this, AccessSubscriber(accessBindPhoneLiveData)) { appBindPhone(phone, sessionId, code) }
    }

    //一键登录，失败时抛出异常
    suspend fun oneKeyLogin(token: String?): AccessUser = appLoginOneKey(token).data.also { saveUser(it) }
}

/**
 * 成功时保存用户：登录保存uid和用户信息并广播登录状态，其余保存用户信息
 */
private class AccessSubscriber<T>(liveData: MutableLiveData<HttpResponseBody<T>>) : SubscribeViewModel<T>(liveData) {
    override fun onSuccess(t: T) {
        // Only HttpResponseDataT payloads are inspected: AccessUser goes through saveUser,
        // UserInfo replaces the stored profile, and anything else passes through untouched.
        // Storing happens before super posts SUCCESS, so observers already see the saved user.
        when (val data = (t as? HttpResponseDataT<*>)?.data) {
            is AccessUser -> saveUser(data)
            is UserInfo -> SpsConstance.userInfo = data
        }
        super.onSuccess(t)
    }
}

private fun saveUser(user: AccessUser) {
    SpsConstance.uid = user.uid
    SpsConstance.userInfo = user.userInfo
    // Only observers that subscribed to IsLogin before this post receive it; later ones do not,
    // because of the bus's sequence check.
    AfbConstance.post(IsLogin(true))
}
