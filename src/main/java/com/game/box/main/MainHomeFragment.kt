/*
 * Home screen that shows a swipeable game banner, a pager of two ranking tabs and shortcuts to
 * search, downloads and a popup. initView sets up the pager, tabs, banner and clicks. initData and
 * pull-to-refresh both ask the view model for banner data, and initViewMode observes the result to
 * switch the multi-state layout, end the refresh and rebuild the banner. The popup callback
 * requests storage permission, and handlePermissionResult then saves the matching image to the
 * gallery.
 */
package com.game.box.main

import android.Manifest
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.game.base.BaseApplication
import com.game.base.app.FileConstance
import com.game.base.app.doClickAntiShakeListener
import com.game.base.app.mulTransitionStatus
import com.game.base.callback.AppPagerAdapter
import com.game.base.callback.AppTabSelectedListener
import com.game.base.entity.GameBean
import com.game.base.entity.OwnerStatusBar
import com.game.base.http.Status
import com.game.base.jetpack.vm.LegendViewModel
import com.game.base.owner.OwnerViewBindingFragment
import com.game.box.R
import com.game.box.databinding.FragmentMainHomeBinding
import com.game.box.main.home.HomeGameFragment
import com.game.box.main.home.adapter.HomeBannerAdapter
import com.game.box.main.popup.ServiceCodePopup
import com.youth.banner.Banner

/**
 * @desc 首页
 */
class MainHomeFragment : OwnerViewBindingFragment<FragmentMainHomeBinding>() {
    /**
     * Scoped to this fragment through the application factory; lazy, so the first call in initData
     * or initViewMode creates it.
     */
    private val mViewModel: LegendViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.application)
        ).get(LegendViewModel::class.java)
    }

    private val mServiceCodePopup by lazy {
        // The message icon calls setContent with type 1, so permission requests from it arrive
        // with code 1, which handlePermissionResult maps to ic_40008; any other code selects
        // ic_40007.
        ServiceCodePopup(requireContext()) { _, type ->
            // The popup type doubles as the permission request code
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), type)
        }
    }

    companion object {
        fun newInstance(): MainHomeFragment {
            return MainHomeFragment()
        }
    }

    override fun getInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentMainHomeBinding =
        FragmentMainHomeBinding::inflate

    override fun initStatusBar(statusBar: OwnerStatusBar) {
        statusBar.addView = mViewBinding.llMainHomeBar
        super.initStatusBar(statusBar)
    }

    override fun initView() {
        mViewBinding.vpMainHomeBody.also { mViewPager ->
            mViewPager.noScroll = false
            // Two titles give two pages; page index 0 or 1 is passed to
            // HomeGameFragment.newInstance.
            mViewPager.adapter = object :
                AppPagerAdapter(childFragmentManager, arrayOf("最新榜", "热门榜")) {
                override fun fragment(position: Int): Fragment {
                    return HomeGameFragment.newInstance(position)
                }
            }
        }
        mViewBinding.tabMainHomeKind.also { mTabLayout ->
            mTabLayout.addOnTabSelectedListener(AppTabSelectedListener(requireContext()))
            // Runs after the pager's adapter is set, so the tabs are built from the adapter's two
            // titles.
            mTabLayout.setupWithViewPager(mViewBinding.vpMainHomeBody)
        }
        mViewBinding.banMainHomeBody
            .setOrientation(Banner.HORIZONTAL)
            .setUserInputEnabled(true)
            .setBannerGalleryEffect(25, 15)
        mViewBinding.tvMainHomeSearch.doClickAntiShakeListener {
            toHomeSearchActivity()
        }
        mViewBinding.ivMainHomeDownload.doClickAntiShakeListener {
            toMineDownloadActivity()
        }
        mViewBinding.ivMainHomeMessage.doClickAntiShakeListener {
            mServiceCodePopup.setContent(R.mipmap.ic_40008, 1)
                .showPopupWindow()
        }
        mViewBinding.mSmartRefreshLayout.also { mSmartRefreshLayout ->
            mSmartRefreshLayout.setEnableLoadMore(false)
            // Refresh reloads the banner and rankings; the spinner is stopped by the banner
            // observer, not here.
            mSmartRefreshLayout.setOnRefreshListener {
                mViewModel.homeLegBanner()
                childFragmentManager.fragments.forEach {
                    // Skips child fragments that are not ranking pages.
                    if (it == null || it !is HomeGameFragment) return@forEach
                    // Only ranking pages that are added and menu-visible reload their list.
                    if (it.isAdded && it.isMenuVisible) {
                        it.loadRanking()
                    }
                }
            }
        }
    }

    override fun initData() {
        mViewModel.homeLegBanner()
    }

    override fun initViewMode() {
        mViewModel.gameHomeLegBannerLiveData.observe(viewLifecycleOwner) { mHttpResBody ->
            mViewBinding.mslMultiStateLayout.mulTransitionStatus(mHttpResBody)
            // Any status other than START ends the refresh, so both success and failure stop the
            // spinner.
            if (mHttpResBody.status != Status.START) mViewBinding.mSmartRefreshLayout.finishRefresh()
            // On failure, or when the body has no list, the current banner is kept.
            if (mHttpResBody.status != Status.SUCCESS) return@observe
            val mGameBeans = mHttpResBody.data?.data ?: return@observe
            // Each successful emission installs a new adapter, replacing the previous banner
            // items.
            mViewBinding.banMainHomeBody.setAdapter(HomeBannerAdapter(mGameBeans).also {
                it.setOnBannerListener { item, _ ->
                    if (item !is GameBean) return@setOnBannerListener
                    // Banner items without an id do nothing when tapped.
                    val itemId = item.id ?: return@setOnBannerListener
                    toGameDetailsActivity(itemId)
                }
            })
        }
    }

    override fun handlePermissionResult(requestCode: Int, granted: Boolean): Boolean {
        // On denial nothing is saved and super is not called.
        if (!granted) {
            toast("请到应用设置中开启存储权限！")
            return false
        }
        // Code 0x1, from the message popup, decodes ic_40008; every other code decodes ic_40007.
        val mBitmap =
            BitmapFactory.decodeResource(
                resources,
                if (requestCode == 0x1) R.mipmap.ic_40008 else R.mipmap.ic_40007
            )
        // The file name is the numeric resource ID followed by ".png", so the same image always
        // gets the same name.
        val mFileName = (if (requestCode == 0x1) R.mipmap.ic_40008 else R.mipmap.ic_40007).toString() + ".png"
        val mState = FileConstance.saveImageToGallery(mBitmap, mFileName)
        if (mState) {
            toast("已保存")
        } else {
            toast("保存失败")
        }
        // Reached after every save attempt, whether or not it succeeded.
        return super.handlePermissionResult(requestCode, granted)
    }
}
