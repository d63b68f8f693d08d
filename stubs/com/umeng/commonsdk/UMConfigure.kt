// Stand-in for Umeng's analytics SDK (com.umeng.commonsdk.UMConfigure): a service with nothing to do here.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    fun setLogEnabled(enabled: Boolean) {}
    fun preInit(context: Context, appKey: String, channel: String?) {}
    fun init(context: Context, appKey: String, channel: String?, deviceType: Int, pushSecret: String?) {}
}
