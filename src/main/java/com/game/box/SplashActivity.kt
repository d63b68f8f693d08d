/*
 * Splash screen that holds startup until the user accepts the agreement, then picks the next
 * screen. Until consent is stored it shows an agreement popup whose linked text opens the
 * agreement pages; accepting saves the flag, runs rxHttpInitial and umInitial, and calls initData
 * again, while declining closes every activity. After consent it either reports the install
 * through the view model and waits for the LiveData result, or goes straight to toActivity.
 * toActivity waits, opens login or the main screen, and finishes the splash.
 */
package com.game.box

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ActivityUtils
import com.game.base.BaseApplication
import com.game.base.BaseViewModel
import com.game.base.app.AccessAction
import com.game.base.app.RichTextApi
import com.game.base.app.SpsConstance
import com.game.base.app.doAgreeLinks
import com.game.base.app.rxHttpInitial
import com.game.base.app.umInitial
import com.game.base.http.Status
import com.game.base.owner.OwnerAbstractActivity
import com.game.box.main.checkLogin
import com.game.box.main.mine.MineRichTextActivity
import com.game.box.main.popup.AppAgreePopup
import com.game.box.main.toAccessActivity
import com.game.box.main.toMainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : OwnerAbstractActivity() {
    private val mViewModel: BaseViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.application)
        ).get(BaseViewModel::class.java)
    }

    /**
     * Delay before navigating, in milliseconds: 500 ms.
     */
    private var mTimeMillis: Long = 500

    /**
     * Lazy, so one popup is built on first use and reused.
     */
    private val mAppAgreePopup by lazy {
        AppAgreePopup(this) { isAgree: Boolean ->
            if (isAgree) {
                // The flag must be set before initData() runs again, or that call would show the
                // popup once more instead of moving on.
                SpsConstance.isReadAgree = true
                rxHttpInitial()
                umInitial()
                initData()
            } else {
                ActivityUtils.finishAllActivities()
            }
        }
    }

    override fun initData() {
        // Only an explicit false shows the popup; every other value skips to the install check.
        if (SpsConstance.isReadAgree == false) {
            val strOne = "云朵乐园"
            val strTwo = resources.getString(R.string.app_agree)
            // flag 1 opens the user agreement, any other value the privacy policy
            val spannable = "$strOne$strTwo".doAgreeLinks { flag ->
                val mIntent = Intent(this, MineRichTextActivity::class.java)
                val mBundle = Bundle()
                when (flag) {
                    1 -> {
                        mBundle.putString(
                            "KEY_RICH_TEXT_TITLE",
                            RichTextApi.AGREEMENT_YHXY.title
                        )
                        mBundle.putString(
                            "KEY_RICH_TEXT_TYPE",
                            RichTextApi.AGREEMENT_YHXY.type
                        )
                    }
                    else -> {
                        mBundle.putString(
                            "KEY_RICH_TEXT_TITLE",
                            RichTextApi.AGREEMENT_YSZC.title
                        )
                        mBundle.putString(
                            "KEY_RICH_TEXT_TYPE",
                            RichTextApi.AGREEMENT_YSZC.type
                        )
                    }
                }
                mIntent.putExtras(mBundle)
                startActivity(mIntent)
            }
            mAppAgreePopup.fillData(spannable).showPopupWindow()
        } else {
            // A false isFirstInstall means the install has not been reported yet; navigation then
            // waits for the observer in initViewMode.
            if (SpsConstance.isFirstInstall == false) {
                mViewModel.userInstallFinish()
            } else {
                toActivity()
            }
        }
    }

    override fun initViewMode() {
        // FAILURE leaves the flag false, so the report is retried on the next launch. SUCCESS sets
        // it true, so later launches skip the report.
        mViewModel.userInstallFinishLiveData.observe(this) {
            when (it.status) {
                Status.FAILURE -> {
                    SpsConstance.isFirstInstall = false
                }

                Status.SUCCESS -> {
                    SpsConstance.isFirstInstall = true
                }
                else -> {

                }
            }
            // START is only the request beginning, so it does not navigate; every other status
            // moves on.
            if (it.status == Status.START) return@observe
            toActivity()
        }
    }

    override fun onBackPressed() {
        // Before consent, back closes every activity, the same as declining the popup.
        if (SpsConstance.isReadAgree == true) {
            super.onBackPressed()
        } else {
            ActivityUtils.finishAllActivities()
        }
    }

    // After a short delay, go to login when it is forced and missing, otherwise to the main screen
    private fun toActivity() {
        // The coroutine runs in the view model's scope on the main thread, because it starts
        // activities and finishes this one.
        mViewModel.viewModelScope.launch(Dispatchers.Main) {
            delay(mTimeMillis)
            // Login is forced only when forceLogin is explicitly true.
            if (SpsConstance.forceLogin == true && !checkLogin()) {
                toAccessActivity(AccessAction.LOGIN_CHANNEL)
            } else {
                toMainActivity()
            }
            finish()
        }
    }
}
