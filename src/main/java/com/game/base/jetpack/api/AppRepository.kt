/*
 * Suspend functions that send form POSTs (a GET for the update check) and parse each JSON reply
 * into its response type through an anonymous SimpleParser subclass, which keeps the generic type
 * available to RxHttp at runtime. Requests made on behalf of the signed-in user first add the
 * entries from HsmConstance.httpSignMap1(SpsConstance.uid), while the login, registration,
 * password-reset and send-code requests sign their credentials with httpSignMap2. Only the login
 * and registration paths turn a code other than 1 into a CustomException. Every other function
 * returns the parsed wrapper and leaves the code check to the caller. Registration chains into
 * appLogin and appGameInfo2 chains into appGameInfo, so those calls make several round trips in
 * sequence.
 */
package com.game.base.jetpack.api

import com.blankj.utilcode.util.AppUtils
import com.game.base.app.HsmConstance
import com.game.base.app.SpsConstance
import com.game.base.entity.AccessUser
import com.game.base.entity.ApkInfo
import com.game.base.entity.AppUpdate
import com.game.base.entity.BargainPaymentResponse
import com.game.base.entity.BargainRecord
import com.game.base.entity.ClassifyTab
import com.game.base.entity.GameBean
import com.game.base.entity.GameDetails
import com.game.base.entity.GameDetails2
import com.game.base.entity.MallDetails
import com.game.base.entity.MineLottery
import com.game.base.entity.SearchHot
import com.game.base.entity.UserAddress
import com.game.base.entity.UserCouponGift
import com.game.base.entity.UserInfo
import com.game.base.entity.UserInvite
import com.game.base.entity.UserMine
import com.game.base.entity.WelfareCoupon
import com.game.base.entity.WelfareGiftGetResponse
import com.game.base.http.CustomException
import com.game.base.http.HttpResponseData
import com.game.base.http.HttpResponseDataE
import com.game.base.http.HttpResponseDataT

import rxhttp.RxHttp
import rxhttp.delay
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Logs in, then builds an AccessUser from three requests, using the login reply's data string as
 * the uid for the user-info and my-info lookups. Both credentials are force-unwrapped, so a null
 * argument throws NullPointerException before any request is sent.
 */
suspend fun appLogin(
    userName: String?,
    passwd: String?,
): HttpResponseDataT<AccessUser> {
    var t = RxHttp.postForm("/?ct=app&ac=login")
        .addAll(HsmConstance.httpSignMap2(userName!!, passwd!!))
        .add("user_name", userName)
        .add("passwd", passwd)
        .toParser(object : SimpleParser<HttpResponseDataT<String>>() {})
        .await()
    // A login code other than 1 stops here, so no follow-up request is sent after a failed login.
    // The two follow-ups below turn off RxHttp's global parameter assembly and carry only the uid.
    if (t.code!=1) throw CustomException(t.code.toString(), t.message)

    //获取用户信息
    val userInfo = RxHttp.postForm("/?ct=user&ac=getUserInfo")
        .setAssemblyEnabled(false)
        .add("uid", t.data)
        .toParser(object : SimpleParser<HttpResponseDataT<UserInfo>>() {})
        .await()
    //获取用户详情
    val userMine = RxHttp.postForm("/?ct=user&ac=myInfo")
        .setAssemblyEnabled(false)
        .add("uid", t.data)
        .toParser(object : SimpleParser<HttpResponseDataT<UserMine>>() {})
        .await()
    // Both lookups have already completed, one after the other, before either code is checked. If
    // both fail, the user-info error is the one thrown.
    if (userInfo.code != 1) throw CustomException(userInfo.code.toString(), userInfo.message)
    if (userMine.code != 1) throw CustomException(userMine.code.toString(), userMine.message)
    // The result takes the code and message of the login reply. For example, a login answering
    // code 1 with its own message yields a wrapper with code 1 and that message, and the user-info
    // and my-info messages are dropped.
    val accessUser = AccessUser(t.data, userInfo.data, userMine.data)
    val newTToData = HttpResponseDataT(accessUser)
    newTToData.code = t.code
    newTToData.message = t.message
    return newTToData
}

