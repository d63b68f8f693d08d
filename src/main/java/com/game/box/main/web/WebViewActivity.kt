/*
 * Activity whose whole content is one WebView from createViewWeb, built lazily on first access and
 * set as the content view in initContentView.
 */
package com.game.box.main.web

import com.game.base.app.createViewWeb
import com.game.base.owner.OwnerAbstractActivity

/**
 * @desc 网页容器页面
 */
open class WebViewActivity : OwnerAbstractActivity() {
    val mWebView by lazy { createViewWeb(this) }

    override fun initContentView() {
        setContentView(mWebView)
    }
}
