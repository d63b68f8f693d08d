/*
 * Turns each user-facing request (update check, profile, favorites, gifts, coupons, uploads,
 * addresses, comments, app config and more) into a call whose result lands in a MutableLiveData
 * that screens observe. Almost every public method follows one shape: build the request from its
 * arguments, wrap the target LiveData in a subscriber, and hand both to setRxLifeScope bound to
 * this view model, so results reach the field instead of being returned. userWriteApk instead runs
 * through setViewModelScope and reads the config left behind by userAppGetConfig. Tips live in the
 * companion object and are shared by all instances, while every other field belongs to one
 * instance.
 */
package com.game.base

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.game.base.app.SpsConstance
import com.game.base.entity.ApkInfo
import com.game.base.entity.AppTips
import com.game.base.entity.AppUpdate
import com.game.base.entity.HomeFab
import com.game.base.entity.UserAddress
import com.game.base.entity.UserAgree
import com.game.base.entity.UserCouponGift
import com.game.base.entity.UserInfo
import com.game.base.entity.UserInvite
import com.game.base.entity.UserMine
import com.game.base.entity.UserService
import com.game.base.entity.WelfareCoupon
import com.game.base.entity.WelfareGiftGetResponse
import com.game.base.http.HttpResponseBody
import com.game.base.http.HttpResponseData
import com.game.base.http.HttpResponseDataE
import com.game.base.http.HttpResponseDataT
import com.game.base.http.SubscribeViewModel
import com.game.base.owner.OwnerViewModel
import com.game.base.owner.setRxLifeScope
import com.game.base.owner.setViewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.entity.Progress

/**
 * Open so screen view models can extend it and inherit every request field and method; it also
 * overrides the token-expiry hook with an empty body and returns 1 from getHttpCodeProper.
 */
open class BaseViewModel(application: Application) : OwnerViewModel(application) {
    /**
     * 共享数据方式: static，不会因为过度销毁而导致数据销毁
     */
    companion object {
        /**
         * Held in the companion, so one LiveData serves every BaseViewModel instance and subclass;
         * a call to userAppTips from any instance reaches observers registered through any other,
         * and the value outlives each view model.
         */
        val userAppTipsLiveData =
            MutableLiveData<HttpResponseBody<HttpResponseDataT<AppTips>>>()
    }

    //版本更新
    val userAppUpdateLiveData =
        MutableLiveData<HttpResponseBody<HttpResponseDataT<AppUpdate>>>()

    //悬浮房间内容
    val userAppFabLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataE<HomeFab>>>()

    //关于客服微信【非全局共享】
    val userServiceLiveData =
        MutableLiveData<HttpResponseBody<HttpResponseDataT<UserService>>>()

    //用户信息【用户信息和切换姓名和头像】
    val userInfoLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<UserInfo>>>()

    //退出登录
    val userLogoutLiveData = MutableLiveData<HttpResponseBody<HttpResponseData>>()

    //用户信息【我的】
    val userMineLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<UserMine>>>()

    //添加游戏收藏
    val userCollectAddLiveData = MutableLiveData<HttpResponseBody<HttpResponseData>>()

    //删除游戏收藏
    val userCollectDelLiveData = MutableLiveData<HttpResponseBody<HttpResponseData>>()

    //礼包领取
    val userGiftGetLiveData = MutableLiveData<HttpResponseBody<WelfareGiftGetResponse>>()

    //优惠券领取
    val userCouponGetLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<WelfareCoupon>>>()

    //上传文件
    val userUploadLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataE<String>>>()

    //下载文件
    val userDownloadLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<String>>>()


    //好友邀请
    val userInviteLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<UserInvite>>>()

    //APP协议
    val userAgreementLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<UserAgree>>>()

    //地址本
    val userAddressLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataE<UserAddress>>>()

    //地址维护
    val userAddressKeepLiveData = MutableLiveData<HttpResponseBody<HttpResponseData>>()

    //安装、打开APP
    val userInstallFinishLiveData = MutableLiveData<HttpResponseBody<HttpResponseData>>()

    //获取代金券列表
    val userCouponGiftLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataE<UserCouponGift>>>()

    //代金券下单
    val userCouponGiftOrderLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<String>>>()

