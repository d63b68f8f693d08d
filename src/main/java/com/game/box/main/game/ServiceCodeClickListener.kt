/*
 * Turns a popup callback into a storage-write permission request from the fragment. The int
 * becomes the request code, so the fragment's permission result must map that same number back;
 * the view is ignored.
 */
package com.game.box.main.game

import android.Manifest
import android.view.View
import com.game.base.owner.OwnerViewBindingFragment

/**
 * 客服二维码弹窗回调：以弹窗类型为请求码申请存储权限，结果由fragment保存图片
 */
class ServiceCodeClickListener(private val fragment: OwnerViewBindingFragment<*>) : (View?, Int) -> Unit {
    override fun invoke(view: View?, type: Int) {
        fragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), type)
    }
}
