/*
 * Hosts a set of account pages (login, registration, phone binding, password and profile settings)
 * in one container, picking the first page from the action passed in the intent extras. The pages'
 * results come back through the activity-scoped AccessViewModel. Its LiveData observers here show
 * progress through actTransitionStatus and, only on success, finish the activity, swap the page or
 * run loginSuccess. For any action without its own page, it also starts the one-key phone login
 * SDK. That SDK's token callback exchanges the token through the view model and ends in the same
 * loginSuccess path. A fragment lifecycle callback keeps the toolbar title matched to whichever
 * page is resumed.
 */
package com.game.box.main.access

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ResourceUtils
import com.game.base.BaseApplication
import com.game.base.app.AbcConstance
import com.game.base.app.AccessAction
import com.game.base.app.AccessAction.*
import com.game.base.app.SpsConstance
import com.game.base.app.actTransitionStatus
import com.game.base.entity.AccessUser
import com.game.base.entity.OwnerStatusBar
import com.game.base.http.Status
import com.game.base.jetpack.vm.AccessViewModel
import com.game.base.owner.OwnerViewBindingActivity
import com.game.box.R
import com.game.box.databinding.ActivityAccessBinding
import com.game.box.main.LoginCarrier
import com.game.box.main.checkLogin
import com.game.box.main.toAccessActivity
import com.game.box.main.toMainActivity
import com.game.box.main.mine.MineUserActivity
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

class AccessActivity : OwnerViewBindingActivity<ActivityAccessBinding>() {

    /**
     * Set only when the token callback sees code 600001 and cleared on 700000 or 700001. It gates
     * the failure toast so failures are announced only after that code has been seen.
     */
    private var isStartAuthPageSuccess = false

    /**
     * Falls back to LOGIN when extras are missing or the value is not an AccessAction, so a bare
     * launch shows the login page and starts one-key login.
     */
    private val mAction by lazy {
        intent?.extras?.getSerializable("KEY_ACCESS_ACTION") as? AccessAction ?: LOGIN
    }

    /**
     * Optional action run after a successful login; when the caller passed none, every invoke
     * below does nothing.
     */
    private val mLoginCarrier by lazy {
        intent?.extras?.getParcelable<LoginCarrier>("KEY_ACCESS_CARRIER")
    }

