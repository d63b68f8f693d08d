/*
 * Top-level helpers for an Android app's UI and SDK setup. Factory functions build placeholder,
 * image, text and web views. The setTransitionStatus family maps an HttpResponseBody's START,
 * SUCCESS and FAILURE status onto a loading dialog, or onto a BaseQuickAdapter's empty view and a
 * SmartRefreshLayout's refresh and load-more switches. Other helpers debounce clicks, turn regex
 * matches into clickable spans, run a coroutine countdown, and wrap Umeng, Matisse and RxHttp.
 * State is shared through SpsConstance: umMobLink can write memberId, which the RxHttp parameter
 * hook reads on every request, and umInitial and rxHttpInitial both stop early when isReadAgree is
 * false.
 */
package com.game.base.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.game.base.BaseApplication
import com.game.base.R
import com.game.base.custom.LoadingDialog
import com.game.base.http.HttpResponseBody
import com.game.base.http.HttpResponseDataE
import com.game.base.http.HttpResponseDataM
import com.game.base.http.HttpResponseDataT
import com.game.base.http.HttpServiceFactory
import com.game.base.http.Status
import com.game.base.http.getMsg
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.util.Calendar
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import rxhttp.RxHttpPlugins

/**
 * 创建空view
 * @param context
 * @param hint 提示语
 * @param color 背景色
 */
fun createViewEmptyNull(
    context: Context,
    hint: String? = null,
    @ColorRes color: Int = android.R.color.transparent
): View {
    // Inflating with a null root drops the layout's own root layout params, so full-size params
    // are assigned by hand below.
    return LayoutInflater.from(context).inflate(
        R.layout.view_empty_null,
        null
    ).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // A null hint goes straight to setText, which leaves the hint area blank rather than
        // keeping any text defined in the layout.
        findViewById<TextView>(R.id.tvEmptyNullHint).text = hint
        // The color resource id is used as a background drawable; the default is transparent, so
        // whatever is behind the view shows through.
        setBackgroundResource(color)
    }
}

/**
 * 创建加载view
 * @param context
 * @param color 背景色
 */
fun createViewEmptyLoad(
    context: Context,
    @ColorRes color: Int = android.R.color.transparent
): View {
    // Same null-root inflation as the empty view, so match-parent params are set explicitly;
    // unlike the empty view there is no hint text to fill.
    return LayoutInflater.from(context).inflate(
        R.layout.view_empty_load,
        null
    ).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setBackgroundResource(color)
    }
}

/**
 * 创建ImageView
 * @param context
 * @param width
 * @param height
 */
fun createViewGameImage(
    context: Context,
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
): View {
    return ImageView(context).apply {
        // FrameLayout params are used, so width and height only take effect when the parent
        // accepts FrameLayout-style params.
        layoutParams = FrameLayout.LayoutParams(
            width,
            height
        )
        // FIT_XY stretches the bitmap to both bounds and ignores its aspect ratio.
        scaleType = ImageView.ScaleType.FIT_XY
    }
}

/**
 * 创建底部textView
 * @param context
 */
fun createViewTextBottom(
    context: Context
): View {
    // Returned without layout params, so the parent it is added to decides its size.
    return LayoutInflater.from(context).inflate(
        R.layout.item_game_details_footer,
        null
    )
}

/**
 * 创建TextView
 * @param context
 */
fun createViewTextMove(
    context: Context,
    text: String,
    textSize: Float = 12F,
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    @ColorRes textColor: Int = R.color.black,
    @ColorRes background: Int = R.color.white
): View {
    return TextView(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            width,
            height
        )
        // Five dp is converted to pixels once and used for both top and bottom padding; left and
        // right padding stay zero.
        ConvertUtils.dp2px(5F).let {
            setPadding(0, it, 0, it)
        }
        gravity = Gravity.CENTER
        this.text = text
        // The single-argument setTextSize treats the value as sp, so the default 12F means 12sp.
        setTextSize(textSize)
        // The text color is resolved from the resource id now, so later theme or resource changes
        // are not picked up.
        setTextColor(ColorUtils.getColor(textColor))
        setBackgroundResource(background)
    }
}

