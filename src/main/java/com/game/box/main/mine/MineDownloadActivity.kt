/*
 * Lists the downloaded files in HttpDownload's directory, sorted by name, and lets HomeGameAdapter
 * install one on tap. initData, which also runs on pull-to-refresh, reloads the list, shows an
 * empty view when nothing is found, then ends the refresh.
 */
package com.game.box.main.mine

import android.view.LayoutInflater
import com.game.base.app.bqaEmptyViewNull
import com.game.base.jetpack.HttpDownload
import com.game.base.owner.OwnerViewBindingActivity
import com.game.box.databinding.IncludeAppRecyclerBinding
import com.game.box.main.home.adapter.HomeGameAdapter

/**
 * @desc 我的下载：已下载的文件，点击安装
 */
class MineDownloadActivity : OwnerViewBindingActivity<IncludeAppRecyclerBinding>() {
    private val mAdapter = HomeGameAdapter()

    override fun getInflate(): (LayoutInflater) -> IncludeAppRecyclerBinding = IncludeAppRecyclerBinding::inflate

    override fun initView() {
        title = "我的下载"
        mViewBinding.rvAppRecyclerBody.adapter = mAdapter
        mViewBinding.srlAppRecyclerRefresh.setOnRefreshListener { initData() }
    }

    override fun initData() {
        // listFiles() is null if the directory is missing or unreadable. Subfolders are included.
        // Sorting is case-sensitive, so "B.apk" comes before "a.apk".
        mAdapter.setList(HttpDownload.instance.dir.listFiles()?.sortedBy { it.name })
        // Checked after setList, so the empty view reflects the list just loaded.
        if (mAdapter.data.isEmpty()) mAdapter.bqaEmptyViewNull("暂无下载")
        mViewBinding.srlAppRecyclerRefresh.finishRefresh()
    }
}
