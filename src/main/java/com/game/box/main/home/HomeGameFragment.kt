/*
 * Shows one ranking list, and the position stored in the fragment's arguments chooses which
 * ranking LegendViewModel.homeRanking loads. initData loads once, loadRanking is public for
 * reloads, and this fragment's own pull-to-refresh is switched off. Results arrive through
 * gameListLiveData and fill HomeGameAdapter. setTransitionStatusE handles the loading, empty and
 * error states.
 */
package com.game.box.main.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.game.base.BaseApplication
import com.game.base.app.setTransitionStatusE
import com.game.base.http.Status
import com.game.base.jetpack.vm.LegendViewModel
import com.game.base.owner.OwnerViewBindingFragment
import com.game.box.databinding.IncludeAppRecyclerBinding
import com.game.box.main.home.adapter.HomeGameAdapter

/**
 * @desc 首页榜单：0最新榜 1热门榜，由首页下拉刷新
 */
class HomeGameFragment : OwnerViewBindingFragment<IncludeAppRecyclerBinding>() {
    /**
     * The owner is this fragment, so each ranking page gets its own view model and LiveData. It is
     * created on first use.
     */
    private val mViewModel: LegendViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.application))
            .get(LegendViewModel::class.java)
    }
    private val mAdapter = HomeGameAdapter()

    companion object {
        fun newInstance(position: Int): HomeGameFragment {
            return HomeGameFragment().apply { arguments = bundleOf("KEY_POSITION" to position) }
        }
    }

    override fun getInflate(): (LayoutInflater, ViewGroup?, Boolean) -> IncludeAppRecyclerBinding =
        IncludeAppRecyclerBinding::inflate

    override fun initView() {
        mViewBinding.srlAppRecyclerRefresh.setEnableRefresh(false)
        mViewBinding.rvAppRecyclerBody.adapter = mAdapter
    }

    override fun initViewMode() {
        // Observing with viewLifecycleOwner ends the observation when the view is destroyed, so a
        // recreated view does not add a second observer.
        mViewModel.gameListLiveData.observe(viewLifecycleOwner) {
            // The list is replaced only on SUCCESS; START and FAILURE keep the rows already shown.
            if (it.status == Status.SUCCESS) mAdapter.setList(it.data?.data)
            setTransitionStatusE(requireContext(), it, mAdapter, null, false)
        }
    }

    override fun initData() {
        loadRanking()
    }

    fun loadRanking() {
        // A missing argument loads position 0.
        mViewModel.homeRanking(arguments?.getInt("KEY_POSITION") ?: 0)
    }
}