/**
 * Same three-step flow as appLogin, except that the first request exchanges a one-key login token
 * for the uid. A null token throws NullPointerException.
 */
suspend fun appLoginOneKey(
    token: String?,
): HttpResponseDataT<AccessUser> {
    var t = RxHttp.postForm("/?ct=user&ac=yjdl")
        .addAll(HsmConstance.httpSignMap2(token!!))
        .add("token", token)
        .toParser(object : SimpleParser<HttpResponseDataT<String>>() {})
        .await()
    if (t.code!=1) throw CustomException(t.code.toString(), t.message)

    //获取用户信息
    val userInfo = RxHttp.postForm("/?ct=user&ac=getUserInfo")
        .setAssemblyEnabled(false)
        .add("uid", t.data)
        .toParser(object : SimpleParser<HttpResponseDataT<UserInfo>>() {})
        .await()
    //获取用户详情
    val userMine = RxHttp.postForm("/?ct=user&ac=myInfo")
        .setAssemblyEnabled(false)
        .add("uid", t.data)
        .toParser(object : SimpleParser<HttpResponseDataT<UserMine>>() {})
        .await()
    // As in appLogin, these checks run only after both lookups have returned.
    if (userInfo.code != 1) throw CustomException(userInfo.code.toString(), userInfo.message)
    if (userMine.code != 1) throw CustomException(userMine.code.toString(), userMine.message)
    val accessUser = AccessUser(t.data, userInfo.data, userMine.data)
    val newTToData = HttpResponseDataT(accessUser)
    newTToData.code = t.code
    newTToData.message = t.message
    return newTToData
}

suspend fun appClassify(
): HttpResponseDataE<ClassifyTab> {
    return RxHttp.postForm("/?ct=app&ac=fenlei")
        .toParser(object : SimpleParser<HttpResponseDataE<ClassifyTab>>() {})
        .await()
}

suspend fun appClassifyGame(
    type: String,
    page: String,
): HttpResponseDataE<GameBean> {
    return RxHttp.postForm("/?ct=app&ac=fenlei_game")
        .add("type", type)
        .add("p", page)
        .toParser(object : SimpleParser<HttpResponseDataE<GameBean>>() {})
        .await()
}

/**
 * The fields are named differently from the parameters: type is sent as t and cid is sent as type.
 * Swapping the arguments changes which filter the server applies.
 */
suspend fun appRanking(
    type: String,
    cid: String,
    page: String
): HttpResponseDataE<GameBean> {
    return RxHttp.postForm("/?ct=app&ac=paihang")
        .add("t", type)
        .add("type", cid)
        .add("p", page)
        .toParser(object : SimpleParser<HttpResponseDataE<GameBean>>() {})
        .await()
}

suspend fun appHotSearch(
): HttpResponseDataE<SearchHot> {
    return RxHttp.postForm("/?ct=app&ac=hot_so")
        .toParser(object : SimpleParser<HttpResponseDataE<SearchHot>>() {})
        .await()
}

suspend fun appSearchInfo(
    keyword: String,
    type: String? = null,
): HttpResponseDataE<GameBean> {
    val param = RxHttp.postForm("/?ct=app&ac=search_info")
        .add("keyword", keyword)
    // When type is null the field is left out entirely, and only the keyword is sent.
    type?.let {
        param.add("type", it)
    }
    return param
        .toParser(object : SimpleParser<HttpResponseDataE<GameBean>>() {})
        .await()
}

suspend fun appCollectAdd(
    gid: String,
    type: String,
): HttpResponseData {
    return RxHttp.postForm("/?ct=app&ac=shoucang_add")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("id", gid)
        .add("type", type)
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}

/**
 * Uses the same signed fields as appCollectAdd; only the action in the path differs.
 */
suspend fun appCollectDel(
    gid: String,
    type: String,
): HttpResponseData {
    return RxHttp.postForm("/?ct=app&ac=shoucang_del")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("id", gid)
        .add("type", type)
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}

/**
 * Pages through the signed-in user's trade records. The page and type strings are sent exactly as
 * given.
 */
