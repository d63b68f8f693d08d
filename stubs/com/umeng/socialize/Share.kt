// Stand-in for Umeng's share SDK (PlatformConfig, ShareAction, UMShareListener): open() reports a share to the first platform.
package com.umeng.socialize

import android.app.Activity
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

object PlatformConfig {
    fun setWeixin(id: String, secret: String) {}
    fun setWXFileProvider(authority: String) {}
    fun setQQZone(id: String, key: String) {}
    fun setQQFileProvider(authority: String) {}
}

interface UMShareListener {
    fun onStart(media: SHARE_MEDIA?)
    fun onResult(media: SHARE_MEDIA?)
    fun onCancel(media: SHARE_MEDIA?)
    fun onError(media: SHARE_MEDIA?, error: Throwable?)
}

class ShareAction(activity: Activity) {
    private var first: SHARE_MEDIA? = null
    private var listener: UMShareListener? = null

    fun withMedia(web: UMWeb) = this
    fun setDisplayList(vararg media: SHARE_MEDIA) = apply { first = media.firstOrNull() }
    fun setCallback(listener: UMShareListener) = apply { this.listener = listener }
    /**
     * Calls onStart and onResult at once for the first listed platform; Umeng's open() shows a
     * share board first.
     */
    fun open() {
        listener?.onStart(first)
        listener?.onResult(first)
    }
}
