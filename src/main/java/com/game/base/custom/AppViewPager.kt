/*
 * A ViewPager whose swipe handling can be switched off and whose one-argument setCurrentItem takes
 * its animation choice from a flag.
 */
package com.game.base.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * noScroll 禁止手势滑动，isScrollAnim 切换页面时是否有过渡动画
 */
class AppViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    var isScrollAnim = true
    var noScroll = true

    /**
     * With noScroll true, && skips super and both handlers return false. The pager then neither
     * consumes nor intercepts touches, so children still receive them.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = !noScroll && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !noScroll && super.onInterceptTouchEvent(ev)

    override fun setCurrentItem(item: Int) = super.setCurrentItem(item, isScrollAnim)
}
