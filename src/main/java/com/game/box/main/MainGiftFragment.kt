/*
 * Gift list tab: binds the shared list fragment to the gift LiveData and requests gifts, which
 * also happens on each pull to refresh.
 */
package com.game.box.main

import com.game.base.entity.GamePresent

/**
 * @desc 礼包：礼包列表
 */
class MainGiftFragment : MainListFragment<GamePresent>() {
    companion object {
        fun newInstance(): MainGiftFragment {
            return MainGiftFragment()
        }
    }

    override fun liveData() = mViewModel.gameGiftLiveData

    override fun initData() {
        mViewModel.homeGift()
    }
}
