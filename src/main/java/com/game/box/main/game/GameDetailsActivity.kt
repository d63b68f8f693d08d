/*
 * Game detail screen. It reads the game id from the launching intent into the activity-scoped
 * GameViewModel and hosts a two-page pager. initData requests the details and userService. Each
 * details result drives the transition status and the header name and icon. The play button reads
 * the latest details value to open the H5 game.
 */
package com.game.box.main.game

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.game.base.BaseApplication
import com.game.base.app.AbcConstance
import com.game.base.app.actTransitionStatus
import com.game.base.callback.AppPagerAdapter
import com.game.base.image.loadCircleImage
import com.game.base.jetpack.vm.GameViewModel
import com.game.base.owner.OwnerViewBindingActivity
import com.game.box.databinding.ActivityGameDetailsBinding
import com.game.box.main.toGameH5Activity

/**
 * 游戏详情：详情与福利两页共用本页的vm
 */
class GameDetailsActivity : OwnerViewBindingActivity<ActivityGameDetailsBinding>() {

    private val mViewModel: GameViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.application))[GameViewModel::class.java]
    }

    override fun getInflate(): (LayoutInflater) -> ActivityGameDetailsBinding = ActivityGameDetailsBinding::inflate

    override fun initView() {
        // Set first because initData and the play button both read gameId; a missing extra gives
        // an empty id.
        mViewModel.gameId = intent.getStringExtra("KEY_GAME_ID").orEmpty()
        mViewBinding.vpGameDetails.adapter = object : AppPagerAdapter(supportFragmentManager, arrayOf("详情", "福利")) {
            // Position 0 is the details page and every other position is the welfare page,
            // matching the two titles.
            override fun fragment(position: Int): Fragment =
                if (position == 0) GameDetailsFragment.newInstance() else GameWelfareFragment.newInstance()
        }
        mViewBinding.tlGameDetails.setupWithViewPager(mViewBinding.vpGameDetails)
        mViewBinding.tvGameDetailsPlay.setOnClickListener {
            // Read at tap time; before details arrive, name and icon are null and only the id is
            // passed.
            val details = mViewModel.gameDetails2LiveData.value?.data?.data?.details
            toGameH5Activity(details?.name, details?.icon, mViewModel.gameId)
        }
    }

    override fun initViewMode() {
        mViewModel.gameDetails2LiveData.observe(this) {
            // Runs for every emission, before the early return below, so non-success states reach
            // it too.
            actTransitionStatus(it)
            val details = it.data?.data?.details ?: return@observe
            mViewBinding.tvGameDetailsName.text = details.name
            mViewBinding.ivGameDetailsIcon.loadCircleImage(details.icon, AbcConstance.APP_LOGO_ICON, AbcConstance.APP_LOGO_ICON)
        }
    }

    override fun initData() {
        mViewModel.gameDetails2(mViewModel.gameId)
        mViewModel.userService()
    }
}
