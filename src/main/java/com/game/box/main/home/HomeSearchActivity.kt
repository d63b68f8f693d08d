/*
 * Keyword search screen. The search button and pull-to-refresh both trim the typed text and call
 * homeSearch on an activity-scoped LegendViewModel. Each result replaces the list only on success,
 * then every emission goes to setTransitionStatusE with the adapter and refresh layout.
 */
package com.game.box.main.home

import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.game.base.BaseApplication
import com.game.base.app.doClickAntiShakeListener
import com.game.base.app.setTransitionStatusE
import com.game.base.http.Status
import com.game.base.jetpack.vm.LegendViewModel
import com.game.base.owner.OwnerViewBindingActivity
import com.game.box.databinding.ActivityHomeSearchBinding
import com.game.box.main.home.adapter.HomeGameAdapter

/**
 * @desc 搜索：按关键字列出游戏
 */
class HomeSearchActivity : OwnerViewBindingActivity<ActivityHomeSearchBinding>() {
    private val mViewModel: LegendViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.application))
            .get(LegendViewModel::class.java)
    }
    /**
     * Taps on GameBean rows open the details screen through this adapter.
     */
    private val mAdapter = HomeGameAdapter()

    override fun getInflate(): (LayoutInflater) -> ActivityHomeSearchBinding = ActivityHomeSearchBinding::inflate

    override fun initView() {
        mViewBinding.includeHomeSearch.rvAppRecyclerBody.adapter = mAdapter
        // The include's root is the refresh layout, so a pull repeats the search for the current
        // text.
        mViewBinding.includeHomeSearch.root.setOnRefreshListener { search() }
        mViewBinding.tvHomeSearchGo.doClickAntiShakeListener { search() }
    }

    override fun initViewMode() {
        mViewModel.gameListLiveData.observe(this) {
            // Failed states keep the last list on screen; a success with null data passes null to
            // setList.
            if (it.status == Status.SUCCESS) mAdapter.setList(it.data?.data)
            setTransitionStatusE(this, it, mAdapter, mViewBinding.includeHomeSearch.root, false)
        }
    }

    private fun search() {
        // An empty box sends an empty keyword; nothing here checks for it.
        mViewModel.homeSearch(mViewBinding.etHomeSearchKey.text.toString().trim())
    }
}