suspend fun appTradeMy(
    page: String,
    type: String,
): HttpResponseDataE<BargainRecord> {
    return RxHttp.postForm("/?ct=app&ac=trade_my")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("p", page)
        .add("type", type)
        .toParser(object : SimpleParser<HttpResponseDataE<BargainRecord>>() {})
        .await()
}

/**
 * Parses straight into BargainPaymentResponse rather than a generic wrapper, so the result has
 * only the fields that type reads from the reply.
 */
suspend fun appTradeBuy(
    type: String,
    goodsId: String,
    money: String,
): BargainPaymentResponse {
    return RxHttp.postForm("/?ct=app&ac=trade_buy")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("type", type)
        .add("goods_id", goodsId)
        .add("money", money)
        .toParser(object : SimpleParser<BargainPaymentResponse>() {})
        .await()
}

/**
 * Paged with p and limit, and sent without any sign entries.
 */
suspend fun appLotteryLog(
    page: String,
    limit: String,
): HttpResponseDataE<MineLottery> {
    return RxHttp.postForm("?ct=app&ac=choujiang_log")
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataE<MineLottery>>() {})
        .await()
}

suspend fun appGetGift(
    lid: String,
): WelfareGiftGetResponse {
    return RxHttp.postForm("/?ct=app&ac=get_lb")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("id", lid)
        .toParser(object : SimpleParser<WelfareGiftGetResponse>() {})
        .await()
}

suspend fun appMallBuy(
    goodId: String,
    addressId: String,
    num: String,
): HttpResponseDataT<String> {
    return RxHttp.postForm("/?ct=app&ac=mall_buy")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("id", goodId)
        .add("address_id", addressId)
        .add("num", num)
        .toParser(object : SimpleParser<HttpResponseDataT<String>>() {})
        .await()
}

suspend fun appInviteFriend(
): HttpResponseDataT<UserInvite> {
    return RxHttp.postForm("/?ct=app&ac=app_friend")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .toParser(object : SimpleParser<HttpResponseDataT<UserInvite>>() {})
        .await()
}

suspend fun appMyAddress(
): HttpResponseDataE<UserAddress> {
    return RxHttp.postForm("/?ct=app&ac=my_address")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .toParser(object : SimpleParser<HttpResponseDataE<UserAddress>>() {})
        .await()
}

/**
 * A null device id is sent as an empty string, so the field is always present.
 */
suspend fun appInstallFinish(
): HttpResponseData {
    return RxHttp.postForm("/?ct=app&ac=install_finish")
        .add("device_id", SpsConstance.deviceId ?: "")
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}

suspend fun appMallInfo(
    id:String
): HttpResponseDataT<MallDetails> {
    return RxHttp.postForm("/?ct=app&ac=mall_info")
        .add("id", id)
        .toParser(object : SimpleParser<HttpResponseDataT<MallDetails>>() {})
        .await()
}

/**
 * Sends the installed version code as a GET parameter. The rxhttp delay extension holds the call
 * back by the given number of milliseconds, and the default of 0 sends it at once.
 */
suspend fun appIsUpDate(
    delay: Long = 0L,
): HttpResponseDataT<AppUpdate> {
    return RxHttp.get("/?ct=app&ac=isupdate")
        .add("versionCode", AppUtils.getAppVersionCode())
        .add("id", "13")
        .toParser(object : SimpleParser<HttpResponseDataT<AppUpdate>>() {})
        .delay(delay)
        .await()
}

/**
 * The old password, the new one and its repeat are all sent. No match check is done here.
 */
suspend fun appEditPasswd(
    oldPasswd: String,
    passwd: String,
    rePasswd: String
): HttpResponseData {
    return RxHttp.postForm("/?ct=app&ac=edit_passwd")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("oldpasswd", oldPasswd)
        .add("passwd", passwd)
        .add("repasswd", rePasswd)
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}
/**
 * Unlike appEditPasswd, this sends no sign entries and no old password.
 */
suspend fun appSettingPasswd(
    passwd: String,
    rePasswd: String
): HttpResponseData {
    return RxHttp.postForm("/?ct=user&ac=setPwd")
        .add("passwd", passwd)
        .add("repasswd", rePasswd)
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}

