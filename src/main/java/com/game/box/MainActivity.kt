/*
 * Hosts the main screen, which is a five-page view pager switched by a bottom navigation view, and
 * reacts to results from one shared BaseViewModel. initView wires the pages to the navigation
 * items, and initData starts deep-link handling, an update check and a tips check. initViewMode
 * observes the ViewModel's LiveData to show the update popup, drive the download progress popup,
 * install the downloaded file, open a coupon payment page and react to login-state broadcasts.
 * onNewIntent picks a tab from an extra, and onDestroy closes downloads held by the shared
 * HttpDownload instance.
 */
package com.game.box

import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.game.base.BaseApplication
import com.game.base.BaseViewModel
import com.game.base.app.AccessAction
import com.game.base.app.AfbConstance
import com.game.base.app.SpsConstance
import com.game.base.app.actMobLink
import com.game.base.entity.IsLogin
import com.game.base.http.Status
import com.game.base.http.baseUrl
import com.game.base.http.msg
import com.game.base.jetpack.HttpDownload
import com.game.base.owner.OwnerViewBindingActivity
import com.game.box.databinding.ActivityMainBinding
import com.game.box.main.MainGiftFragment
import com.game.box.main.MainHomeFragment
import com.game.box.main.MainMineFragment
import com.game.box.main.MainMoveFragment
import com.game.box.main.MainServerFragment
import com.game.box.main.game.GameH5Activity
import com.game.box.main.popup.AppUpDatePopup
import com.game.box.main.popup.ProgressPopup
import com.game.box.main.toAccessActivity
import com.game.box.main.toMineRichTextActivityUrl

class MainActivity : OwnerViewBindingActivity<ActivityMainBinding>() {
    //双击返回
    private var mExitTime: Long = 0

    /**进度弹框*/
    private val mProgressPopup: ProgressPopup by lazy {
        // Both callbacks are empty; the popup is only shown, updated and dismissed from the
        // download observer and the update callback.
        ProgressPopup(this, {}, {})
    }

    /**更新弹框*/
    private val mAppUpDatePopup: AppUpDatePopup by lazy {
        // Confirming the update reads the URL from the latest update result; if any level of it is
        // null, no download starts, and each progress report is forwarded to the progress popup.
        AppUpDatePopup(this) { mViewModel.userAppUpdateLiveData.value?.data?.data?.url?.let { mViewModel.userDownload(it) { p -> mProgressPopup.setProgress(p.progress) } } }
    }

