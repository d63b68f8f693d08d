/*
 * Agreement dialog that cannot be dismissed with back or an outside tap, so the user must pick a
 * button. Each button dismisses it and then reports the choice. fillData sets the body, and
 * LinkMovementMethod makes clickable spans in that text respond to taps.
 */
package com.game.box.main.popup

import android.app.Activity
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.game.box.R

/**
 * @desc 用户协议与隐私政策弹框，必须选择同意或不同意
 */
class AppAgreePopup(activity: Activity, listener: (Boolean) -> Unit) : AppPopup(activity, R.layout.popup_app) {
    private val tvContent = findViewById<TextView>(R.id.tvPopupContent)

    init {
        dialog.setCancelable(false)
        findViewById<TextView>(R.id.tvPopupTitle).text = "用户协议与隐私政策"
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvPopupCancel).apply {
            text = "不同意"
            // The dismiss call comes before the callback, so the listener runs with the dialog
            // already closing.
            setOnClickListener { dismiss(); listener(false) }
        }
        findViewById<TextView>(R.id.tvPopupSure).apply {
            text = "同意"
            setOnClickListener { dismiss(); listener(true) }
        }
    }

    fun fillData(content: CharSequence): AppAgreePopup {
        tvContent.text = content
        return this
    }
}
