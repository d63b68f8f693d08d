/*
 * Fills the "mine" card with a login prompt and the app logo when logged out, or with the user's
 * name, avatar and coin, coupon and collection counts when logged in. initData picks the branch
 * with checkLogin and fires the userInfo and userMine requests; initViewMode renders their
 * LiveData results. Each IsLogin event observed through AfbConstance runs initData again. A tap on
 * the card checks login at that moment and opens either the user page or the login page.
 */
package com.game.box.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.game.base.BaseApplication
import com.game.base.BaseViewModel
import com.game.base.app.AbcConstance
import com.game.base.app.AfbConstance
import com.game.base.app.doClickAntiShakeListener
import com.game.base.entity.IsLogin
import com.game.base.http.Status
import com.game.base.image.loadCircleImage
import com.game.base.owner.OwnerViewBindingFragment
import com.game.box.databinding.ItemAppGameBinding

/**
 * @desc 我的：未登录时进入登录，登录后进入个人信息
 */
class MainMineFragment : OwnerViewBindingFragment<ItemAppGameBinding>() {
    /**
     * Owned by this fragment, so it is a separate instance from any BaseViewModel obtained by
     * other owners.
     */
    private val mViewModel: BaseViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.application))
            .get(BaseViewModel::class.java)
    }

    companion object {
        fun newInstance(): MainMineFragment {
            return MainMineFragment()
        }
    }

    override fun getInflate(): (LayoutInflater, ViewGroup?, Boolean) -> ItemAppGameBinding =
        ItemAppGameBinding::inflate

    override fun initView() {
        mViewBinding.root.doClickAntiShakeListener {
            if (checkLogin()) toMineUserActivity() else toAccessActivity()
        }
    }

    override fun initViewMode() {
        mViewModel.userInfoLiveData.observe(viewLifecycleOwner) {
            // Non-success states and a null body leave the card text as it was.
            if (it.status != Status.SUCCESS) return@observe
            val userInfo = it.data?.data ?: return@observe
            // The nickname is used unless it is null; an empty nickname still shows as empty,
            // because the fallback to user_name applies only to null.
            mViewBinding.tvAppGameName.text = userInfo.pet_name ?: userInfo.user_name
            mViewBinding.ivAppGameIcon.loadCircleImage(userInfo.face, AbcConstance.APP_LOGO_ICON, AbcConstance.APP_LOGO_ICON)
        }
        mViewModel.userMineLiveData.observe(viewLifecycleOwner) {
            if (it.status != Status.SUCCESS) return@observe
            val userMine = it.data?.data ?: return@observe
            mViewBinding.tvAppGameText.text =
                "金币：${userMine.coin}  代金券：${userMine.coupon_num}  收藏：${userMine.collect_num}"
        }
        // Tied to the view lifecycle: each login event either refetches both requests or, if
        // checkLogin is false, resets the placeholders.
        AfbConstance.observe(viewLifecycleOwner, IsLogin::class.java) { initData() }
    }

    /**
     * The early return stops the logged-out placeholders from overwriting fetched data; with no
     * uid, no request is made.
     */
    override fun initData() {
        if (checkLogin()) {
            mViewModel.userInfo()
            mViewModel.userMine()
            return
        }
        mViewBinding.tvAppGameName.text = "点击登录"
        mViewBinding.tvAppGameText.text = "登录后查看金币和代金券"
        mViewBinding.ivAppGameIcon.setImageResource(AbcConstance.APP_LOGO_ICON)
    }
}
