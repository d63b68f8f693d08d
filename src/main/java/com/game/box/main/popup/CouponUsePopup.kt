/*
 * Tips popup that shows the game_coupon_use text with the cancel button hidden; 知道了 only closes
 * it.
 */
package com.game.box.main.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.game.box.R

/**
 * @desc 优惠券使用说明弹窗
 */
class CouponUsePopup(context: Context) : AppPopup(context, R.layout.popup_system_tips) {
    init {
        findViewById<TextView>(R.id.tvTipsMessage).setText(R.string.game_coupon_use)
        findViewById<View>(R.id.tvTipsCancel).visibility = View.GONE
        findViewById<TextView>(R.id.tvTipsSure).apply {
            text = "知道了"
            setOnClickListener { dismiss() }
        }
    }
}
