/*
 * UI callbacks: a pager adapter driven by a title array and an abstract fragment factory, and a
 * tab listener that restyles tab labels on selection. There is also a WebView client that hands
 * non-HTTP links to other apps.
 */
package com.game.base.callback

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ColorUtils
import com.game.base.R
import com.google.android.material.tabs.TabLayout

/**
 * Page count comes from titles, so fragment must return a page for every index from 0 to
 * titles.size - 1. With the resume-only-current behaviour, off-screen pages stay at STARTED.
 */
abstract class AppPagerAdapter(fm: FragmentManager, private val titles: Array<String>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    abstract fun fragment(position: Int): Fragment

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Fragment = fragment(position)

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}

/**
 * 选中的标签加粗并显示主题色
 */
class AppTabSelectedListener(private val context: Context) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) = setTabStyle(tab, true)

    override fun onTabUnselected(tab: TabLayout.Tab) = setTabStyle(tab, false)

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    private fun setTabStyle(tab: TabLayout.Tab, selected: Boolean) {
        // The label view is created on the first styling call and reused; later calls only update
        // text, weight and colour.
        val textView = tab.customView as? TextView ?: TextView(context).also {
            it.gravity = Gravity.CENTER
            tab.customView = it
        }
        textView.text = tab.text
        textView.paint.isFakeBoldText = selected
        textView.setTextColor(ColorUtils.getColor(if (selected) R.color.colorMain else R.color.FF_666666))
    }
}

/**
 * 非http链接（支付、打开APP等）交给系统处理
 */
open class AppWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        if (uri.scheme == "http" || uri.scheme == "https") return false
        // runCatching swallows the failure when no app handles the scheme. true is still returned,
        // so the WebView does not try to load it.
        runCatching { view.context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
        return true
    }
}
