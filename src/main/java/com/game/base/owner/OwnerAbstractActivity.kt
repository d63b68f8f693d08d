/*
 * Base activities with a fixed setup order in onCreate: content view, status bar, views,
 * view-model observers, then data. The ViewBinding subclass inflates its binding in the content
 * step, so every later hook can use mViewBinding.
 */
package com.game.base.owner

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.ToastUtils
import com.game.base.entity.OwnerStatusBar

abstract class OwnerAbstractActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContentView()
        // Runs after the content view is set, so a subclass can point addView at a view from it.
        // Overriding initStatusBar without calling super skips attach entirely.
        initStatusBar(OwnerStatusBar())
        initView()
        initViewMode()
        initData()
    }

    protected open fun initContentView() {
    }

    open fun initStatusBar(statusBar: OwnerStatusBar) {
        statusBar.attach(this)
    }

    open fun initView() {
    }

    open fun initViewMode() {
    }

    open fun initData() {
    }

    fun toast(msg: CharSequence?) {
        ToastUtils.showShort(msg)
    }
}

abstract class OwnerViewBindingActivity<VB : ViewBinding> : OwnerAbstractActivity() {
    lateinit var mViewBinding: VB

    abstract fun getInflate(): (LayoutInflater) -> VB

    override fun initContentView() {
        mViewBinding = getInflate()(layoutInflater)
        setContentView(mViewBinding.root)
    }
}
