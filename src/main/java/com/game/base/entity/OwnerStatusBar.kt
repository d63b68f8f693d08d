/*
 * Status-bar settings that a screen fills in before attach applies them; the file also holds the
 * IsLogin event value.
 */
package com.game.base.entity

import android.app.Activity
import android.view.View
import androidx.annotation.ColorRes
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils

/**
 * 状态栏配置：addView 顶部让出状态栏高度，color 为状态栏颜色
 */
class OwnerStatusBar {
    var addView: View? = null

    @ColorRes
    var color: Int = 0

    fun setBarColor(@ColorRes res: Int) {
        color = res
    }

    fun attach(activity: Activity) {
        BarUtils.transparentStatusBar(activity)
        BarUtils.setStatusBarLightMode(activity, true)
        // 0 means no colour was set, since valid resource ids are never 0; the bar then stays
        // transparent.
        if (color != 0) BarUtils.setStatusBarColor(activity, ColorUtils.getColor(color))
        addView?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) }
    }
}

class IsLogin(val isLogin: Boolean)
