/*
 * Loads each GameBean's pic into the banner holder's image with Glide; Glide.with(view) ties the
 * request to the lifecycle of the view's host.
 */
package com.game.box.main.home.adapter

import com.bumptech.glide.Glide
import com.game.base.entity.GameBean
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * @desc 首页轮播：游戏大图
 */
class HomeBannerAdapter(list: List<GameBean>) : BannerImageAdapter<GameBean>(list) {
    override fun onBindView(holder: BannerImageHolder, data: GameBean, position: Int, size: Int) {
        Glide.with(holder.imageView).load(data.pic).into(holder.imageView)
    }
}
