/*
 * Coupon list popup with one addRow row per coupon. An unclaimed coupon (is_get 0) calls
 * userCouponGet on the GameViewModel from the context's store, so the page owning that model sees
 * the result. A claimed coupon goes to listener with the row view, the index and the coupon.
 * setData swaps one entry and redraws every row.
 */
package com.game.box.main.popup

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.game.base.BaseApplication
import com.game.base.entity.WelfareCoupon
import com.game.base.jetpack.vm.GameViewModel
import com.game.box.R
import com.game.box.main.game.adapter.addRow

/**
 * @desc 优惠券列表弹窗：未领取的领取（页面vm处理结果），已领取的交给listener
 */
class CouponButtonPopup(context: Context, private val listener: (View?, Int, WelfareCoupon) -> Unit) :
    AppPopup(context, R.layout.popup_coupon_button) {
    /**
     * The context must be a ViewModelStoreOwner such as the activity, and the popup gets the
     * GameViewModel already held in that store.
     */
    private val mViewModel = ViewModelProvider(
        context as ViewModelStoreOwner,
        ViewModelProvider.AndroidViewModelFactory(BaseApplication.application)
    )[GameViewModel::class.java]
    private val llList = findViewById<LinearLayout>(R.id.llCouponList)
    private var mList = mutableListOf<WelfareCoupon>()

    fun fillData(list: MutableList<WelfareCoupon>): CouponButtonPopup {
        // Keeps the caller's list itself, so setData later writes into that same list.
        mList = list
        // Cleared first so that each call redraws the rows instead of appending them.
        llList.removeAllViews()
        list.forEachIndexed { index, coupon ->
            addRow(llList, "¥${coupon.money} ${coupon.name}", coupon.condition, if (coupon.is_get == 0) "领取" else "去使用")
                .setOnClickListener {
                    // A coupon with a null id requests userCouponGet with an empty string.
                    if (coupon.is_get == 0) mViewModel.userCouponGet(coupon.id.orEmpty()) else listener(it, index, coupon)
                }
        }
        return this
    }

    /**
     * The index must be inside mList. For example, replacing entry 2 with an is_get other than 0
     * turns that row's label to 去使用.
     */
    fun setData(index: Int, coupon: WelfareCoupon) {
        mList[index] = coupon
        fillData(mList)
    }
}
