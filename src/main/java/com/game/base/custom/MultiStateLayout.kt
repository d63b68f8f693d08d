/*
 * A FrameLayout that overlays at most one loading or empty view on top of its content children.
 * Each state change removes the previous overlay and adds a freshly built one; showContent only
 * removes it.
 */
package com.game.base.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.game.base.R
import com.game.base.app.createViewEmptyLoad
import com.game.base.app.createViewEmptyNull

/**
 * 多状态布局：内容之上覆盖加载或空状态视图
 */
class MultiStateLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var stateView: View? = null

    fun showContent() = setState(null)

    fun showLoading() = setState(createViewEmptyLoad(context, R.color.white))

    fun showEmpty(hint: String?) = setState(createViewEmptyNull(context, hint, R.color.white))

    private fun setState(view: View?) {
        stateView?.let { removeView(it) }
        stateView = view?.also { addView(it) }
    }
}
