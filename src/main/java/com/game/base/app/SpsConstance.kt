/*
 * Keeps app settings and the logged-in user in the private SharedPreferences file "app", through
 * delegates whose key is the property name. Nothing is cached here. Each read goes to
 * SharedPreferences again, and each write is applied asynchronously with apply(). userInfo is kept
 * as Gson JSON. clearUser wipes uid and userInfo, then posts IsLogin(false).
 */
package com.game.base.app

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.DeviceUtils
import com.game.base.BaseApplication
import com.game.base.entity.IsLogin
import com.game.base.entity.UserInfo
import com.google.gson.Gson
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 本地存储（SharedPreferences "app"）
 */
object SpsConstance {
    /**
     * This is a getter, not a stored field, so it looks up the file on each access and needs
     * BaseApplication.application to be set before first use.
     */
    private val sp: SharedPreferences
        get() = BaseApplication.application.getSharedPreferences("app", Context.MODE_PRIVATE)

    var channel by string("DEFAULT")
    var memberId by string()
    var uid by string()
    /**
     * The device id is computed once, when the object initialises, and is used only as the
     * fallback when no "deviceId" key is stored. It is not written until deviceId is assigned.
     */
    var deviceId by string(DeviceUtils.getUniqueDeviceId())
    var isReadAgree by boolean()
    var isFirstInstall by boolean()
    var forceLogin by boolean()

    /**
     * Round-trips through Gson; a missing key gives null. Each read makes a new UserInfo object,
     * so changing a returned object does not change what is stored.
     */
    var userInfo: UserInfo?
        get() = sp.getString("userInfo", null)?.let { Gson().fromJson(it, UserInfo::class.java) }
        set(value) = sp.edit().putString("userInfo", value?.let { Gson().toJson(it) }).apply()

    /**
     * 清除登录用户
     */
    fun clearUser() {
        uid = null
        userInfo = null
        // Posted after both values are cleared, so listeners that react to IsLogin(false) already
        // read the logged-out state.
        AfbConstance.post(IsLogin(false))
    }

    /**
     * Example: channel reads key "channel" and falls back to "DEFAULT" when the key is absent.
     * Assigning null removes the key, so the default comes back on the next read.
     */
    private fun string(default: String? = null) = object : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = sp.getString(property.name, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) =
            sp.edit().putString(property.name, value).apply()
    }

    /**
     * Booleans have no per-property default: a missing key reads as false.
     */
    private fun boolean() = object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = sp.getBoolean(property.name, false)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) =
            sp.edit().putBoolean(property.name, value).apply()
    }
}
