/*
 * Builds the request blocks and result subscribers that fit setViewModelScope's parameters. Each
 * user…Request function captures its arguments and returns a suspend lambda; nothing is sent until
 * that lambda runs in a coroutine, where it calls one API function and yields its typed response.
 * The subscriber factories wrap a MutableLiveData in SubscribeViewModel. Two of them change local
 * storage or the response in onSuccess, then pass it on through super.onSuccess, which is what the
 * LiveData's observers receive.
 */
package com.game.base

import androidx.lifecycle.MutableLiveData
import com.game.base.app.SpsConstance
import com.game.base.entity.*
import com.game.base.http.*
import com.game.base.jetpack.HttpDownload
import com.game.base.jetpack.api.*
import kotlinx.coroutines.CoroutineScope
import rxhttp.wrapper.entity.Progress

fun userAppUpDateRequest(delay: Long): suspend CoroutineScope.() -> HttpResponseDataT<AppUpdate> = { appIsUpDate(delay) }

fun userAppFabRequest(): suspend CoroutineScope.() -> HttpResponseDataE<HomeFab> = { newGetIndexActivity() }

fun userAppTipsRequest(delay: Long): suspend CoroutineScope.() -> HttpResponseDataT<AppTips> = { newGetTips(delay) }

fun userServiceRequest(): suspend CoroutineScope.() -> HttpResponseDataT<UserService> = { newGetServerInfo() }

fun userInfoRequest(): suspend CoroutineScope.() -> HttpResponseDataT<UserInfo> = { appUserInfo() }

fun userLogoutRequest(): suspend CoroutineScope.() -> HttpResponseData = { appLogout() }

fun userMineRequest(): suspend CoroutineScope.() -> HttpResponseDataT<UserMine> = { appUserMine() }

fun userChangeRequest(
    face: String?, address: String?, pet_name: String?, gender: String?, qq: String?,
    name: String?, idcard: String?, userName: String?, password: String?
): suspend CoroutineScope.() -> HttpResponseDataT<UserInfo> =
    { appUserChange(face, address, pet_name, gender, qq, name, idcard, userName, password) }

/**
 * type is sent as its decimal text, for example 1 becomes "1", because appCollectAdd takes a
 * String; userCollectDelRequest does the same.
 */
fun userCollectAddRequest(gid: String, type: Int): suspend CoroutineScope.() -> HttpResponseData =
    { appCollectAdd(gid, type.toString()) }

fun userCollectDelRequest(cid: String, type: Int): suspend CoroutineScope.() -> HttpResponseData =
    { appCollectDel(cid, type.toString()) }

fun userGiftGetRequest(lid: String): suspend CoroutineScope.() -> WelfareGiftGetResponse = { appGetGift(lid) }

fun userCouponGetRequest(cid: String): suspend CoroutineScope.() -> HttpResponseDataT<WelfareCoupon> = { appGetCoupon(cid) }

fun userUploadRequest(fileName: String?, images: List<String>): suspend CoroutineScope.() -> HttpResponseDataE<String> =
    { newUploadFile(fileName, images) }

/**
 * Download has no server envelope, so the returned file path is wrapped in HttpResponseDataT with
 * code set to 1. That equals OwnerViewModel's default success code, so setViewModelScope treats it
 * as success. If download throws, for example with an IOException on a missing file, the lambda
 * throws and the subscriber gets onFailure instead.
 */
fun userDownloadRequest(
    urlPath: String,
    progress: (suspend (Progress) -> Unit)?
): suspend CoroutineScope.() -> HttpResponseDataT<String> = {
    HttpResponseDataT(HttpDownload.instance.download(urlPath, progress)).apply { code = 1 }
}

fun userInviteRequest(): suspend CoroutineScope.() -> HttpResponseDataT<UserInvite> = { appInviteFriend() }

fun userAgreementRequest(type: String): suspend CoroutineScope.() -> HttpResponseDataT<UserAgree> = { newGetAgreement(type) }

fun userAddressRequest(): suspend CoroutineScope.() -> HttpResponseDataE<UserAddress> = { appMyAddress() }

fun userAddressKeepRequest(
    id: String?, consignee: String, mobile: String, uaddress: String, moren: String
): suspend CoroutineScope.() -> HttpResponseData = { appAddressKeep(id, consignee, mobile, uaddress, moren) }

fun userInstallFinishRequest(): suspend CoroutineScope.() -> HttpResponseData = { appInstallFinish() }

fun userGetCouponGiftRequest(): suspend CoroutineScope.() -> HttpResponseDataE<UserCouponGift> = { appCouponGift() }

fun userCouponGiftOrderRequest(type: String, money: String, pay_type: String): suspend CoroutineScope.() -> HttpResponseDataT<String> =
    { appCouponGiftOrder(type, money, pay_type) }

fun userDiscussIssueRequest(
    id: String, content: String, reply_uid: String?, pid: String?, image: String?
): suspend CoroutineScope.() -> HttpResponseData = { appDiscussIssue(id, content, reply_uid, pid, image) }

fun userAppGetConfigRequest(): suspend CoroutineScope.() -> HttpResponseDataT<ApkInfo> = { appGetConfig() }

/**
 * 用户信息：成功后保存到本地
 */
fun userInfoSubscriber(liveData: MutableLiveData<HttpResponseBody<HttpResponseDataT<UserInfo>>>) =
    object : SubscribeViewModel<HttpResponseDataT<UserInfo>>(liveData) {
        // Saving comes before super.onSuccess, so observers that read SpsConstance.userInfo
        // already see the new user. A null data removes the stored user, because putString with
        // null removes the key.
        override fun onSuccess(t: HttpResponseDataT<UserInfo>) {
            SpsConstance.userInfo = t.data
            super.onSuccess(t)
        }
    }

/**
 * A user change answers with the same UserInfo shape, so it reuses the saving subscriber.
 */
fun userChangeSubscriber(liveData: MutableLiveData<HttpResponseBody<HttpResponseDataT<UserInfo>>>) =
    userInfoSubscriber(liveData)

/**
 * Plain pass-through: nothing from the mine page is stored locally.
 */
fun userMineSubscriber(liveData: MutableLiveData<HttpResponseBody<HttpResponseDataT<UserMine>>>) =
    SubscribeViewModel(liveData)

/**
 * 领取礼包：记录条目位置并标记已领取
 */
fun userGiftGetSubscriber(isDraw: Int, position: Int, liveData: MutableLiveData<HttpResponseBody<WelfareGiftGetResponse>>) =
    object : SubscribeViewModel<WelfareGiftGetResponse>(liveData) {
        override fun onSuccess(t: WelfareGiftGetResponse) {
            // The response does not know which list row it came from, so the row position captured
            // at call time is copied onto it and isDraw is set to 1. Example: a call made with
            // position 4 reaches observers with position 4 and isDraw 1.
            t.position = position
            t.isDraw = 1
            super.onSuccess(t)
        }
    }
