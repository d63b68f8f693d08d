/*
 * Turns the shared popup_app layout into a download progress dialog: the title is set, the content
 * is hidden and the progress bar is shown. Both buttons dismiss first and then call the caller's
 * callback, one to cancel and one to keep downloading in the background. The caller drives the bar
 * through setProgress and resetProgress.
 */
package com.game.box.main.popup

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.game.box.R

/**
 * @desc 下载进度弹框
 */
class ProgressPopup(activity: Activity, onCancel: () -> Unit, onBackground: () -> Unit) :
    AppPopup(activity, R.layout.popup_app) {
    private val pbProgress = findViewById<ProgressBar>(R.id.pbPopupProgress)

    init {
        // Not cancellable, so the back key cannot close it. Only the two buttons dismiss it, and
        // each one always runs its callback.
        dialog.setCancelable(false)
        findViewById<TextView>(R.id.tvPopupTitle).text = "正在下载"
        findViewById<View>(R.id.tvPopupContent).visibility = View.GONE
        pbProgress.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvPopupCancel).apply {
            text = "取消"
            setOnClickListener { dismiss(); onCancel() }
        }
        findViewById<TextView>(R.id.tvPopupSure).apply {
            text = "后台下载"
            setOnClickListener { dismiss(); onBackground() }
        }
    }

    fun resetProgress() {
        pbProgress.progress = 0
    }

    /**
     * The value is applied as given, so it must be in the bar's own range.
     */
    fun setProgress(progress: Int) {
        pbProgress.progress = progress
    }
}
