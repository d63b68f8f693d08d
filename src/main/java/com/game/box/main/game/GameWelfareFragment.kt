/*
 * Shows a game's welfare list in a vertical RecyclerView, using the GameViewModel scoped to the
 * host activity. initData asks the view model for welfare data. initViewMode turns the result into
 * a coupon row (type 4) and an activity row (type 5), or into an empty view when neither exists.
 * Coupon updates from userCouponGetLiveData are written into the stored coupon list, the open
 * coupon popup and the adapter row. The service QR popup requests storage permission, and
 * handlePermissionResult then saves the image to the gallery.
 */
package com.game.box.main.game

import android.Manifest
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.game.base.BaseApplication
import com.game.base.app.bqaEmptyViewNull
import com.game.base.app.createViewTextBottom
import com.game.base.app.fraTransitionStatusT
import com.game.base.app.FileConstance
import com.game.base.entity.GameDetailsItem
import com.game.base.entity.WelfareCoupon
import com.game.base.http.Status
import com.game.base.http.getMsg
import com.game.base.jetpack.vm.GameViewModel
import com.game.base.owner.OwnerViewBindingFragment
import com.game.box.R
import com.game.box.databinding.IncludeAppRecyclerBinding
import com.game.box.main.game.adapter.DetailsAdapter
import com.game.box.main.popup.CouponButtonPopup
import com.game.box.main.popup.CouponUsePopup
import com.game.box.main.popup.ServiceCodePopup

class GameWelfareFragment : OwnerViewBindingFragment<IncludeAppRecyclerBinding>() {

    companion object {
        fun newInstance() = GameWelfareFragment()
    }

    private val mCouponButtonPopup by lazy {
        // The callback ignores all three arguments and only opens the coupon-use popup.
        CouponButtonPopup(requireContext()) { _, _, _ ->
            mCouponUsePopup.showPopupWindow()
        }
    }

    /**客服二维码弹窗，回调中申请存储权限以保存图片*/
    private val mServiceCodePopup by lazy {
        // The request code that the popup passes in becomes the permission request code.
        // handlePermissionResult maps it back to a fallback image and a file name.
        ServiceCodePopup(requireContext()) { _, requestCode ->
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        }
    }

    /**优惠券使用弹窗*/
    val mCouponUsePopup by lazy { CouponUsePopup(requireContext()) }

    private val mDetailsAdapter = DetailsAdapter()

