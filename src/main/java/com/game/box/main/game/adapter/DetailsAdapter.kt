/*
 * Renders game detail sections, with every item type using one shared layout. Each item fills a
 * title, optional text and a body LinearLayout that is rebuilt on every bind. String entries in
 * the body become images, and gift, coupon and activity entries become rows built by addRow. Only
 * gift row buttons forward clicks, through the listener set with setOnItemClickSunListener,
 * passing the index inside that item's own list. The QQ view is registered as an adapter
 * child-click view.
 */
package com.game.box.main.game.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.game.base.app.createViewGameImage
import com.game.base.entity.GameDetailsItem
import com.game.base.entity.GameDoing
import com.game.base.entity.WelfareCoupon
import com.game.base.entity.WelfareGift
import com.game.box.R

/**
 * 游戏详情与福利：0 文本，1 文本列表，2 介绍与图片，4 优惠券，5 活动，6 礼包
 */
class DetailsAdapter : BaseMultiItemQuickAdapter<GameDetailsItem<*>, BaseViewHolder>() {

    private var mSunListener: ((BaseQuickAdapter<*, *>, View, Int, Any) -> Unit)? = null

    init {
        // All six registered types share one layout; the differences come from the item's fields
        // in convert.
        intArrayOf(0, 1, 2, 4, 5, 6).forEach { addItemType(it, R.layout.item_game_details) }
        addChildClickViewIds(R.id.tvGameDetailsNullQQ)
    }

    /**条目内列表的点击：position为数据在条目列表中的位置*/
    fun setOnItemClickSunListener(listener: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int, bean: Any) -> Unit) {
        mSunListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: GameDetailsItem<*>) {
        // A List is joined with newlines, and a String is parsed as HTML and trimmed. Any other
        // content gives null, which hides the text view.
        val content = when (val c = item.content) {
            is List<*> -> c.joinToString("\n")
            is String -> HtmlCompat.fromHtml(c, HtmlCompat.FROM_HTML_MODE_COMPACT).trim()
            else -> null
        }
        // A null title shows "优惠券福利". The QQ view shows only when the title is "游戏返利" or the type
        // is 5.
        holder.setText(R.id.tvGameDetailsTitle, item.title ?: "优惠券福利")
            .setText(R.id.tvGameDetailsContent, content)
            .setGone(R.id.tvGameDetailsContent, content.isNullOrEmpty())
            .setGone(R.id.tvGameDetailsNullQQ, item.title != "游戏返利" && item.type != 5)
        // Entries come from data, or from imgs when data is null; if both are null the body stays
        // empty. Coupon rows get no click listener, and activity rows get no button.
        val body = holder.getView<LinearLayout>(R.id.llGameDetailsBody)
        // Cleared on each bind because a recycled holder still has the previous item's rows.
        body.removeAllViews()
        (item.data ?: item.imgs).orEmpty().forEachIndexed { index, bean ->
            when (bean) {
                is String -> body.addView(createViewGameImage(context).also { Glide.with(it).load(bean).into(it as ImageView) })
                is WelfareGift -> addRow(body, bean.name, bean.content, if (bean.is_draw == 0) "领取" else "复制")
                    .setOnClickListener { mSunListener?.invoke(this, it, index, bean) }
                is WelfareCoupon -> addRow(body, "¥${bean.money} ${bean.name}", bean.condition, if (bean.is_get == 0) "领取" else "已领取")
                is GameDoing -> addRow(body, bean.title, bean.content, null)
            }
        }
    }
}

/**
 * 添加一行福利，返回其按钮（无按钮文字时隐藏）
 */
fun addRow(parent: LinearLayout, name: String?, content: String?, button: String?): TextView {
    // Inflated without attaching and then added once, so the row keeps the parent's layout params.
    val row = LayoutInflater.from(parent.context).inflate(R.layout.item_game_welfare, parent, false)
    parent.addView(row)
    row.findViewById<TextView>(R.id.tvWelfareName).text = name
    row.findViewById<TextView>(R.id.tvWelfareContent).text = content
    // The button is returned so the caller can attach a click listener. A null label hides it, as
    // with activity rows.
    return row.findViewById<TextView>(R.id.tvWelfareGiftGet).apply {
        text = button
        visibility = if (button == null) View.GONE else View.VISIBLE
    }
}
