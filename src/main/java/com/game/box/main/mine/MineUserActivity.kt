/*
 * Shows the stored user's account fields and routes taps to the matching account screens through
 * toAccessActivity. Every field is read from SpsConstance.userInfo in onResume, so changes that
 * those screens save locally show up on return. Logout goes through BaseViewModel.userLogout. Only
 * a SUCCESS body clears the stored user and closes the screen.
 */
package com.game.box.main.mine

import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.game.base.BaseApplication
import com.game.base.BaseViewModel
import com.game.base.app.AccessAction.*
import com.game.base.app.SpsConstance
import com.game.base.app.actTransitionStatus
import com.game.base.app.doClickAntiShakeListener
import com.game.base.entity.OwnerStatusBar
import com.game.base.http.Status
import com.game.base.owner.OwnerViewBindingActivity
import com.game.box.R
import com.game.box.databinding.ActivityMineUserBinding
import com.game.box.main.toAccessActivity

/**
 * 个人信息：查看用户信息，进入各项账号设置，退出登录
 */
class MineUserActivity : OwnerViewBindingActivity<ActivityMineUserBinding>() {

    /**
     * Scoped to this activity, so its LiveData lives only as long as the screen.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.application)).get(BaseViewModel::class.java)
    }

    override fun getInflate(): (LayoutInflater) -> ActivityMineUserBinding = ActivityMineUserBinding::inflate

    override fun initStatusBar(statusBar: OwnerStatusBar) {
        statusBar.addView = mViewBinding.flMineUserBar
        statusBar.setBarColor(R.color.white)
        super.initStatusBar(statusBar)
    }

    override fun initView() {
        mViewBinding.ivMineUserBack.setOnClickListener { onBackPressed() }
        mViewBinding.tvMineUserNickname.doClickAntiShakeListener { toAccessActivity(SETTING_NICKNAME) }
        mViewBinding.tvMineUserQq.doClickAntiShakeListener { toAccessActivity(SETTING_QQ) }
        mViewBinding.tvMineUserVerify.doClickAntiShakeListener { toAccessActivity(VERIFICATION) }
        // The target is chosen at tap time from the stored user: a null or empty phone opens
        // PHONE_BIND, and anything else opens PHONE_VERIFY.
        mViewBinding.tvMineUserPhone.doClickAntiShakeListener {
            toAccessActivity(if (SpsConstance.userInfo?.phone.isNullOrEmpty()) PHONE_BIND else PHONE_VERIFY)
        }
        mViewBinding.tvMineUserPwd.doClickAntiShakeListener {
            // is_pwd equal to 0 opens PWD_SETTING. Any other value, including a missing user,
            // opens PWD_CHANGE.
            toAccessActivity(if (SpsConstance.userInfo?.is_pwd == 0) PWD_SETTING else PWD_CHANGE)
        }
        mViewBinding.tvMineUserLogout.doClickAntiShakeListener { mViewModel.userLogout() }
    }

    override fun onResume() {
        super.onResume()
        // With no stored user, every field shows an empty value or its not-set wording.
        val user = SpsConstance.userInfo
        mViewBinding.tvMineUserName.text = "账号：${user?.user_name ?: ""}"
        mViewBinding.tvMineUserNickname.text = "昵称：${user?.pet_name ?: ""}"
        mViewBinding.tvMineUserQq.text = "QQ：${user?.qq ?: ""}"
        mViewBinding.tvMineUserVerify.text = if (user?.name.isNullOrEmpty()) "实名认证：未认证" else "实名认证：${user?.name}"
        mViewBinding.tvMineUserPhone.text = if (user?.phone.isNullOrEmpty()) "绑定手机号" else "手机号：${user?.phone}"
        // Follows the same is_pwd rule as the tap handler, so the label matches the screen it
        // opens.
        mViewBinding.tvMineUserPwd.text = if (user?.is_pwd == 0) "设置密码" else "修改密码"
    }

    override fun initViewMode() {
        mViewModel.userLogoutLiveData.observe(this) { body ->
            actTransitionStatus(body)
            // actTransitionStatus sees every body, including START and FAILURE. Only success
            // clears the user, which also posts IsLogin(false), before the activity finishes.
            if (body.status != Status.SUCCESS) return@observe
            SpsConstance.clearUser()
            finish()
        }
    }
}
