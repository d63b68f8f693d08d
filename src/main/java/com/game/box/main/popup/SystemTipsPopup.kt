/*
 * The setters return the popup through apply, so calls chain, for example
 * setMessage(m).setButtonText("OK", "Cancel").setVisibleClose().showPopupWindow(). Both text
 * buttons dismiss before reporting to the listener.
 */
package com.game.box.main.popup

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.game.box.R

/**
 * @desc 系统提示弹窗：listener(true)为确认，listener(false)为取消，关闭按钮只关闭弹窗
 */
class SystemTipsPopup(activity: Activity, listener: (Boolean) -> Unit) : AppPopup(activity, R.layout.popup_system_tips) {
    private val tvSure = findViewById<TextView>(R.id.tvTipsSure)
    private val tvCancel = findViewById<TextView>(R.id.tvTipsCancel)
    private val ivClose = findViewById<View>(R.id.ivTipsClose)

    init {
        tvSure.setOnClickListener { dismiss(); listener(true) }
        tvCancel.setOnClickListener { dismiss(); listener(false) }
        ivClose.setOnClickListener { dismiss() }
    }

    fun setMessage(message: CharSequence) = apply { findViewById<TextView>(R.id.tvTipsMessage).text = message }

    fun setButtonText(confirm: CharSequence, cancel: CharSequence) = apply {
        tvSure.text = confirm
        tvCancel.text = cancel
    }

    /**
     * Only makes the icon visible; nothing here hides it again.
     */
    fun setVisibleClose() = apply { ivClose.visibility = View.VISIBLE }
}
