/*
 * Shows a URL or server-provided agreement HTML in the inherited WebView, titled from
 * KEY_RICH_TEXT_TITLE. A URL extra is loaded directly. Otherwise the type extra goes to
 * userAgreement, and the returned content is rendered as HTML.
 */
package com.game.box.main.mine

import androidx.lifecycle.ViewModelProvider
import com.game.base.BaseApplication
import com.game.base.BaseViewModel
import com.game.base.app.actTransitionStatus
import com.game.base.http.Status
import com.game.box.main.web.WebViewActivity

/**
 * @desc 富文本页面：协议（KEY_RICH_TEXT_TYPE）或网页（KEY_RICH_TEXT_URL）
 */
class MineRichTextActivity : WebViewActivity() {
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.application))
            .get(BaseViewModel::class.java)
    }

    override fun initView() {
        title = intent?.extras?.getString("KEY_RICH_TEXT_TITLE")
    }

    override fun initViewMode() {
        mViewModel.userAgreementLiveData.observe(this) {
            actTransitionStatus(it)
            if (it.status != Status.SUCCESS) return@observe
            val data = it.data?.data ?: return@observe
            // A null base URL means relative links in the HTML have nothing to resolve against;
            // null content renders as an empty page.
            mWebView.loadDataWithBaseURL(null, data.content ?: "", "text/html", "utf-8", null)
        }
    }

    override fun initData() {
        val url = intent?.extras?.getString("KEY_RICH_TEXT_URL")
        // The URL takes precedence: when both extras are present, the agreement is never
        // requested.
        if (url != null) {
            mWebView.loadUrl(url)
            return
        }
        // With no type, the elvis returns from initData and nothing is loaded.
        mViewModel.userAgreement(intent?.extras?.getString("KEY_RICH_TEXT_TYPE") ?: return)
    }
}
