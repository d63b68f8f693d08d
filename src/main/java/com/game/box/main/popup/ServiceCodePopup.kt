/*
 * Shows a customer-service code image loaded by Glide, with a save button. setContent stores a
 * type and starts loading. The save button dismisses the popup and then passes the clicked view
 * and that type to the listener, which can read bitmap.
 */
package com.game.box.main.popup

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.game.box.R

/**
 * @desc 客服二维码弹框，保存时把类型交给调用方
 */
class ServiceCodePopup(context: Context, listener: (View?, Int) -> Unit) :
    AppPopup(context, R.layout.popup_service_code) {
    private val ivCode = findViewById<ImageView>(R.id.ivPopupServiceCode)

    /**弹框当前显示的图片，未加载完成时为null*/
    val bitmap get() = (ivCode.drawable as? BitmapDrawable)?.bitmap
    /**
     * Stays 0 until setContent is called, and that is the value the listener receives if save is
     * tapped before then.
     */
    private var type = 0

    init {
        findViewById<TextView>(R.id.tvPopupServiceSave).setOnClickListener {
            dismiss()
            listener(it, type)
        }
    }

    /**
     * @param img 资源id或图片链接
     */
    fun setContent(img: Any, type: Int): ServiceCodePopup {
        this.type = type
        // Loading is asynchronous, so bitmap stays null until the image arrives. It is also null
        // when the drawable is not a BitmapDrawable.
        Glide.with(ivCode).load(img).into(ivCode)
        // Returns this so the call can be chained with showing the popup.
        return this
    }
}
