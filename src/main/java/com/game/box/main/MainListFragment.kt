/*
 * Base for refreshable list tabs: subclasses name the LiveData to watch and issue the request in
 * initData. This class binds the adapter and reruns initData on pull to refresh. On each response
 * it replaces the list on success, then hands the body to setTransitionStatusE.
 */
package com.game.box.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.game.base.BaseApplication
import com.game.base.app.setTransitionStatusE
import com.game.base.http.HttpResponseBody
import com.game.base.http.HttpResponseDataE
import com.game.base.http.Status
import com.game.base.jetpack.vm.LegendViewModel
import com.game.base.owner.OwnerViewBindingFragment
import com.game.box.databinding.IncludeAppRecyclerBinding
import com.game.box.main.home.adapter.HomeGameAdapter

/**
 * @desc 列表页签：下拉刷新，由liveData()提供数据、initData()请求
 */
abstract class MainListFragment<E : Any> : OwnerViewBindingFragment<IncludeAppRecyclerBinding>() {
    /**
     * Scoped to this fragment, so each tab gets its own LegendViewModel, and tabs that share
     * gameListLiveData do not see each other's results.
     */
    protected val mViewModel: LegendViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.application))
            .get(LegendViewModel::class.java)
    }
    private val mAdapter = HomeGameAdapter()

    abstract fun liveData(): MutableLiveData<HttpResponseBody<HttpResponseDataE<E>>>

    override fun getInflate(): (LayoutInflater, ViewGroup?, Boolean) -> IncludeAppRecyclerBinding =
        IncludeAppRecyclerBinding::inflate

    override fun initView() {
        mViewBinding.rvAppRecyclerBody.adapter = mAdapter
        mViewBinding.srlAppRecyclerRefresh.setOnRefreshListener { initData() }
    }

    override fun initViewMode() {
        liveData().observe(viewLifecycleOwner) {
            // Only SUCCESS replaces the items; START and FAILURE keep the current list, and a
            // success without data passes null to setList.
            if (it.status == Status.SUCCESS) mAdapter.setList(it.data?.data)
            setTransitionStatusE(requireContext(), it, mAdapter, mViewBinding.srlAppRecyclerRefresh, false)
        }
    }
}