/**
 * 创建webview
 * @param context
 */
fun createViewWeb(
    context: Context
): WebView {
    return WebView(context).apply {
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        webViewClient = WebViewClient()
        settings.apply {
            setSupportZoom(false)
            //自适应宽度
            loadWithOverviewMode = true
            defaultTextEncodingName = "utf-8"
            //自动加载图片
            loadsImagesAutomatically = true
            allowFileAccess = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            // LOAD_NO_CACHE makes every load go to the network and ignores cached responses.
            cacheMode = WebSettings.LOAD_NO_CACHE
            setGeolocationEnabled(true)
            loadWithOverviewMode = true
        }
    }
}

/**
 * 处理请求状态 ApmConstance
 * @param context 请求事件发起页面的context
 * @param response 请求结果
 */
fun setTransitionStatus(
    context: Context,
    response: HttpResponseBody<*>
) {
    // Only drives the shared LoadingDialog; statuses other than the three handled here are
    // ignored, so a request that never reaches SUCCESS or FAILURE leaves the dialog shown.
    when (response.status) {
        Status.START -> LoadingDialog.show(context, R.layout.dialog_load_style_1)

        Status.SUCCESS -> LoadingDialog.dismiss()

        Status.FAILURE -> {
            LoadingDialog.dismiss()
            // The toast text comes from getMsg applied to the response error, or null when the
            // response carries no error.
            ToastUtils.showShort(
                response.error?.let { getMsg(it) }
            )
        }

        else -> {}
    }
}

/**
 * 处理普通请求状态 ApmConstance
 * @param context 请求事件发起页面的context
 * @param response 请求结果
 * @param adapter adapter绑定数据
 * @param refresh 刷新布局
 * @param isEnableLoadMore 请求结束后是否开启加载更多功能
 */
fun <E> setTransitionStatusE(
    context: Context,
    response: HttpResponseBody<HttpResponseDataE<E>>,
    adapter: BaseQuickAdapter<*, BaseViewHolder>? = null,
    refresh: SmartRefreshLayout? = null,
    isEnableLoadMore: Boolean
) {
    // The response payload, not the adapter, decides the branch below; the adapter's existing
    // items count as the cache that is kept on failure.
    val dataList: List<E>? = response.data?.data
    when (response.status) {
        Status.START -> {
            when {
                //判断是否缓存存在，此状态不作提示
                dataList.isNullOrEmpty() -> {
                    // The loading view is installed only for a non-null adapter with no items and
                    // no empty view yet. Refresh and load-more are then turned off until a SUCCESS
                    // or FAILURE call turns them back on.
                    if (adapter?.data.isNullOrEmpty() && adapter != null)
                        if (!adapter.hasEmptyView()) {
                            adapter.bqaEmptyViewLoad()
                            refresh?.setEnableRefresh(false)
                            refresh?.setEnableLoadMore(false)
                        }
                }
            }
        }

        Status.FAILURE -> {
            // The fallback message means "unknown error" and is used when there is no error or
            // getMsg gives null.
            val msg = response.error?.let { getMsg(it) } ?: "未知错误"
            when {
                //判断是否缓存存在，有缓存直接使用
                dataList.isNullOrEmpty() -> {
                    // With no new data and no items already shown, the failure message goes into
                    // the empty view; with items shown, they are kept and the message is only
                    // toasted.
                    if (adapter?.data.isNullOrEmpty()) {
                        if (adapter != null) {
                            adapter.bqaEmptyViewNull(msg)
                        }
                        refresh?.setEnableLoadMore(false)
                    } else {
                        ToastUtils.showShort(msg)
                        refresh?.setEnableLoadMore(isEnableLoadMore)
                    }
                }

                else -> {
                    ToastUtils.showShort(msg)
                    refresh?.setEnableLoadMore(isEnableLoadMore)
                }
            }
            // Both finish calls pass false so SmartRefreshLayout ends whichever gesture is running
            // as a failure; refresh is re-enabled in case START had turned it off.
            refresh?.finishRefresh(false)
            refresh?.finishLoadMore(false)
            refresh?.setEnableRefresh(true)
        }

        Status.SUCCESS -> {
            when {
                //判断是否缓存存在，若存在则使用缓存
                dataList.isNullOrEmpty() -> {
                    // An empty success on an empty list shows the empty view with no message. An
                    // empty success on a list that already has items keeps them and removes any
                    // empty view.
                    if (adapter?.data.isNullOrEmpty()) {
                        if (adapter != null) {
                            adapter.bqaEmptyViewNull()
                        }
                        refresh?.setEnableLoadMore(false)
                    } else {
                        adapter?.removeEmptyView()
                        refresh?.setEnableLoadMore(isEnableLoadMore)
                    }
                }

                else -> {
                    adapter?.removeEmptyView()
                    refresh?.setEnableLoadMore(isEnableLoadMore)
                }
            }
            // Both header and footer are finished as successful, whichever one started the
            // request.
            refresh?.finishRefresh(true)
            refresh?.finishLoadMore(true)
            refresh?.setEnableRefresh(true)
        }

        else -> {}
    }
}

