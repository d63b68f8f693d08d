/*
 * Lists today's server openings: initData calls homeServerToday, and MainListFragment renders the
 * ServiceTitle groups from gameServerLiveData.
 */
package com.game.box.main

import com.game.base.entity.ServiceTitle

/**
 * @desc 开服：今日开服表
 */
class MainServerFragment : MainListFragment<ServiceTitle>() {
    companion object {
        fun newInstance(): MainServerFragment {
            return MainServerFragment()
        }
    }

    override fun liveData() = mViewModel.gameServerLiveData

    override fun initData() {
        mViewModel.homeServerToday()
    }
}
