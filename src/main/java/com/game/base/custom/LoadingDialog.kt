/*
 * Keeps at most one loading dialog: show always dismisses the current one before building a new
 * dialog from the given layout, and dismiss clears the reference.
 */
package com.game.base.custom

import android.app.Dialog
import android.content.Context
import androidx.annotation.LayoutRes

/**
 * 全局加载弹窗
 */
object LoadingDialog {
    private var dialog: Dialog? = null

    fun show(context: Context, @LayoutRes layout: Int) {
        dismiss()
        dialog = Dialog(context).apply {
            setContentView(layout)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
