/*
 * Concrete account forms on AccessFormFragment. Each one fixes its hints, says whether box two is
 * an SMS code for box one, and maps the submitted texts by position to one AccessViewModel call.
 * Results come back through the shared activity view model, not here. The login form adds the
 * register and forgot-password links, phone verification pre-fills the stored phone, and the
 * settings form picks its hints and request from mAccessAction.
 */
package com.game.box.main.access

import android.view.View
import com.game.base.app.AccessAction
import com.game.base.app.SpsConstance
import com.game.box.R

class AccessLoginFragment : AccessFormFragment() {
    companion object {
        fun newInstance() = AccessLoginFragment()
    }

    override val hints = listOf("请输入账号/手机号", "请输入密码")

    override fun initView() {
        super.initView()
        mViewBinding.tvAccessFormSubmit.setText(R.string.access_login)
        mViewBinding.llAccessFormLogin.visibility = View.VISIBLE
        // Must be hosted by AccessActivity, whose onClick receives the tapped link view.
        mViewBinding.tvAccessLoginRegister.setOnClickListener { (activity as AccessActivity).onClick(it) }
        mViewBinding.tvAccessLoginPwdForget.setOnClickListener { (activity as AccessActivity).onClick(it) }
    }

    /**
     * values[0] is the account or phone and values[1] the password; the hidden third box is not
     * read.
     */
    override fun submit(values: List<String>) = mViewModel.accessLogin(values[0], values[1])
}

class AccessRegisterFragment : AccessFormFragment() {
    companion object {
        fun newInstance() = AccessRegisterFragment()
    }

    override val hints = listOf("请输入用户名", "请输入密码")

    override fun submit(values: List<String>) = mViewModel.accessRegister(values[0], values[1])
}

class AccessRegisterPhoneFragment : AccessFormFragment() {
    companion object {
        fun newInstance() = AccessRegisterPhoneFragment()
    }

    override val hints = listOf("请输入手机号", "请输入验证码", "请输入密码")
    override val hasCode = true

    /**
     * Order follows the hints: phone, code, then password, where the code is the one sent for the
     * phone in box one.
     */
    override fun submit(values: List<String>) = mViewModel.accessRegisterPhone(values[0], values[1], values[2])
}

class AccessPwdForgetFragment : AccessFormFragment() {
    companion object {
        fun newInstance() = AccessPwdForgetFragment()
    }

    override val hints = listOf("请输入手机号", "请输入验证码", "请输入新密码")
    override val hasCode = true

    override fun submit(values: List<String>) = mViewModel.accessPwdForget(values[0], values[1], values[2])
}

class AccessPwdChangeFragment : AccessFormFragment() {
    companion object {
        fun newInstance() = AccessPwdChangeFragment()
    }

    override val hints = listOf("请输入原密码", "请输入新密码", "请确认新密码")

    /**
     * Both new-password texts are passed exactly as typed, with no comparison here.
     */
    override fun submit(values: List<String>) = mViewModel.accessPwdChange(values[0], values[1], values[2])
}

class AccessPwdSettingFragment : AccessFormFragment() {
    companion object {
        fun newInstance() = AccessPwdSettingFragment()
    }

    override val hints = listOf("请输入密码", "请确认密码")

    override fun submit(values: List<String>) = mViewModel.accessPwdSetting(values[0], values[1])
}

class AccessPhoneVerifyFragment : AccessFormFragment() {
    companion object {
        fun newInstance() = AccessPhoneVerifyFragment()
    }

    override val hints = listOf("请输入原手机号", "请输入验证码")
    override val hasCode = true

    override fun initView() {
        super.initView()
        // Runs after super.initView; when no user info is stored, setText(null) leaves the box
        // empty.
        mViewBinding.etAccessForm1.setText(SpsConstance.userInfo?.phone)
    }

    override fun submit(values: List<String>) = mViewModel.accessPhoneVerify(values[0], values[1])
}

class AccessPhoneBindFragment : AccessFormFragment() {
    companion object {
        fun newInstance() = AccessPhoneBindFragment()
    }

    override val hints = listOf("请输入新手机号", "请输入验证码")
    override val hasCode = true

    override fun submit(values: List<String>) = mViewModel.accessPhoneBind(values[0], values[1])
}

class AccessVerifyFragment : AccessFormFragment() {
    companion object {
        fun newInstance() = AccessVerifyFragment()
    }

    override val hints = listOf("请输入真实姓名", "请输入身份证号")

    /**
     * The named arguments set only the name and idcard parameters of userChange.
     */
    override fun submit(values: List<String>) = mViewModel.userChange(name = values[0], idcard = values[1])
}

/**
 * 按mAccessAction设置用户名（含密码）、昵称或QQ
 */
class AccessSettingFragment : AccessFormFragment() {
    companion object {
        fun newInstance() = AccessSettingFragment()
    }

    /**
     * A getter rather than a stored list, so it reads mAccessAction when initView runs; the action
     * must already be set on the view model by then.
     */
    override val hints
        get() = when (mViewModel.mAccessAction) {
            AccessAction.SETTING_USERNAME -> listOf("请输入用户名", "请输入密码")
            AccessAction.SETTING_QQ -> listOf("请输入QQ号")
            else -> listOf("请输入昵称")
        }

    /**
     * Any action other than SETTING_USERNAME and SETTING_QQ edits the nickname.
     */
    override fun submit(values: List<String>) = when (mViewModel.mAccessAction) {
        AccessAction.SETTING_USERNAME -> mViewModel.userChange(userName = values[0], password = values[1])
        AccessAction.SETTING_QQ -> mViewModel.userChange(qq = values[0])
        else -> mViewModel.userChange(pet_name = values[0])
    }
}