    /**
     * Obtained through ViewModelProvider with this activity as owner, so it survives configuration
     * changes and lives until the activity finishes.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.application)).get(AccessViewModel::class.java)
    }

    override fun getInflate(): (LayoutInflater) -> ActivityAccessBinding = ActivityAccessBinding::inflate

    override fun initStatusBar(statusBar: OwnerStatusBar) {
        statusBar.addView = mViewBinding.flAccessBar
        statusBar.setBarColor(R.color.white)
        super.initStatusBar(statusBar)
    }

    override fun initView() {
        mViewBinding.ivAccessBack.setOnClickListener { onBackPressed() }
        // Stored on the view model before the first page is added, so the value is already set
        // when that page starts.
        mViewModel.mAccessAction = mAction
        // The first page is added without a back stack entry, so back from it leaves the activity.
        // Every action not listed, such as LOGIN, LOGIN_FAB, LOGIN_CHANNEL or LOGIN_AUTH, gets the
        // login page and also starts one-key login.
        replaceFragment(when (mAction) {
            SETTING_USERNAME -> AccessSettingFragment.newInstance()
            SETTING_NICKNAME -> AccessSettingFragment.newInstance()
            SETTING_QQ -> AccessSettingFragment.newInstance()
            PHONE_BIND -> AccessPhoneBindFragment.newInstance()
            PHONE_VERIFY -> AccessPhoneVerifyFragment.newInstance()
            VERIFICATION -> AccessVerifyFragment.newInstance()
            PWD_CHANGE -> AccessPwdChangeFragment.newInstance()
            PWD_SETTING -> AccessPwdSettingFragment.newInstance()
            else -> { onKeyLogin(); AccessLoginFragment.newInstance() }
        }, false)
        // Passing true also reports nested fragments. The registration is removed again in
        // onDestroy.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true)
    }

    /**
     * Every call goes through the nullable helper, so if getInstance yields null the whole
     * sequence is skipped and only the normal login page remains. Results arrive later in
     * mTokenListener.
     */
    private fun onKeyLogin() {
        mPhoneNumberAuthHelper?.setAuthSDKInfo("YOUR_AUTH_SDK_SECRET")
        mPhoneNumberAuthHelper?.checkEnvAvailable(2)
        val configBuilder = AuthUIConfig.Builder()
            .setLightColor(true).setNavColor(ColorUtils.getColor(R.color.white)).setNavReturnHidden(true)
            .setNavText("用户登录").setNavTextColor(ColorUtils.getColor(R.color.black)).setNavTextSizeDp(19)
            .setLogoImgDrawable(ResourceUtils.getDrawable(AbcConstance.APP_LOGO_ICON)).setSloganHidden(true)
            .setLogBtnBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.bg_selector_50dp_ash_main))
            .setSwitchAccTextColor(ColorUtils.getColor(R.color.FF_666666)).setSwitchAccTextSizeDp(15)
            .setAppPrivacyColor(ColorUtils.getColor(R.color.FF_666666), ColorUtils.getColor(R.color.colorMain))
            .setCheckboxHidden(true)
        mPhoneNumberAuthHelper?.setAuthUIConfig(configBuilder.create())
        mPhoneNumberAuthHelper?.getLoginToken(this, 5000)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a login completed on another screen also closes this one. LOGIN
        // always runs the carrier, LOGIN_FAB runs it only for a user with is_new == 1, and
        // LOGIN_CHANNEL opens the main screen instead.
        if (mAction == LOGIN && checkLogin()) {
            mLoginCarrier?.invoke()
            finish()
        } else if (mAction == LOGIN_FAB && checkLogin()) {
            if (SpsConstance.userInfo?.is_new == 1) mLoginCarrier?.invoke() // 检测是否是新用户
            finish()
        } else if (mAction == LOGIN_CHANNEL && checkLogin()) {
            toMainActivity()
            finish()
        }
    }

    override fun initViewMode() {
        // Null values are ignored; accessVerifyPhoneLiveData posts null here before switching to
        // the bind page.
        mViewModel.accessGetCodeLiveData.observe(this) { body ->
            actTransitionStatus(body ?: return@observe)
        }
        // Each observer passes the result to actTransitionStatus first and acts further only on
        // Status.SUCCESS. This observer also stops when the payload carries no user.
        mViewModel.accessUserLiveData.observe(this) { body ->
            actTransitionStatus(body)
            if (body.status != Status.SUCCESS) return@observe
            val data = body.data?.data
            loginSuccess(data ?: return@observe)
        }
        mViewModel.accessBindPhoneLiveData.observe(this) { body ->
            actTransitionStatus(body)
            if (body.status != Status.SUCCESS) return@observe
            finish()
        }
        mViewModel.accessChangePwdLiveData.observe(this) { body ->
            actTransitionStatus(body)
            if (body.status != Status.SUCCESS) return@observe
            // After a password change the stored user is cleared and the user screen closed. The
            // login page then replaces the current page with no back stack entry, so back cannot
            // return to the change form.
            SpsConstance.clearUser()
            ActivityUtils.finishActivity(MineUserActivity::class.java) // 清理页面
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out)
            transaction.replace(R.id.flAccessBody, AccessLoginFragment.newInstance())
            transaction.commit()
        }
        mViewModel.accessSettingPwdLiveData.observe(this) { body ->
            actTransitionStatus(body)
            if (body.status != Status.SUCCESS) return@observe
            finish()
            toast(body.data?.message)
        }
        mViewModel.accessVerifyPhoneLiveData.observe(this) { body ->
            actTransitionStatus(body)
            if (body.status != Status.SUCCESS) return@observe
            mViewModel.accessGetCodeLiveData.postValue(null)
            // Like the password branch, this replace is not added to the back stack, so back skips
            // the verify page.
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out)
            transaction.replace(R.id.flAccessBody, AccessPhoneBindFragment.newInstance())
            transaction.commit()
        }
        mViewModel.userInfoLiveData.observe(this) { body ->
            actTransitionStatus(body)
            if (body.status != Status.SUCCESS) return@observe
            finish()
        }
    }


    override fun onBackPressed() {
        // For LOGIN_CHANNEL with an empty back stack, back closes every activity rather than only
        // this one.
        if (mAction == LOGIN_CHANNEL) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                super.onBackPressed()
            } else {
                ActivityUtils.finishAllActivities()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
    }

    /**
     * The register link picks its page by channel: "DEFAULT" gets AccessRegisterFragment and any
     * other channel gets AccessRegisterPhoneFragment. Both links push onto the back stack.
     */
    fun onClick(view: View) {
        when(view.id) {
            R.id.tvAccessLoginRegister -> {
                if (SpsConstance.channel == "DEFAULT") {
                    replaceFragment(AccessRegisterFragment.newInstance())
                } else {
                    replaceFragment(AccessRegisterPhoneFragment.newInstance())
                }
            }
            R.id.tvAccessLoginPwdForget -> replaceFragment(AccessPwdForgetFragment.newInstance())
        }
    }

    /**
     * LOGIN_AUTH only returns the uid with result code 100 and stops. Otherwise the carrier runs
     * (for LOGIN_FAB only when is_new == 1), the main screen opens when forceLogin is true, and
     * the activity finishes. After a one-key login, user_name_rs == 1 leads to username setting;
     * failing that, is_pwd == 0 leads to password setting, so the username check wins when both
     * hold.
     */
    fun loginSuccess(data: AccessUser, isOneKeyLogin: Boolean = false) {
        if (mAction == LOGIN_AUTH) {
            val intent = Intent().apply { putExtra("uid", data.uid) }
            setResult(100, intent)
            finish()
            return
        } else {
            if (mAction == LOGIN_FAB) {
                if (data.userInfo?.is_new == 1) mLoginCarrier?.invoke()
            }else {
                mLoginCarrier?.invoke()
            }
        }
        if (SpsConstance.forceLogin == true) toMainActivity()
        finish()
        if (isOneKeyLogin) when {
            data.userInfo?.user_name_rs == 1 -> toAccessActivity(SETTING_USERNAME)
            data.userInfo?.is_pwd == 0 -> toAccessActivity(PWD_SETTING)
            else -> return
        }
    }

    /**
     * Code 600001 marks the auth page as shown, and code 600000 carries a token. Any other success
     * code is ignored.
     */
    private val mTokenListener = object : TokenResultListener {
        override fun onTokenSuccess(result: String) {
            LogUtils.e("onTokenSuccess:$result")
            val ret = TokenRet.fromJson(result)
            if ("600001" == ret.code) {
                isStartAuthPageSuccess = true
            } else if ("600000" == ret.code) {
                val token = ret.token
                // rxLifeScope ties the request to this activity's lifecycle. On error the SDK page
                // stays open with its loading hidden and the message is toasted.
                rxLifeScope.launch({
                    val user = mViewModel.oneKeyLogin(token)
                    mPhoneNumberAuthHelper?.quitLoginPage()
                    loginSuccess(user, true)
                }, {
                    toast(it.message)
                    mPhoneNumberAuthHelper?.hideLoginLoading()
                })
            }
        }

        override fun onTokenFailed(result: String) {
            LogUtils.e("onTokenFailed:$result")
            val ret = TokenRet.fromJson(result)
            // For example, code 700001 after a shown page toasts and then clears the flag, while
            // 700000 clears it without a toast. The loading indicator is hidden in every case.
            if (isStartAuthPageSuccess && "700000" != ret.code) {
                toast("一键登录失败切换到其他登录方式\n${ret.msg}${ret.code}")
            }
            if ("700000" == ret.code || "700001" == ret.code) {
                isStartAuthPageSuccess = false
            }
            mPhoneNumberAuthHelper?.hideLoginLoading()
        }
    }

    /**
     * Created on first use in onKeyLogin. It is lazy, so mTokenListener, declared above, is
     * already initialized when getInstance receives it.
     */
    private val mPhoneNumberAuthHelper: PhoneNumberAuthHelper? by lazy { PhoneNumberAuthHelper.getInstance(this, mTokenListener) }

    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fm: FragmentManager, fragment: Fragment) {
            super.onFragmentResumed(fm, fragment)
            // A fragment matching none of these types leaves the current title unchanged.
            when(fragment) {
                is AccessLoginFragment -> mViewBinding.tvAccessTitle.text = "用户登录"
                is AccessPhoneBindFragment -> mViewBinding.tvAccessTitle.text = "绑定手机号"
                is AccessPhoneVerifyFragment -> mViewBinding.tvAccessTitle.text = "验证原手机号"
                is AccessPwdChangeFragment -> mViewBinding.tvAccessTitle.text = "修改密码"
                is AccessPwdForgetFragment -> mViewBinding.tvAccessTitle.text = "忘记密码"
                is AccessRegisterFragment -> mViewBinding.tvAccessTitle.text = "用户注册"
                is AccessRegisterPhoneFragment -> mViewBinding.tvAccessTitle.text = "用户注册"
                is AccessSettingFragment -> mViewBinding.tvAccessTitle.text = "设置"
                is AccessVerifyFragment -> mViewBinding.tvAccessTitle.text = "实名认证"
            }
        }
    }

    /**
     * 替换内容页，isToBackStack 时带动画并加入返回栈
     */
    private fun replaceFragment(fragment: Fragment, isToBackStack: Boolean = true) {
        // setCustomAnimations applies only to operations added after it, so it must come before
        // replace. The non-back-stack branch adds the page without animation.
        val transaction = supportFragmentManager.beginTransaction()
        if (isToBackStack) {
            transaction.setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out)
            transaction.replace(R.id.flAccessBody, fragment)
            transaction.addToBackStack(null)
        } else {
            transaction.replace(R.id.flAccessBody, fragment)
        }
        transaction.commit()
    }

}