/**
 * The phone, session id and code are passed through without any checks here. The outcome comes
 * back only in the response code and UserInfo.
 */
suspend fun appBindPhone(
    phone: String,
    sessionId: String,
    code: String
): HttpResponseDataT<UserInfo> {
    return RxHttp.postForm("/?ct=app&ac=bind_phone")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("phone", phone)
        .add("sessionid", sessionId)
        .add("code", code)
        .toParser(object : SimpleParser<HttpResponseDataT<UserInfo>>() {})
        .await()
}

suspend fun appVerifyCode(
    phone: String,
    code: String,
    sessionId: String,
): HttpResponseData {
    return RxHttp.postForm("/?ct=app&ac=verifyCode")
        .add("phone", phone)
        .add("code", code)
        .add("sessionid", sessionId)
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}


/**
 * appGameInfo2 calls this first and reuses its data.
 */
suspend fun appGameInfo(
    gid: String
): HttpResponseDataT<GameDetails> {
    return RxHttp.postForm("/?ct=app&ac=game_info")
        .add("id", gid)
        .toParser(object : SimpleParser<HttpResponseDataT<GameDetails>>() {})
        .await()
}

suspend fun appGameInfo2(
    gid: String
): HttpResponseDataT<GameDetails2> {
    // The two requests run one after the other, and the game_info reply's code is not examined.
    // Its data is placed into the welfare reply's details, so the returned code and message are
    // those of the welfare request.
    val t= appGameInfo(gid)
    val gameDetails2=RxHttp.postForm("/?ct=new_apps&ac=fuli")
        .add("game_id", gid)
        .toParser(object : SimpleParser<HttpResponseDataT<GameDetails2>>() {})
        .await()
    gameDetails2.data.details=t.data
    return gameDetails2
}

suspend fun appGetConfig(
    memberId: String? = null,
): HttpResponseDataT<ApkInfo> {
    return RxHttp.postForm("/?ct=app&ac=get_config")
        .apply {
            // member_id is added only when a value is passed. apply returns the same builder, so
            // the chain continues unchanged.
            memberId?.let{add("member_id",it) }
        }
        .toParser(object : SimpleParser<HttpResponseDataT<ApkInfo>>() {})
        .await()
}

/**
 * Signed counterpart of the uid-based user-info lookup that appLogin makes.
 */
suspend fun appUserInfo(
): HttpResponseDataT<UserInfo> {
    return RxHttp.postForm("/?ct=user&ac=getUserInfo")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .toParser(object : SimpleParser<HttpResponseDataT<UserInfo>>() {})
        .await()
}

/**
 * Signed counterpart of the uid-based my-info lookup that appLogin makes.
 */
suspend fun appUserMine(
): HttpResponseDataT<UserMine> {
    return RxHttp.postForm("/?ct=user&ac=myInfo")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .toParser(object : SimpleParser<HttpResponseDataT<UserMine>>() {})
        .await()
}

suspend fun appLogout(
): HttpResponseData {
    return RxHttp.postForm("/?ct=user&ac=logout")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}

/**
 * All nine profile fields are added on every call, whether or not their values are null.
 */
suspend fun appUserChange(
    face: String?,
    address: String?,
    pet_name: String?,
    gender: String?,
    qq: String?,
    name: String?,
    idcard: String?,
    user_name: String?,
    password: String?
): HttpResponseDataT<UserInfo> {
    return RxHttp.postForm("/?ct=user&ac=editUserInfo")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("face", face)
        .add("address", address)
        .add("pet_name", pet_name)
        .add("gender", gender)
        .add("qq", qq)
        .add("name", name)
        .add("idcard", idcard)
        .add("user_name", user_name)
        .add("password", password)
        .toParser(object : SimpleParser<HttpResponseDataT<UserInfo>>() {})
        .await()
}

suspend fun appGetCoupon(
    cid: String,
): HttpResponseDataT<WelfareCoupon> {
    return RxHttp.postForm("/?ct=app&ac=get_coupon")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("id", cid)
        .toParser(object : SimpleParser<HttpResponseDataT<WelfareCoupon>>() {})
        .await()
}