/**
 * 处理再封装请求状态 ApmConstance
 * @param context 请求事件发起页面的context
 * @param response 请求结果
 * @param adapter adapter绑定数据
 * @param refresh 刷新布局
 * @param isEnableLoadMore 请求结束后是否开启加载更多功能
 */
fun <T> setTransitionStatusT(
    context: Context,
    response: HttpResponseBody<HttpResponseDataT<T>>,
    adapter: BaseQuickAdapter<*, BaseViewHolder>? = null,
    refresh: SmartRefreshLayout? = null,
    isEnableLoadMore: Boolean
) {
    // Unlike the list variant, only null counts as missing here: a non-null payload that is itself
    // an empty collection takes the has-data branches.
    val dataList: T? = response.data?.data
    when (response.status) {
        Status.START -> {
            when {
                //判断是否缓存存在，此状态不作提示
                dataList == null -> {
                    // Same START rule as setTransitionStatusE: install the loading view only for
                    // an existing, itemless adapter that has no empty view yet.
                    if (adapter?.data.isNullOrEmpty() && adapter != null)
                        if (!adapter.hasEmptyView()) {
                            adapter.bqaEmptyViewLoad()
                            refresh?.setEnableRefresh(false)
                            refresh?.setEnableLoadMore(false)
                        }
                }
            }
        }

        Status.FAILURE -> {
            // Failure handling matches the list variant; only the emptiness test on the payload
            // differs.
            val msg = response.error?.let { getMsg(it) } ?: "未知错误"
            when {
                //判断是否缓存存在，有缓存直接使用
                dataList == null -> {
                    if (adapter?.data.isNullOrEmpty()) {
                        if (adapter != null) {
                            adapter.bqaEmptyViewNull(msg)
                        }
                        refresh?.setEnableLoadMore(false)
                    } else {
                        ToastUtils.showShort(msg)
                        refresh?.setEnableLoadMore(isEnableLoadMore)
                    }
                }

                else -> {
                    ToastUtils.showShort(msg)
                    refresh?.setEnableLoadMore(isEnableLoadMore)
                }
            }
            refresh?.finishRefresh(false)
            refresh?.finishLoadMore(false)
            refresh?.setEnableRefresh(true)
        }

        Status.SUCCESS -> {
            when {
                //判断是否缓存存在，若存在则使用缓存
                dataList == null -> {
                    // Null payload with an empty adapter shows the empty view and disables
                    // load-more. For example, a T of an empty list is non-null and so skips this
                    // branch.
                    if (adapter?.data.isNullOrEmpty()) {
                        if (adapter != null) {
                            adapter.bqaEmptyViewNull()
                        }
                        refresh?.setEnableLoadMore(false)
                    } else {
                        adapter?.removeEmptyView()
                        refresh?.setEnableLoadMore(isEnableLoadMore)
                    }
                }

                else -> {
                    adapter?.removeEmptyView()
                    refresh?.setEnableLoadMore(isEnableLoadMore)
                }
            }
            // Ends both refresh and load-more as successful and restores pull-to-refresh disabled
            // by START.
            refresh?.finishRefresh(true)
            refresh?.finishLoadMore(true)
            refresh?.setEnableRefresh(true)
        }

        else -> {}
    }
}