    //发布评论
    val userDiscussIssueLiveData = MutableLiveData<HttpResponseBody<HttpResponseData>>()

    //获取APP配置信息
    val userAppGetConfigLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<ApkInfo>>>()

    //创建APK文件
    val userWriteApkLiveData = MutableLiveData<HttpResponseBody<Boolean>>()

    //请求并获取更新信息
    fun userAppUpDate(delay: Long = 0) {
        // delay is only forwarded to the request builder; it is 0 when the caller passes none.
        setRxLifeScope(this, SubscribeViewModel(userAppUpdateLiveData), userAppUpDateRequest(delay))
    }

    //获取悬浮房间内容
    fun userAppFab() {
        setRxLifeScope(this, SubscribeViewModel(userAppFabLiveData), userAppFabRequest())
    }

    //获取公告
    fun userAppTips(delay: Long = 0) {
        // Posts into the shared companion LiveData rather than an instance field, so calls from
        // different screens overwrite one common value.
        setRxLifeScope(this, SubscribeViewModel(userAppTipsLiveData), userAppTipsRequest(delay))
    }

    //关于客服微信
    fun userService() {
        setRxLifeScope(this, SubscribeViewModel(userServiceLiveData), userServiceRequest())
    }

    //获取用户信息
    fun userInfo() {
        // Uses userInfoSubscriber rather than the plain SubscribeViewModel, so delivery to
        // userInfoLiveData goes through that subscriber's own handling.
        setRxLifeScope(this, userInfoSubscriber(userInfoLiveData), userInfoRequest())
    }

    //退出登录
    fun userLogout() {
        setRxLifeScope(this, SubscribeViewModel(userLogoutLiveData), userLogoutRequest())
    }

    //我的【我的】
    fun userMine() {
        // Like userInfo, delivery goes through userMineSubscriber instead of the plain
        // SubscribeViewModel.
        setRxLifeScope(this, userMineSubscriber(userMineLiveData), userMineRequest())
    }

    //修改信息
    fun userChange(
        face: String? = null,
        address: String? = null,
        pet_name: String? = null,
        gender: String? = null,
        qq: String? = null,
        name: String? = null,
        idcard: String? = null,
        userName: String? = null,
        password: String? = null
    ) {
        // Shares userInfoLiveData with userInfo, so observers of the profile see an edit's result
        // on the same stream; all nine fields default to null, letting callers pass by name only
        // the ones being changed.
        setRxLifeScope(
            this,
            userChangeSubscriber(userInfoLiveData),
            userChangeRequest(face, address, pet_name, gender, qq, name, idcard, userName, password)
        )
    }

    //添加游戏收藏
    fun userCollectAdd(gid: String, type: Int) {
        setRxLifeScope(this, SubscribeViewModel(userCollectAddLiveData), userCollectAddRequest(gid, type))
    }

    //删除游戏收藏
    fun userCollectDel(cid: String, type: Int) {
        setRxLifeScope(this, SubscribeViewModel(userCollectDelLiveData), userCollectDelRequest(cid, type))
    }

    //领取礼包
    fun userGiftGet(lid: String, isDraw: Int, position: Int) {
        // Only lid goes into the request; isDraw and position are handed to userGiftGetSubscriber
        // together with the LiveData.
        setRxLifeScope(this, userGiftGetSubscriber(isDraw, position, userGiftGetLiveData), userGiftGetRequest(lid))
    }

    //领取优惠券
    fun userCouponGet(cid: String) {
        setRxLifeScope(this, SubscribeViewModel(userCouponGetLiveData), userCouponGetRequest(cid))
    }

    //上传图片
    fun userUpload(fileName: String? = null, images: List<String>) {
        // fileName defaults to null, while images is a required list of strings passed to the
        // request builder.
        setRxLifeScope(this, SubscribeViewModel(userUploadLiveData), userUploadRequest(fileName, images))
    }

    //下载文件
    fun userDownload(urlPath: String, progress: (suspend (Progress) -> Unit)? = null) {
        // progress is an optional suspend callback, null by default, passed to the request builder
        // along with urlPath.
        setRxLifeScope(this, SubscribeViewModel(userDownloadLiveData), userDownloadRequest(urlPath, progress))
    }

    //好友邀请
    fun userInvite() {
        setRxLifeScope(this, SubscribeViewModel(userInviteLiveData), userInviteRequest())
    }