/**
 * id is nullable and is added the same way as the required fields.
 */
suspend fun appAddressKeep(
    id: String?,
    consignee: String,
    mobile: String,
    address: String,
    moren: String
): HttpResponseData {
    return RxHttp.postForm("/?ct=app&ac=address_keep")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("id", id)
        .add("consignee", consignee)
        .add("mobile", mobile)
        .add("address", address)
        .add("moren", moren)
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}

/**
 * Fetched without sign entries or arguments.
 */
suspend fun appCouponGift(
): HttpResponseDataE<UserCouponGift> {
    return RxHttp.postForm("/?ct=user&ac=coupon_lb")
        .toParser(object : SimpleParser<HttpResponseDataE<UserCouponGift>>() {})
        .await()
}

suspend fun appCouponGiftOrder(
    type: String,
    money: String,
    pay_type: String
): HttpResponseDataT<String> {
    return RxHttp.postForm("/?ct=user&ac=coupon_lb_order")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("type", type)
        .add("money", money)
        .add("pay_type", pay_type)
        .toParser(object : SimpleParser<HttpResponseDataT<String>>() {})
        .await()
}

/**
 * The reply uid, parent id and image are optional and are added even when null.
 */
suspend fun appDiscussIssue(
    id: String,
    content: String,
    reply_uid: String?,
    pid: String?,
    image: String?
): HttpResponseData {
    return RxHttp.postForm("/?ct=new_apps&ac=pinglun_add")
        .addAll(HsmConstance.httpSignMap1(SpsConstance.uid))
        .add("id", id)
        .add("content", content)
        .add("reply_uid", reply_uid)
        .add("pid", pid)
        .add("image", image)
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}

/**
 * The sign map is built from the phone alone, matching the single field that is sent.
 */
suspend fun appSendCode(
    phone: String,
): HttpResponseDataT<String> {
    return RxHttp.postForm("/?ct=app&ac=send_code")
        .addAll(HsmConstance.httpSignMap2(phone))
        .add("phone", phone)
        .toParser(object : SimpleParser<HttpResponseDataT<String>>() {})
        .await()
}

suspend fun appRegister(
    userName: String,
    passwd: String,
): HttpResponseDataT<AccessUser> {
    val t = RxHttp.postForm("/?ct=app&ac=reg")
        .addAll(HsmConstance.httpSignMap2(userName, passwd))
        .add("user_name", userName)
        .add("passwd", passwd)
        .toParser(object : SimpleParser<HttpResponseDataT<String>>() {})
        .await()
    // Registration only checks the code. On success, the same name and password go through
    // appLogin, so the caller gets an AccessUser from a fresh login and not the registration
    // reply.
    if (t.code != 1) throw CustomException(t.code.toString(), t.message)
    return appLogin(userName, passwd)
}

suspend fun appRegisterPhone(
    phone: String,
    code: String,
    sessionId: String,
    passwd: String,
): HttpResponseDataT<AccessUser> {
    val t = RxHttp.postForm("/?ct=app&ac=reg_phone")
        .addAll(HsmConstance.httpSignMap2(phone, passwd))
        .add("phone", phone)
        .add("code", code)
        .add("sessionid", sessionId)
        .add("passwd", passwd)
        .toParser(object : SimpleParser<HttpResponseDataT<String>>() {})
        .await()
    // After phone registration, the phone number serves as the user name passed to appLogin.
    if (t.code != 1) throw CustomException(t.code.toString(), t.message)
    return appLogin(phone, passwd)
}

suspend fun appForgetPasswd(
    phone: String,
    code: String,
    sessionId: String,
    passwd: String,
): HttpResponseData {
    // Unlike the registration functions, this neither logs in afterwards nor checks the code, so
    // the caller has to inspect the returned code.
    return RxHttp.postForm("/?ct=app&ac=forget_passwd")
        .addAll(HsmConstance.httpSignMap2(phone, passwd))
        .add("phone", phone)
        .add("code", code)
        .add("sessionid", sessionId)
        .add("passwd", passwd)
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}