/**
 * 处理map请求状态 ApmConstance
 * @param context 请求事件发起页面的context
 * @param response 请求结果
 * @param adapter adapter绑定数据
 * @param refresh 刷新布局
 * @param isEnableLoadMore 请求结束后是否开启加载更多功能
 */
fun <K, V> setTransitionStatusM(
    context: Context,
    response: HttpResponseBody<HttpResponseDataM<K, V>>,
    adapter: BaseQuickAdapter<*, BaseViewHolder>? = null,
    refresh: SmartRefreshLayout? = null,
    isEnableLoadMore: Boolean
) {
    // An empty map counts as missing, the same as null, matching the list variant's isNullOrEmpty
    // test.
    val dataList: Map<K, V>? = response.data?.data
    when (response.status) {
        Status.START -> {
            when {
                //判断是否缓存存在，此状态不作提示
                dataList.isNullOrEmpty() -> {
                    // Loading view and disabled gestures only when the adapter is present, has no
                    // items and has no empty view yet.
                    if (adapter?.data.isNullOrEmpty() && adapter != null)
                        if (!adapter.hasEmptyView()) {
                            adapter.bqaEmptyViewLoad()
                            refresh?.setEnableRefresh(false)
                            refresh?.setEnableLoadMore(false)
                        }
                }
            }
        }

        Status.FAILURE -> {
            val msg = response.error?.let { getMsg(it) } ?: "未知错误"
            when {
                //判断是否缓存存在，有缓存直接使用
                dataList.isNullOrEmpty() -> {
                    // An empty or null map falls back to the adapter's current items: an empty
                    // adapter shows the message in the empty view, otherwise it is toasted.
                    if (adapter?.data.isNullOrEmpty()) {
                        if (adapter != null) {
                            adapter.bqaEmptyViewNull(msg)
                        }
                        refresh?.setEnableLoadMore(false)
                    } else {
                        ToastUtils.showShort(msg)
                        refresh?.setEnableLoadMore(isEnableLoadMore)
                    }
                }

                else -> {
                    ToastUtils.showShort(msg)
                    refresh?.setEnableLoadMore(isEnableLoadMore)
                }
            }
            // Marks both gestures as failed and restores pull-to-refresh.
            refresh?.finishRefresh(false)
            refresh?.finishLoadMore(false)
            refresh?.setEnableRefresh(true)
        }

        Status.SUCCESS -> {
            when {
                //判断是否缓存存在，若存在则使用缓存
                dataList.isNullOrEmpty() -> {
                    // No map data and an empty adapter gives the plain empty view with load-more
                    // off; existing items are kept and the empty view is removed.
                    if (adapter?.data.isNullOrEmpty()) {
                        if (adapter != null) {
                            adapter.bqaEmptyViewNull()
                        }
                        refresh?.setEnableLoadMore(false)
                    } else {
                        adapter?.removeEmptyView()
                        refresh?.setEnableLoadMore(isEnableLoadMore)
                    }
                }

                else -> {
                    adapter?.removeEmptyView()
                    refresh?.setEnableLoadMore(isEnableLoadMore)
                }
            }
            // Completes both gestures as successful and re-enables refresh.
            refresh?.finishRefresh(true)
            refresh?.finishLoadMore(true)
            refresh?.setEnableRefresh(true)
        }

        else -> {}
    }
}


/**
 * View点击防抖 ApmConstance
 * @param view
 * @param delayTime 过滤间隔时间
 * @param onClick
 */
fun setOnClickAntiShakeListener(
    view: View,
    delayTime: Long = 300L,
    onClick: (v: View?) -> Unit
) {
    // Each call keeps its own clickTime in this closure, and setting the listener replaces any
    // earlier listener on the view. Starting at zero lets the first click always through.
    var clickTime = 0L
    view.setOnClickListener {
        val nowTime = Calendar.getInstance().timeInMillis
        // The window is measured from the last accepted click, because dropped clicks do not
        // update clickTime. With delayTime 300: a click at 1000 runs, one at 1200 is dropped (200
        // < 300), and one at 1350 runs (350).
        if (nowTime - clickTime < delayTime) {
            return@setOnClickListener
        } else {
            clickTime = nowTime
            it ?: return@setOnClickListener
            onClick(it)
        }
    }
}

