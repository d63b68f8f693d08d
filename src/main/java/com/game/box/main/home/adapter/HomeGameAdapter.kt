/*
 * Row adapter for the shared item_app_game layout. convert maps each item to an icon, a name and
 * one line of text, and the click listener set in init acts on the item type.
 */
package com.game.box.main.home.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.game.base.app.AbcConstance
import com.game.base.entity.GameBean
import com.game.base.entity.GamePresent
import com.game.base.entity.ServiceTitle
import com.game.base.image.loadCircleImage
import com.game.box.R
import com.game.box.main.toGameDetailsActivity
import java.io.File

/**
 * @desc 通用列表：游戏、礼包、开服、下载文件；点击游戏进详情，点击文件安装
 */
class HomeGameAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_app_game) {
    init {
        // A GameBean with a null id is ignored; GamePresent, ServiceTitle and other types do
        // nothing on tap.
        setOnItemClickListener { _, _, position ->
            when (val item = getItem(position)) {
                is GameBean -> item.id?.let { toGameDetailsActivity(it) }
                is File -> AppUtils.installApp(item)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: Any) {
        // A ServiceTitle whose list holds games A (server S1) and B (server S2) shows A's icon and
        // the text "A S1，B S2"; a File shows its length as a readable size such as KB or MB;
        // unknown types show all nulls.
        val (icon, name, text) = when (item) {
            is GameBean -> Triple(item.icon, item.name, item.intro)
            is GamePresent -> Triple(item.icon, item.name, item.content)
            is ServiceTitle -> Triple(item.list?.firstOrNull()?.icon, item.title,
                item.list?.joinToString("，") { "${it.name} ${it.server_name}" })
            is File -> Triple(null, item.name, ConvertUtils.byte2FitMemorySize(item.length()))
            else -> Triple(null, null, null)
        }
        // Files and unknown items pass a null icon here, leaving the image to the two
        // APP_LOGO_ICON arguments.
        holder.getView<ImageView>(R.id.ivAppGameIcon)
            .loadCircleImage(icon, AbcConstance.APP_LOGO_ICON, AbcConstance.APP_LOGO_ICON)
        holder.setText(R.id.tvAppGameName, name)
        holder.setText(R.id.tvAppGameText, text)
    }
}