    /**
     * The ViewModel is scoped to this activity through the application factory, so the calls in
     * initData and the observers in initViewMode share one instance.
     */
    private val mViewModel by lazy {
        ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(
                BaseApplication.application
            )
        ).get(BaseViewModel::class.java)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press, or one more than 2000 ms after the last, only records the time and
            // shows the hint; a second press within 2000 ms, e.g. after 1500 ms, calls
            // onBackPressed, and the key is consumed either way.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                toast("再按一次退出程序")
                mExitTime = System.currentTimeMillis()
            } else {
                onBackPressed()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getInflate(): ((inflater: LayoutInflater) -> ActivityMainBinding) {
        return ActivityMainBinding::inflate
    }


    override fun initView() {
        val fragments = mutableListOf<Fragment>(
            MainHomeFragment.newInstance(),
            MainServerFragment.newInstance(),
            MainMoveFragment.newInstance(),
            MainGiftFragment.newInstance(),
            MainMineFragment.newInstance(),
        )

        //控制ViewPager空间缓存个数
        mViewBinding.viewPagerMain.offscreenPageLimit = fragments.size
        //是否有过渡动画
        mViewBinding.viewPagerMain.isScrollAnim = false
        // Pager positions follow the order of the fragment list, and the navigation listener below
        // uses the same indexes 0 to 4.
        mViewBinding.viewPagerMain.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]
        }

        mViewBinding.navViewMain.itemIconTintList = null
        // An unknown item id falls back to the home page, and returning true accepts the
        // selection.
        mViewBinding.navViewMain.setOnNavigationItemSelectedListener {
            val position = when (it.itemId) {
                R.id.item_main_home -> 0
                R.id.item_main_server -> 1
                R.id.item_main_move -> 2
                R.id.item_main_gift -> 3
                R.id.item_main_mine -> 4
                else -> 0
            }
            mViewBinding.viewPagerMain.currentItem = position
            true
        }
    }

    override fun initData() {
        //处理MobLink
        actMobLink()
        //检查更新
        mViewModel.userAppUpDate(5000)
        //检查提示
        mViewModel.userAppTips()
    }

    /**
     * The tips are checked again each time the activity comes back from being stopped, not only at
     * start.
     */
    override fun onRestart() {
        super.onRestart()
        //检查提示
        mViewModel.userAppTips()
    }

    override fun initViewMode() {
        mViewModel.userAppUpdateLiveData.observe(this) {
            // The update popup opens only for a successful result with non-null nested data, and
            // it shows that result's update log.
            if (it.status != Status.SUCCESS) return@observe
            val appUpdate = it.data?.data ?: return@observe
            mAppUpDatePopup.setContent(appUpdate.update_log).showPopupWindow()
        }
        mViewModel.userDownloadLiveData.observe(this) {
            // START resets and shows the progress popup, FAILURE hides it and shows the error
            // message, and any other non-success state is ignored.
            if (it.status != Status.SUCCESS) {
                if (it.status == Status.START) {
                    mProgressPopup.resetProgress()
                    mProgressPopup.showPopupWindow()
                }
                if (it.status == Status.FAILURE) {
                    mProgressPopup.dismiss()
                    toast(it.error?.msg)
                }
                return@observe
            }
            mProgressPopup.dismiss()
            // On success, the nested data is taken as the path of the downloaded file and passed
            // to the installer.
            val path = it.data?.data ?: return@observe
            AppUtils.installApp(path)
        }
        mViewModel.userCouponGiftOrderLiveData.observe(this) {
            // A failure only shows a toast; a success with an order id opens the payment page,
            // e.g. id 12 gives {baseUrl}/?ct=user&ac=coupon_lb_pay&id=12.
            if (it.status == Status.FAILURE) {
                toast(it.error?.msg)
            }
            if (it.status != Status.SUCCESS) return@observe
            val orderId = it.data?.data ?: return@observe
            val url = "${baseUrl}/?ct=user&ac=coupon_lb_pay&id=${orderId}"
            toMineRichTextActivityUrl("支付", url)
        }
        //登录状态广播
        AfbConstance.observe(this, IsLogin::class.java) {
            //登录状态变化后关闭页面
            ActivityUtils.finishActivity(GameH5Activity::class.java)
            //未登录且强制登录时进入登录页面
            if (!it.isLogin && SpsConstance.forceLogin == true) {
                // This branch runs only when the user is logged out and forceLogin is exactly
                // true; null or false, or any logged-in state, calls userAppFab instead.
                toAccessActivity(AccessAction.LOGIN_CHANNEL)
            } else {
                mViewModel.userAppFab()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        actMobLink(intent)
        // A missing, non-numeric or out-of-range extra selects home; for example, "3" selects the
        // gift tab and "x" selects home.
        when (intent?.extras?.getString("KEY_MAIN_INDEX", "0")?.toIntOrNull() ?: 0) {
            1 -> mViewBinding.navViewMain.selectedItemId = R.id.item_main_server
            2 -> mViewBinding.navViewMain.selectedItemId = R.id.item_main_move
            3 -> mViewBinding.navViewMain.selectedItemId = R.id.item_main_gift
            4 -> mViewBinding.navViewMain.selectedItemId = R.id.item_main_mine
            else -> mViewBinding.navViewMain.selectedItemId = R.id.item_main_home
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The base teardown runs first, then the shared download instance closes its downloads.
        HttpDownload.instance.closeDownloads()
    }
}
