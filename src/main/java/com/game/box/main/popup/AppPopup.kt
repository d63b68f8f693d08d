/*
 * Base for the app's popups: inflates a layout, puts it into a plain Dialog, and exposes find,
 * show, dismiss and is-showing over that dialog.
 */
package com.game.box.main.popup

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes

/**
 * 弹窗基类：以Dialog承载布局
 */
abstract class AppPopup(context: Context, @LayoutRes layout: Int) {
    /**
     * Inflated with a null root, so the layout_* attributes on the layout's root are not applied.
     */
    val contentView: View = LayoutInflater.from(context).inflate(layout, null)
    protected val dialog = Dialog(context).apply { setContentView(contentView) }

    fun <V : View> findViewById(id: Int): V = contentView.findViewById(id)

    open fun showPopupWindow() = dialog.show()

    open fun dismiss() = dialog.dismiss()

    fun isShowing() = dialog.isShowing
}
