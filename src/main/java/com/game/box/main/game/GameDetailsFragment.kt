/*
 * Shows one game's details as a list of typed rows, built from the activity-shared GameViewModel's
 * gameDetails2LiveData: gift packs (type 6), rebate and feature rows (type 1 or 0) and an
 * introduction (type 2). Tapping a gift's claim button either asks the view model to claim it or,
 * once claimed, copies its card number. When a claim succeeds, the claim observer updates the
 * cached gift list and rebinds the last type-6 row. A service-code popup shows a QR image, and the
 * permission callback saves an image to the gallery.
 */
package com.game.box.main.game

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ClipboardUtils
import com.game.base.BaseApplication
import com.game.base.app.FileConstance
import com.game.base.app.createViewTextBottom
import com.game.base.entity.GameDetailsItem
import com.game.base.entity.WelfareGift
import com.game.base.http.Status
import com.game.base.http.getMsg
import com.game.base.jetpack.vm.GameViewModel
import com.game.base.owner.OwnerViewBindingFragment
import com.game.box.R
import com.game.box.databinding.IncludeAppRecyclerBinding
import com.game.box.main.game.adapter.DetailsAdapter
import com.game.box.main.popup.ServiceCodePopup

/**
 * 版块
 */
class GameDetailsFragment :
    OwnerViewBindingFragment<IncludeAppRecyclerBinding>() {
    companion object {
        fun newInstance(): GameDetailsFragment {
            return GameDetailsFragment()
        }
    }

    private val mDetailsAdapter = DetailsAdapter()
    /**
     * Built lazily on first tap, because requireContext only works once the fragment is attached.
     */
    private val mServiceCodePopup: ServiceCodePopup by lazy {
        ServiceCodePopup(
            requireContext(),
            ServiceCodeClickListener(this)
        )
    }

    /**
     * Scoped to the host activity, so every fragment of that activity gets the same instance; this
     * fragment never requests the details itself and only observes them.
     */
    private val mViewModel: GameViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.application)
        )[GameViewModel::class.java]
    }

    override fun getInflate(): (layoutInflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) -> IncludeAppRecyclerBinding {
        return IncludeAppRecyclerBinding::inflate
    }

    override fun initView() {
        mViewBinding.rvAppRecyclerBody.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mDetailsAdapter
        }

        mDetailsAdapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.tvGameDetailsNullQQ -> {
                    // Uses the remote qy_wx_img when it is non-empty and falls back to the bundled
                    // ic_40008 image; the !! runs only after that emptiness check.
                    mServiceCodePopup.setContent(if (mViewModel.userServiceLiveData.value?.data?.data?.qy_wx_img.isNullOrEmpty()) R.mipmap.ic_40008 else mViewModel.userServiceLiveData.value?.data?.data?.qy_wx_img!!, 1)
                        .showPopupWindow()
                }
            }
        }
        //游戏详情
        mDetailsAdapter.setOnItemClickSunListener { _, view, position, bean ->
            when (view.id) {
                R.id.tvWelfareGiftGet -> if (bean is WelfareGift) {
                    // is_draw 0 means not yet claimed; the position is carried through the claim
                    // and later used as an index into the details' lb list.
                    if (bean.is_draw == 0) {
                        mViewModel.userGiftGet(bean.id, bean.is_draw, position)
                    } else {
                        // An already claimed gift re-copies its card number and shows the card
                        // name and number in the toast.
                        ClipboardUtils.copyText(bean.card_no)
                        toast("已复制${bean.cardname}==${bean.card_no}")
                    }
                }

                else -> {
                }
            }

        }
    }

    override fun initViewMode() {
        mViewModel.gameDetails2LiveData.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // Loading or failure states and an empty payload are ignored, leaving the
                    // current rows in place.
                    val data = it.data?.data ?: return@observe
                    // Row order is fixed as gifts, rebate, features, introduction; rebate and
                    // features can each add two rows, one from the field and one from its _str
                    // variant, when both are non-empty.
                    val dataList = arrayListOf<GameDetailsItem<*>>()
                    //礼包
                    if (!data.lb.isNullOrEmpty()) {
                        dataList.add(
                            GameDetailsItem(6,
                                "免费礼包",
                                imgs = data.lb)
                        )
                    }
                    //游戏返利
                    if (!data.rebate.isNullOrEmpty()) {
                        dataList.add(
                            GameDetailsItem(1,
                                "游戏返利",
                                content = data.rebate)
                        )
                    }
                    if (!data.rebate_str.isNullOrEmpty()) {
                        dataList.add(
                            GameDetailsItem(0,
                                "游戏返利",
                                content = data.rebate_str)
                        )
                    }
                    //游戏特色
                    if (!data.details.fuli_info.isNullOrEmpty()) {
                        dataList.add(
                            GameDetailsItem(1,
                                "游戏特色",
                                content = data.details.fuli_info)
                        )
                    }
                    if (!data.details.fuli_info_str.isNullOrEmpty()) {
                        dataList.add(
                            GameDetailsItem(0,
                                "游戏特色",
                                content = data.details.fuli_info_str)
                        )
                    }
                    //游戏介绍
                    dataList.add(
                        GameDetailsItem(2,
                            "游戏介绍",
                            content = data.details.content,
                            imgs = data.details.imgs)
                    )
                    // Replaces the whole adapter list, so a repeated success rebuilds every row.
                    mDetailsAdapter.setNewInstance(dataList)
                    //占位脚
                    if (dataList.isNotEmpty()) {
                        // The introduction row is added unconditionally, so this check always
                        // passes and the footer is always set.
                        mDetailsAdapter.setFooterView(createViewTextBottom(requireContext()))
                    }
                }

                else -> {
                }

            }

        }
        // Bound to the view lifecycle, so results arriving after the view is destroyed are not
        // delivered here.
        mViewModel.userGiftGetLiveData.observe(viewLifecycleOwner) {
            if (it.status == Status.FAILURE) {
                toast(it.error?.getMsg())
            }
            if (it.status == Status.SUCCESS) {
                val data = it.data ?: return@observe
                //刷新数据礼包是否已领取
                val detailsData = mViewModel.gameDetails2LiveData.value?.data?.data?.lb ?: return@observe
                // Patches the cached lb entry in place, so a later rebuild from
                // gameDetails2LiveData also shows the gift as claimed.
                val positionData = detailsData[data.position]
                positionData.is_draw = data.isDraw
                positionData.card_no = data.data.card_no
                detailsData[data.position] = positionData
                var indexTpe = -1
                //查找最后一个礼包条目的位置
                val dataList = mDetailsAdapter.data
                // Walks backwards from the end; after previous() returns the match, nextIndex() is
                // that element's index, e.g. types [6, 1, 2] stop at index 0.
                val iterator = dataList.listIterator(dataList.size)
                while (iterator.hasPrevious()) {
                    if (iterator.previous().type == 6) {
                        indexTpe = iterator.nextIndex()
                        break
                    }
                }
                // No gift row on screen means there is nothing to rebind.
                if (indexTpe == -1) return@observe
                val gameDetailsItem =
                    GameDetailsItem(6, "免费礼包", imgs = detailsData)
                // A fresh item wrapping the patched list replaces the old row so its nested gift
                // list shows the new is_draw and card_no.
                mDetailsAdapter.setData(indexTpe, gameDetailsItem)
            }
        }
    }

    /**
     * 权限请求回调
     */
    override fun handlePermissionResult(requestCode: Int, granted: Boolean): Boolean {
        // A denial shows a toast and returns false without calling super.
        if (!granted) {
            toast("请到应用设置中开启存储权限！")
            return false
        }
        // Prefers the bitmap already held by the popup; otherwise request code 1 decodes ic_40008
        // and any other code decodes ic_40007.
        val bitmap = mServiceCodePopup.bitmap ?: BitmapFactory.decodeResource(resources, when (requestCode) {
            1 -> R.mipmap.ic_40008
            else -> R.mipmap.ic_40007
        })
        //保存图片
        val fileName = when (requestCode) {
            1 -> R.mipmap.ic_40008
            else -> R.mipmap.ic_40007
        }.toString() + ".png"
        // The file name is the chosen resource id number plus .png, picked by the same
        // request-code rule even when the popup's bitmap is saved.
        if (FileConstance.saveImageToGallery(bitmap, fileName)) {
            toast("已保存")
        } else {
            toast("保存失败")
        }
        // After a save attempt, whether it succeeded or failed, the return value comes from the
        // base class.
        return super.handlePermissionResult(requestCode, granted)
    }
}
