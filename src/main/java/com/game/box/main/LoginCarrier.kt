/*
 * Wraps an Intent so it can travel inside another Intent or Bundle as a Parcelable. Calling the
 * carrier like a function launches the Intent later.
 */
package com.game.box.main

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.blankj.utilcode.util.ActivityUtils

/**
 * 登录后要做的事：携带登录成功后启动的页面
 */
class LoginCarrier(private val intent: Intent) : Parcelable {

    operator fun invoke() = ActivityUtils.startActivity(intent)

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(intent, flags)

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
     * lookup needs.
     */
    companion object CREATOR : Parcelable.Creator<LoginCarrier> {
        override fun createFromParcel(source: Parcel) =
            LoginCarrier(source.readParcelable(Intent::class.java.classLoader)!!)

        override fun newArray(size: Int) = arrayOfNulls<LoginCarrier>(size)
    }
}
