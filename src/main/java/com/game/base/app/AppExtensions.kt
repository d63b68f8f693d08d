/*
 * Thin extension wrappers that expose app helpers on Activity, Fragment, adapter, layout and View
 * receivers. Most forward straight to top-level functions, and mulTransitionStatus maps a request
 * status onto MultiStateLayout states.
 */
package com.game.base.app

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.view.View
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.game.base.custom.MultiStateLayout
import com.game.base.http.HttpResponseBody
import com.game.base.http.HttpResponseDataT
import com.game.base.http.Status
import com.game.base.http.getMsg
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 协议文本：《用户协议》点击回调1，《隐私政策》点击回调2
 */
fun String.doAgreeLinks(onClick: (Int) -> Unit): SpannableString =
    setStringKeywordsLinks(this, mapOf(1 to "《用户协议》", 2 to "《隐私政策》"), onClick = onClick)

fun Activity.actMobLink(intent: Intent? = null) = umMobLink(this, intent)

fun Activity.actTransitionStatus(body: HttpResponseBody<*>) = setTransitionStatus(this, body)

/**
 * Uses requireContext, so it throws IllegalStateException if called while the fragment is not
 * attached.
 */
fun <T> Fragment.fraTransitionStatusT(
    body: HttpResponseBody<HttpResponseDataT<T>>,
    adapter: BaseQuickAdapter<*, BaseViewHolder>? = null,
    refresh: SmartRefreshLayout? = null
) = setTransitionStatusT(requireContext(), body, adapter, refresh, false)

fun BaseQuickAdapter<*, *>.bqaEmptyViewNull(hint: String? = null) =
    setEmptyView(createViewEmptyNull(context, hint))

fun BaseQuickAdapter<*, *>.bqaEmptyViewLoad() = setEmptyView(createViewEmptyLoad(context))

/**
 * The when covers every Status value, so adding one to the enum fails to compile here until it is
 * handled. A FAILURE with no error passes a null hint.
 */
fun MultiStateLayout.mulTransitionStatus(body: HttpResponseBody<*>) = when (body.status) {
    Status.START -> showLoading()
    Status.SUCCESS -> showContent()
    Status.FAILURE -> showEmpty(body.error?.let { getMsg(it) })
}

fun View.doClickAntiShakeListener(onClick: (View?) -> Unit) = setOnClickAntiShakeListener(this, onClick = onClick)
