/*
 * Update prompt on the shared popup layout. Cancel only closes it, while confirm closes it and
 * then calls the listener. setContent fills the body with the change log, and null shows nothing.
 * Unlike the agreement popup, it stays cancelable.
 */
package com.game.box.main.popup

import android.app.Activity
import android.widget.TextView
import com.game.box.R

/**
 * @desc 版本更新弹框，点击更新交给调用方开始下载
 */
class AppUpDatePopup(activity: Activity, listener: () -> Unit) : AppPopup(activity, R.layout.popup_app) {
    private val tvContent = findViewById<TextView>(R.id.tvPopupContent)

    init {
        findViewById<TextView>(R.id.tvPopupTitle).text = "发现新版本"
        findViewById<TextView>(R.id.tvPopupCancel).apply {
            text = "以后再说"
            setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.tvPopupSure).apply {
            text = "立即更新"
            setOnClickListener { dismiss(); listener() }
        }
    }

    fun setContent(log: String?): AppUpDatePopup {
        tvContent.text = log
        return this
    }
}