    //APP协议
    fun userAgreement(type: String) {
        setRxLifeScope(this, SubscribeViewModel(userAgreementLiveData), userAgreementRequest(type))
    }

    //地址本
    fun userAddress() {
        setRxLifeScope(this, SubscribeViewModel(userAddressLiveData), userAddressRequest())
    }

    //地址维护
    fun userAddressKeep(id: String? = null, consignee: String, mobile: String, uaddress: String, moren: String) {
        // id defaults to null, while consignee, mobile, uaddress and moren must always be
        // supplied.
        setRxLifeScope(this, SubscribeViewModel(userAddressKeepLiveData), userAddressKeepRequest(id, consignee, mobile, uaddress, moren))
    }

    //安装、打开APP
    fun userInstallFinish() {
        setRxLifeScope(this, SubscribeViewModel(userInstallFinishLiveData), userInstallFinishRequest())
    }

    //获取代金券列表
    fun userGetCouponGift() {
        setRxLifeScope(this, SubscribeViewModel(userCouponGiftLiveData), userGetCouponGiftRequest())
    }

    //代金券下单
    fun userCouponGiftOrder(type: String, money: String, pay_type: String) {
        setRxLifeScope(this, SubscribeViewModel(userCouponGiftOrderLiveData), userCouponGiftOrderRequest(type, money, pay_type))
    }

    //发布评论
    fun userDiscussIssue(id: String, content: String, reply_uid: String? = null, pid: String? = null, image: String? = null) {
        // reply_uid, pid and image are optional and default to null; id and content are required.
        setRxLifeScope(this, SubscribeViewModel(userDiscussIssueLiveData), userDiscussIssueRequest(id, content, reply_uid, pid, image))
    }

    //获取APP配置信息
    fun userAppGetConfig() {
        // Its result is read later by userWriteApk, so calling this first lets the written APK use
        // server values instead of built-in defaults.
        setRxLifeScope(this, SubscribeViewModel(userAppGetConfigLiveData), userAppGetConfigRequest())
    }

    //创建APK文件，配置项为空时使用默认值
    fun userWriteApk(apkPath: String) {
        // Runs through setViewModelScope instead of setRxLifeScope; the labelled lambda's return
        // value is what the subscriber receives for userWriteApkLiveData.
        setViewModelScope(this, SubscribeViewModel(userWriteApkLiveData), work@{
            // No request is made here; it reads the last cached config. If userAppGetConfig has
            // not delivered yet, or the body or its data is null, a fresh ApkInfo() is used and
            // the fields below fall back to their defaults.
            val data = userAppGetConfigLiveData.value?.data?.data ?: ApkInfo()
            // Each field is checked on its own and only empty ones get a default, so a config that
            // carries a version name but no applicationId keeps the former and fills in only the
            // latter.
            if (data.appVersionName.isEmpty()) data.appVersionName = "1.0.106"
            if (data.applicationId.isEmpty()) data.applicationId = "com.game.xiaoben"
            if (data.appLabelName.isEmpty()) data.appLabelName = "\u5c0f\u7b28\u624b\u6e38"
            if (data.appAgreeName.isEmpty()) data.appAgreeName = ""
            if (data.sdkHttpHost.isEmpty()) data.sdkHttpHost = "http://api.sample-host.example"
            if (data.share_hz.isEmpty()) data.share_hz = "http://union.sample-host.example/li/"
            // SpsConstance values may be null; a null channel or memberId becomes an empty string.
            if (data.channel.isEmpty()) data.channel = SpsConstance.channel ?: ""
            if (data.memberId.isEmpty()) data.memberId = SpsConstance.memberId ?: ""
            // The file write is moved to the IO dispatcher while keeping viewModelScope's context,
            // and the coroutine resumes here only once the write finishes.
            withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
                data.writeApkFile(apkPath)
            } //写入APK
            // Reached only after writeApkFile has returned, so true is delivered after the write
            // completes.
            return@work true
        })
    }

    /**
     * 重写方法，token过期时不做处理
     */
    override fun onTokenOverdue() {
    }

    /**
     * 重写方法，单独控制
     */
    override fun getHttpCodeProper(): Int {
        // Returns 1 for this class and for any subclass that does not override it again.
        return 1
    }
}