    /**所属activity的vm*/
    val mViewModel by lazy {
        // The provider is keyed on the activity, so this fragment shares data with the host
        // activity and with other fragments that use the same provider.
        ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.application)
        ).get(GameViewModel::class.java)
    }

    override fun getInflate(): (LayoutInflater, ViewGroup?, Boolean) -> IncludeAppRecyclerBinding =
        IncludeAppRecyclerBinding::inflate

    override fun initView() {
        mViewBinding.rvAppRecyclerBody.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // With no item animator, replacing the coupon row through setData gets no change
            // animation.
            itemAnimator = null
            adapter = mDetailsAdapter
        }
        mDetailsAdapter.setOnItemClickListener { _, _, position ->
            val item = mDetailsAdapter.getItem(position)
            // Only coupon rows (type 4) react to taps; activity rows (type 5) have no click
            // handling here.
            when (item.itemType) {
                4 -> {
                    /**福利弹窗*/
                    mCouponButtonPopup
                        .fillData(item.getConversionList(WelfareCoupon::class.java))
                        .showPopupWindow()
                }
            }
        }
        mDetailsAdapter.setOnItemChildClickListener { _, view, position ->

            when (view.id) {
                R.id.tvGameDetailsNullQQ -> {
                    // When qy_wx_img is null or empty, setContent gets the resource id ic_40008
                    // instead of a string. Request code 1 then selects the same fallback when
                    // saving.
                    mServiceCodePopup.setContent(mViewModel.userServiceLiveData.value?.data?.data?.qy_wx_img
                        .let { img ->
                            when {
                                img.isNullOrEmpty() -> R.mipmap.ic_40008
                                else -> img
                            }
                        }, 1).showPopupWindow()
                }
            }
        }
    }

    override fun initData() {
        mViewModel.gameWelfare()
    }

    override fun initViewMode() {

        mViewModel.let { vm ->

            vm.gameWelfareLiveData.observe(viewLifecycleOwner, Observer { resResult ->
                fraTransitionStatusT(resResult, mDetailsAdapter)
                // fraTransitionStatusT sees every status, including non-success ones. Only SUCCESS
                // goes on to build the list.
                if (resResult.status != Status.SUCCESS) {
                    return@Observer
                } else {
                    val gameWelfare = resResult.data?.data
                    if (gameWelfare != null) {
                        // Example: two coupons in fuli and an empty activity list give one type-4
                        // item that wraps both coupons.
                        val list = mutableListOf<GameDetailsItem<*>>()
                        if (gameWelfare.fuli.isNullOrEmpty().not()) {
                            list.add(
                                GameDetailsItem(4, data = gameWelfare.fuli)
                            )
                        }
                        if (gameWelfare.activity.isNullOrEmpty().not()) {
                            list.add(
                                GameDetailsItem(
                                    5,
                                    title = "游戏活动", data = gameWelfare.activity
                                )
                            )
                        }
                        // If both sections are null or empty, the empty view is shown and the
                        // previous list is not replaced.
                        if (list.isEmpty()) {
                            mDetailsAdapter.bqaEmptyViewNull()
                        } else {
                            mDetailsAdapter.apply {
                                setNewInstance(list)
                                setFooterView(createViewTextBottom(requireContext()))
                            }
                        }
                    } else {
                        return@Observer
                    }
                }
            })

            mViewModel.userCouponGetLiveData.observe(viewLifecycleOwner, Observer { body ->
                if (body.status == Status.FAILURE) {
                    // A failure shows its error message, then drops into the non-success return
                    // below.
                    toast(body.error?.getMsg())
                }
                if (body.status != Status.SUCCESS) {
                    return@Observer
                } else {
                    val welfareCoupon = body.data?.data ?: return@Observer
                    // The update is written into the coupon list held by the current
                    // gameWelfareLiveData value. Later reads of that value see the new coupon.
                    val gameWelfare = mViewModel.gameWelfareLiveData.value?.data?.data
                        ?.fuli ?: return@Observer
                    val indexDataWelfare =
                        gameWelfare.indexOfLast { coupon -> coupon.id == welfareCoupon.id }
                    if (indexDataWelfare == -1) {
                        return@Observer
                    } else {
                        gameWelfare[indexDataWelfare] = welfareCoupon
                    }
                    if (mCouponButtonPopup.isShowing()) {
                        // The open popup is updated at the same index, because it was filled from
                        // this coupon list.
                        mCouponButtonPopup.setData(indexDataWelfare, welfareCoupon)
                    }
                    /**优惠卷福利*/
                    val indexAdapter =
                        mDetailsAdapter.data.indexOfLast { detailsItem -> detailsItem.type == 4 }
                    // A new GameDetailsItem wraps the updated coupon list and replaces the last
                    // type-4 row.
                    if (indexAdapter == -1) {
                        return@Observer
                    } else {
                        mDetailsAdapter.setData(
                            indexAdapter, GameDetailsItem(
                                4, data = gameWelfare
                            )
                        )
                    }
                    // The success message appears only after the adapter row has been replaced;
                    // any earlier return skips it.
                    toast(body.data?.message)
                }
            })
        }
    }

    override fun handlePermissionResult(requestCode: Int, granted: Boolean): Boolean {
        // On denial, the code shows a toast and returns false without calling the super
        // implementation.
        if (granted.not()) {
            toast("请到应用设置中开启存储权限！")
            return false
        } else {
            // The popup's loaded bitmap is used first. If there is none, a bundled image is
            // decoded: request code 1 gives ic_40008, any other code gives ic_40007.
            val bmp = mServiceCodePopup.bitmap ?:
                BitmapFactory.decodeResource(
                    resources, when (requestCode) {
                        1 -> R.mipmap.ic_40008
                        else -> R.mipmap.ic_40007
                    }
                )
            // The file name is the chosen resource's integer id plus ".png". The same name is used
            // even when the bitmap came from the popup.
            if (FileConstance.saveImageToGallery(
                    bmp, when (requestCode) {
                        1 -> R.mipmap.ic_40008
                        else -> R.mipmap.ic_40007
                    }.toString() + ".png"
                )
            ) {
                toast("已保存")
            } else {
                toast("保存失败")
            }
        }
        // When permission is granted, the result comes from the super implementation.
        return super.handlePermissionResult(requestCode, granted)
    }

}
