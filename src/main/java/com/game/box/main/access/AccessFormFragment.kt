/*
 * Base for the account forms. A subclass gives up to three hints and a submit handler. initView
 * shows one box per hint and hides the rest, and the submit button hands all three texts to submit
 * in box order. Hidden boxes still add their text, so subclasses read only the indices they
 * hinted. The view model belongs to the host activity, so all forms on it share one
 * AccessViewModel. A successful send-code result starts a 60-step countdown on the code button.
 */
package com.game.box.main.access

import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.game.base.BaseApplication
import com.game.base.app.setCountdown
import com.game.base.http.Status
import com.game.base.jetpack.vm.AccessViewModel
import com.game.base.owner.OwnerViewBindingFragment
import com.game.box.R
import com.game.box.databinding.FragmentAccessFormBinding

/**
 * 账号表单页：按提示显示至多三个输入框，提交时按顺序交出输入内容
 */
abstract class AccessFormFragment : OwnerViewBindingFragment<FragmentAccessFormBinding>() {

    /**所属activity的vm*/
    val mViewModel by lazy {
        // Scoped to the activity and needs the fragment attached; the lazy defers this until first
        // use.
        ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.application)
        ).get(AccessViewModel::class.java)
    }

    /**输入框提示，没有提示的输入框隐藏；含“密码”的为密码框*/
    abstract val hints: List<String>

    /**第二个输入框为第一个输入框手机号的验证码*/
    open val hasCode = false

    /**
     * Rebuilt from the current binding on every read, so it never keeps views of an old view
     * hierarchy.
     */
    private val mEditTexts get() = mViewBinding.run { listOf(etAccessForm1, etAccessForm2, etAccessForm3) }

    abstract fun submit(values: List<String>)

    override fun getInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentAccessFormBinding =
        FragmentAccessFormBinding::inflate

    override fun initView() {
        // Hints past the third are ignored; with two hints, getOrNull(2) is null and etAccessForm3
        // is hidden.
        mEditTexts.forEachIndexed { index, editText ->
            val hint = hints.getOrNull(index)
            editText.visibility = if (hint == null) View.GONE else View.VISIBLE
            editText.hint = hint
            // Any hint containing 密码, such as 请输入新密码 or 请确认密码, becomes a masked text field.
            if (hint?.contains("密码") == true) {
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        mViewBinding.tvAccessFormCode.visibility = if (hasCode) View.VISIBLE else View.GONE
        mViewBinding.tvAccessFormCode.setOnClickListener {
            // The code is sent for whatever is in the first box, so code-based forms must put the
            // phone number first.
            mViewModel.accessSendCode(mEditTexts[0].text.toString())
        }
        mViewBinding.tvAccessFormSubmit.setOnClickListener {
            submit(mEditTexts.map { it.text.toString() })
        }
    }

    override fun initViewMode() {
        mViewModel.accessGetCodeLiveData.observe(viewLifecycleOwner) { body ->
            //页面重建时收到的旧结果不倒计时
            if (body?.status != Status.SUCCESS || !isResumed) return@observe
            val tvCode = mViewBinding.tvAccessFormCode
            // Gets a count of 60 and a step of 1000 ms. The first block disables the button, the
            // second re-enables it and restores the access_get_code label, and the trailing block
            // shows each value, for example "59s". It runs in the view lifecycle scope.
            setCountdown(viewLifecycleOwner.lifecycleScope, 60, 1000L, { tvCode.isEnabled = false }, {
                tvCode.isEnabled = true
                tvCode.setText(R.string.access_get_code)
            }) { tvCode.text = "${it}s" }
        }
    }
}