/**
 * 设置具有link的字符串 ApmConstance
 * @param source 文本
 * @param keywords 关键字（key：关键字区分标记 value：关键字正则）
 * @param color 关键字颜色
 * @param onClick 关键字点击回调（key：关键字区分标记）
 */
fun setStringKeywordsLinks(
    source: String,
    keywords: Map<Int, String>,
    @ColorRes color: Int = R.color.colorMain,
    onClick: ((Int) -> Unit)? = null
): SpannableString {
    // Every map entry is compiled as a regex and searched in the whole source, so every match of
    // every key gets its own span. Matches of different keys may overlap and both spans are kept.
    return SpannableString(source).apply {
        keywords.forEach { (key, word) ->
            val pattern = Pattern.compile(word)
            val matcher = pattern.matcher(source)
            while (matcher.find()) {
                setSpan(
                    object : ClickableSpan() {
                        override fun onClick(p0: View) {
                            // The callback gets the map key of the pattern that matched, not the
                            // matched text.
                            onClick?.invoke(key)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // The color is resolved each time the span is drawn; underline is
                            // turned off, so links differ from plain text only by color.
                            ds.color = ColorUtils.getColor(color)
                            ds.isUnderlineText = false
                        }
                    },
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }
}

/**
 * 倒计时 ApmConstance
 * @param scope
 * @param total 倒计时时长
 * @param delay 倒计时间隔时间
 * @param onStart 倒计时开始回调
 * @param onCompletion 倒计时结束回调
 * @param onEach 每个倒计时切片回调
 */
fun setCountdown(
    scope: CoroutineScope,
    total: Int,
    delay: Long,
    onStart: (() -> Unit)? = null,
    onCompletion: (() -> Unit)? = null,
    onEach: ((Int) -> Unit)? = null
): Job = flow {
    // Counts from total down to 1, waiting delay milliseconds after each value. For example, total
    // 3 and delay 1000 emit 3, 2 and 1 at about 0, 1000 and 2000 ms, and complete near 3000 ms. A
    // total of 0 or less emits nothing, so only onStart and onCompletion run.
    for (i in total downTo 1) {
        emit(i)
        delay(delay)
    }
}
    .flowOn(Dispatchers.Main)
    .onStart { onStart?.invoke() }
    .onCompletion { onCompletion?.invoke() }
    .onEach { onEach?.invoke(it) }
    .launchIn(scope)

/**
 * umSdk初始化
 */
fun umInitial() {
    //日志log
    UMConfigure.setLogEnabled(true)
    //预初始化，不会有友盟弹窗
    UMConfigure.preInit(BaseApplication.application, "YOUR_UMENG_APP_KEY", SpsConstance.channel)
    //设置友盟渠道号，正常初始化
    if (SpsConstance.isReadAgree == false) return
    // Full initialization and the share-platform settings below run only after the agreement check
    // above passes; pre-initialization runs on every call. The same file-provider authority string
    // is used again for Matisse capture.
    UMConfigure.init(BaseApplication.application, "YOUR_UMENG_APP_KEY", SpsConstance.channel, UMConfigure.DEVICE_TYPE_PHONE, null)
    //微信
    PlatformConfig.setWeixin("123456", "123456")
    //微信fileProvider
    PlatformConfig.setWXFileProvider("com.game.xiaoben.fileProvider")
    //QQ
    PlatformConfig.setQQZone("123456", "123456")
    //QQfileProvider
    PlatformConfig.setQQFileProvider("com.game.xiaoben.fileProvider")
}

/**
 * umShareWeb
 * @param activity
 * @param url 分享链接
 * @param title 分享标题
 * @param desc 分享描述
 * @param icon 分享ICON
 * @param onStart
 * @param onResult
 * @param onCancel
 * @param onError
 */
fun umShareWeb(
    activity: Activity,
    url: String,
    title: String,
    desc: String,
    icon: Int,
    onStart: ((SHARE_MEDIA?) -> Unit)? = null,
    onResult: ((SHARE_MEDIA?) -> Unit)? = null,
    onCancel: ((SHARE_MEDIA?) -> Unit)? = null,
    onError: ((SHARE_MEDIA?, Throwable?) -> Unit)? = null
) {
    // The thumbnail is built from the icon resource id in the activity's context.
    val web = UMWeb(url).apply {
        setTitle(title)
        setDescription(desc)
        setThumb(UMImage(activity, icon))
    }
    // Opens the share panel limited to QQ, QZone, WeChat and WeChat Moments; each listener event
    // is forwarded to the matching optional callback, and null callbacks are skipped.
    ShareAction(activity)
        .withMedia(web)
        .setDisplayList(
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE,
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE
        )
        .setCallback(object : UMShareListener {
            override fun onStart(p0: SHARE_MEDIA?) {
                onStart?.invoke(p0)
            }

            override fun onResult(p0: SHARE_MEDIA?) {
                onResult?.invoke(p0)
            }

            override fun onCancel(p0: SHARE_MEDIA?) {
                onCancel?.invoke(p0)
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                onError?.invoke(p0, p1)
            }
        })
        .open()
}

/**
 * umSdk mob link
 * @param activity
 * @param intent
 */
fun umMobLink(
    activity: Activity,
    intent: Intent? = null,
) {
    // Only onInstall acts: it copies the member_id query parameter into SpsConstance.memberId,
    // where rxHttpInitial's hook sends it with later requests. A missing uri or parameter leaves
    // the stored value unchanged; link and error events are ignored.
    val umLinkListener = object : UMLinkListener {
        override fun onInstall(map: HashMap<String?, String?>?, uri: Uri?) {
            val memberId = uri?.getQueryParameter("member_id") ?: return
            SpsConstance.memberId = memberId
        }

        override fun onLink(path: String?, map: HashMap<String?, String?>?) {}
        override fun onError(error: String?) {}
    }
    // Without an intent the install-time parameters are requested; with one, the URI in the
    // intent's data is handled instead.
    if (intent == null) {
        MobclickLink.getInstallParams(BaseApplication.application, umLinkListener)
    } else {
        MobclickLink.handleUMLinkURI(BaseApplication.application, intent.data, umLinkListener)
    }
}

/**
 * Opens the Matisse picker for images only, with camera capture stored through the given
 * file-provider authority, numbered selection up to maxSelectable, and Glide for thumbnails. The
 * picked items come back to the activity's result callback under requestCode.
 */
fun matisse(
    activity: Activity,
    maxSelectable: Int = 1,
    requestCode: Int = 100
) {
    Matisse.from(activity)
        .choose(MimeType.ofImage())
        .capture(true)//相机
        .captureStrategy(CaptureStrategy(true, "com.game.xiaoben.fileProvider"))//配置
        .countable(true)//勾选数字和对勾
        .maxSelectable(maxSelectable)//选中最大数
        .imageEngine(GlideEngine())//Glide
        .theme(R.style.Matisse_Zhihu1)
        .forResult(requestCode)
}

/**
 * httpRx初始化
 */
fun rxHttpInitial() {
    // Does nothing until the agreement flag allows it, so requests made before this succeeds use
    // RxHttp without this client and hook.
    if (SpsConstance.isReadAgree == false) return
    //自定义client
    RxHttpPlugins.init(HttpServiceFactory.client().build())
        .setOnParamAssembly {
            // Keeps the part of the system http.agent value from the first "(" through the first
            // ")", brackets included; for example "A (B) C" becomes "(B)".
            val ua = System.getProperty("http.agent")?.run {
                substring(indexOf("("), indexOf(")") + 1)
            }
            // The hook runs while each request is assembled, so channel, memberId and uid are read
            // fresh every time and later changes to them reach later requests.
            it.addHeader("ua", ua)
            it.addHeader("packageName", "com.game.xiaoben")
            it.addHeader("version", "1.0.106")
            it.addHeader("channel", SpsConstance.channel)
            it.add("member_id", SpsConstance.memberId)
            it.add("uid", SpsConstance.uid)
        }
        .setDebug(true)
}
