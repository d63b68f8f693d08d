/*
 * Base fragment that inflates its binding in onCreateView. In onViewCreated it then runs the
 * status bar, view, view-model and data hooks in that order. Permission results are reduced to one
 * granted flag and passed to handlePermissionResult.
 */
package com.game.base.owner

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.ToastUtils
import com.game.base.entity.OwnerStatusBar

abstract class OwnerViewBindingFragment<VB : ViewBinding> : Fragment() {
    lateinit var mViewBinding: VB

    abstract fun getInflate(): (LayoutInflater, ViewGroup?, Boolean) -> VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        mViewBinding = getInflate()(inflater, container, false)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initStatusBar(OwnerStatusBar())
        initView()
        initViewMode()
        initData()
    }

    open fun initStatusBar(statusBar: OwnerStatusBar) {
        // A fresh OwnerStatusBar has no addView, so the default does nothing and leaves the host
        // activity's bar alone. To apply it, a subclass must set addView and call super.
        if (statusBar.addView != null) statusBar.attach(requireActivity())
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

    /**
     * 权限请求结果
     */
    open fun handlePermissionResult(requestCode: Int, granted: Boolean): Boolean = true

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // granted is true only when the results are non-empty and all granted. An interrupted
        // request delivers empty arrays and counts as denied. The returned Boolean is ignored
        // here.
        handlePermissionResult(
            requestCode,
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
