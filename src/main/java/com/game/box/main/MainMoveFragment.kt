/*
 * Lists transferable games: initData calls homeTurnList, and the inherited MainListFragment
 * renders what gameListLiveData emits.
 */
package com.game.box.main

import com.game.base.entity.GameBean

/**
 * @desc 转游：可转游的游戏
 */
class MainMoveFragment : MainListFragment<GameBean>() {
    companion object {
        fun newInstance(): MainMoveFragment {
            return MainMoveFragment()
        }
    }

    override fun liveData() = mViewModel.gameListLiveData

    override fun initData() {
        mViewModel.homeTurnList()
    }
}
