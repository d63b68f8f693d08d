/*
 * Suspend functions that each post a form to a query-string endpoint through RxHttp and return the
 * parsed JSON wrapper once awaited, so they must be called from a coroutine. A failed request or
 * parse comes out of await as an exception, not as a null result. Most are one request with fixed
 * query keys and named form fields, with paging sent as the strings 'p' and 'limit'. A few reshape
 * the answer: the home index merges a separate banner call, and search and customer-service lists
 * are rebuilt and given the original code and message. HttpResponseDataE's data is used here as a
 * mutable list, HttpResponseDataT's as one object and HttpResponseDataM's as a map.
 */
package com.game.base.jetpack.api

import com.game.base.BaseApplication
import com.game.base.app.SpsConstance
import com.game.base.entity.AppTips
import com.game.base.entity.BargainDetails
import com.game.base.entity.Doings
import com.game.base.entity.GameBanner
import com.game.base.entity.GameBean
import com.game.base.entity.GameCoupon
import com.game.base.entity.GameDiscuss
import com.game.base.entity.GameDoing
import com.game.base.entity.GameFeatured
import com.game.base.entity.GameFeedback
import com.game.base.entity.GameGroup
import com.game.base.entity.GamePresent
import com.game.base.entity.GameReserve
import com.game.base.entity.GameService
import com.game.base.entity.GameService1
import com.game.base.entity.GameTransfer
import com.game.base.entity.GameWelfare
import com.game.base.entity.HomeFab
import com.game.base.entity.HomeIndex
import com.game.base.entity.HomeServiceTodayResponse
import com.game.base.entity.MineDiscuss
import com.game.base.entity.ReserveChangeResponse
import com.game.base.entity.SearchClickResponse
import com.game.base.entity.SearchDefault
import com.game.base.entity.SearchHotGuess
import com.game.base.entity.ServiceRemindResponse
import com.game.base.entity.ServiceTime
import com.game.base.entity.ServiceTitle
import com.game.base.entity.ServiceTitleResponse
import com.game.base.entity.Travel
import com.game.base.entity.UserAgree
import com.game.base.entity.UserMessage
import com.game.base.entity.UserService
import com.game.base.http.HttpResponseData
import com.game.base.http.HttpResponseDataE
import com.game.base.http.HttpResponseDataM
import com.game.base.http.HttpResponseDataT

import java.io.IOException

import rxhttp.RxHttp
import rxhttp.delay
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

import top.zibin.luban.Luban

///////////////////////////////////////////////////////////////////////////
// 上传文件
///////////////////////////////////////////////////////////////////////////
suspend fun newUploadFile(
    fileName: String? = null, images: List<String>
): HttpResponseDataE<String> {
    // 压缩失败时回退为原图上传
    val files = try {
        // Luban's get() compresses every path synchronously on the calling coroutine's thread and
        // returns files in input order; only IOException is caught, so any other error escapes
        // this function before the upload starts.
        Luban.with(BaseApplication.application)
            .load(images)
            .get()
    } catch (e: IOException) {
        // Returning null here makes the whole ?.map chain null, so the elvis in addFiles picks the
        // original paths instead of the compressed ones.
        null
    }?.map { it.path }?.toMutableList()
    // Every chosen path is sent under the same 'image[]' field, so the server receives them as one
    // array in list order.
    return RxHttp.postForm("/?ct=new_apps&ac=uploadImgs")
        .add("fileName", fileName)
        .addFiles("image[]", files ?: images)
        .toParser(object : SimpleParser<HttpResponseDataE<String>>() {})
        .await()
}

///////////////////////////////////////////////////////////////////////////
// 协议
///////////////////////////////////////////////////////////////////////////
suspend fun newGetAgreement(type: String): HttpResponseDataT<UserAgree> {
    // The builder is kept in a variable so headers can be added conditionally before the parser is
    // attached.
    val param = RxHttp.postForm("/?ct=new_apps&ac=get_agreement")
        .add("type", type)
    // Comparing with false means a null isReadAgree adds no headers; only an explicit false sends
    // the fixed package name, version and channel, and a missing channel is sent as an empty
    // string.
    if (SpsConstance.isReadAgree == false) {
        param.addHeader("packageName", "com.game.xiaoben")
            .addHeader("version", "1.0.106")
            .addHeader("channel", SpsConstance.channel ?: "")
    }
    // The anonymous SimpleParser subclass keeps the full generic type at runtime so the nested
    // data class can be parsed; every function below uses the same pattern.
    return param.toParser(object : SimpleParser<HttpResponseDataT<UserAgree>>() {})
        .await()
}

///////////////////////////////////////////////////////////////////////////
// 首页
///////////////////////////////////////////////////////////////////////////
suspend fun newIndex(): HttpResponseDataE<HomeIndex> {
    // The banner is fetched first and on its own, then wrapped as a HomeIndex with type 100 so it
    // can sit among the index sections; the two requests run one after the other, not in parallel.
    val banner = RxHttp.postForm("/?ct=new_apps&ac=getBanner")
        .add("ios", 0)
        .toParser(object : SimpleParser<HttpResponseDataE<Any>>() {})
        .await().let {
            HomeIndex(type = 100, list = it.data)
        }
    // A failure in either request throws, so the caller never gets a partial index.
    val raws = RxHttp.postForm("/?ct=new_apps&ac=index")
        .toParser(object : SimpleParser<HttpResponseDataE<HomeIndex>>() {})
        .await()
    // Inserting at index 0 puts the banner ahead of every server section and needs the parsed data
    // list to be mutable.
    raws.data.add(0, banner)
    // Sections of type 0 are always kept; any other section, the banner included, is dropped when
    // its list is null or empty. Example: [banner(2 items), type 0 empty, type 3 with 4 items,
    // type 5 null] becomes [banner, type 0, type 3].
    val remove = raws.data.filter {
        if (it.type == 0) false
        else it.list == null || it.list!!.isEmpty()
    }
    raws.data.removeAll(remove)
    return raws
}

/**
 * Unlike newIndex, this returns the banner response as GameBanner entries without wrapping it in a
 * HomeIndex.
 */
suspend fun newGetBanner(): HttpResponseDataE<GameBanner> {
    return RxHttp.postForm("/?ct=new_apps&ac=getBanner")
        .add("ios", 0)
        .toParser(object : SimpleParser<HttpResponseDataE<GameBanner>>() {})
        .await()
}

suspend fun newGetIndexActivity(): HttpResponseDataE<HomeFab> {
    return RxHttp.postForm("/?ct=new_apps&ac=getIndexActivity")
        .toParser(object : SimpleParser<HttpResponseDataE<HomeFab>>() {})
        .await()
}

///////////////////////////////////////////////////////////////////////////
// 游戏相关
///////////////////////////////////////////////////////////////////////////
suspend fun newGetDetailList(page: String, gid: String): HttpResponseDataE<GameBean> {
    return RxHttp.postForm("/?ct=new_apps&ac=getDetailList")
        .add("p", page)
        .add("id", gid)
        .toParser(object : SimpleParser<HttpResponseDataE<GameBean>>() {})
        .await()
}

suspend fun newGetDiscuss(
    gid: String,
    page: String,
    limit: String
): HttpResponseDataE<GameDiscuss> {
    return RxHttp.postForm("/?ct=new_apps&ac=get_pinglun")
        .add("id", gid)
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataE<GameDiscuss>>() {})
        .await()
}

suspend fun newSonDiscussList(
    id: String,
    page: String,
    limit: String
): HttpResponseDataE<GameDiscuss> {
    return RxHttp.postForm("/?ct=new_apps&ac=son_pinglun_list")
        .add("id", id)
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataE<GameDiscuss>>() {})
        .await()
}

/**
 * The day parameter is optional and controls whether a 'day' field is sent at all.
 */
suspend fun newGameServer(
    gameId: String, day: String? = null, page: String, limit: String
): HttpResponseDataE<GameService1> {
    return RxHttp.postForm("/?ct=new_apps&ac=game_server")
        .add("id", gameId)
        .add("p", page)
        .add("limit", limit)
        .apply {
            // A null day leaves the field out entirely rather than sending an empty value.
            if (day != null) add("day", day)
        }
        .toParser(object : SimpleParser<HttpResponseDataE<GameService1>>() {})
        .await()
}

suspend fun newRemindServer(id: String): ServiceRemindResponse {
    return RxHttp.postForm("/?ct=new_apps&ac=remind_server")
        .add("id", id)
        .toParser(object : SimpleParser<ServiceRemindResponse>() {})
        .await()
}

suspend fun newWelfare(gameId: String): HttpResponseDataT<GameWelfare> {
    return RxHttp.postForm("/?ct=new_apps&ac=fuli")
        .add("game_id", gameId)
        .toParser(object : SimpleParser<HttpResponseDataT<GameWelfare>>() {})
        .await()
}

suspend fun newGetSelectedList(
    systemType: String,
    ios: String
): HttpResponseDataT<GameFeatured> {
    return RxHttp.postForm("/?ct=new_apps&ac=getSelectedList")
        .add("system_type", systemType)
        .add("ios", ios)
        .toParser(object : SimpleParser<HttpResponseDataT<GameFeatured>>() {})
        .await()
}

suspend fun newSearchDetailClick(gameId: String): SearchClickResponse {
    return RxHttp.postForm("/?ct=new_apps&ac=search_detail_click")
        .add("game_id", gameId)
        .toParser(object : SimpleParser<SearchClickResponse>() {})
        .await()
}

/**
 * Converts the server's hot and guess lists into titled groups so one list wrapper can drive the
 * default search screen.
 */
suspend fun newSearchList(type: String? = null): HttpResponseDataE<SearchDefault> {
    val hot = RxHttp.postForm("/?ct=new_apps&ac=search_List")
        .apply {
            // Without a type the request carries no form fields at all.
            if (type != null) add("type", type)
        }
        .toParser(object : SimpleParser<HttpResponseDataT<SearchHotGuess>>() {})
        .await()
    // Groups are added in a fixed order, hot first, then guess; a null or empty group is skipped,
    // so the result can hold zero, one or two entries.
    val data = hot.data
    val list = mutableListOf<SearchDefault>()
    if (!data.hot.isNullOrEmpty()) list.add(SearchDefault("热搜游戏", data.hot))
    if (!data.guess.isNullOrEmpty()) list.add(SearchDefault("猜你想搜", data.guess))
    // A new wrapper is built around the groups, so code and message are copied from the raw
    // response to keep the server's status visible to callers.
    return HttpResponseDataE(list).apply {
        message = hot.message
        code = hot.code
    }
}

///////////////////////////////////////////////////////////////////////////
// 其他
///////////////////////////////////////////////////////////////////////////
suspend fun newMessage(page: String, limit: String): HttpResponseDataE<UserMessage> {
    return RxHttp.postForm("/?ct=new_apps&ac=message")
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataE<UserMessage>>() {})
        .await()
}

suspend fun newMessageRead(): HttpResponseData {
    return RxHttp.postForm("/?ct=new_apps&ac=message_read")
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}

///////////////////////////////////////////////////////////////////////////
// 我的-相关
///////////////////////////////////////////////////////////////////////////
suspend fun newMyDiscuss(page: String, limit: String): HttpResponseDataE<MineDiscuss> {
    // The type field is always sent as "0" here; callers only choose the page and page size.
    return RxHttp.postForm("/?ct=new_apps&ac=my_pinglun")
        .add("type", "0")
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataE<MineDiscuss>>() {})
        .await()
}

///////////////////////////////////////////////////////////////////////////
// 首发
///////////////////////////////////////////////////////////////////////////
suspend fun newStarterList(start: String): HttpResponseDataT<Travel<GameGroup>> {
    return RxHttp.postForm("/?ct=new_apps&ac=shoufaList")
        .add("start", start)
        .toParser(object : SimpleParser<HttpResponseDataT<Travel<GameGroup>>>() {})
        .await()
}

suspend fun newStarterWeekList(): HttpResponseDataE<GameBean> {
    return RxHttp.postForm("/?ct=new_apps&ac=shouFaWeekList")
        .toParser(object : SimpleParser<HttpResponseDataE<GameBean>>() {})
        .await()
}

suspend fun newStarterReserve(
    start: String,
    page: String,
    limit: String
): HttpResponseDataT<Travel<GameReserve>> {
    // Sends start together with page and limit, unlike newStarterList, which pages by start alone.
    return RxHttp.postForm("/?ct=new_apps&ac=yuyue")
        .add("start", start)
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataT<Travel<GameReserve>>>() {})
        .await()
}

suspend fun newStarterReserveChange(gid: String, type: String): ReserveChangeResponse {
    return RxHttp.postForm("/?ct=new_apps&ac=yuyue_change")
        .add("gid", gid)
        .add("type", type)
        .toParser(object : SimpleParser<ReserveChangeResponse>() {})
        .await()
}

///////////////////////////////////////////////////////////////////////////
// 游戏列表
///////////////////////////////////////////////////////////////////////////
suspend fun newGameLayout1(
    gameLayout: String,
    start: String,
    page: String,
    limit: String
): HttpResponseDataT<Doings<GameDoing>> {
    return RxHttp.postForm("/?ct=new_apps&ac=game_layout1")
        .add("game_layout", gameLayout)
        .add("start", start)
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataT<Doings<GameDoing>>>() {})
        .await()
}

suspend fun newVoucherGame(
    keyword: String? = null,
    type: String,
    page: String,
    limit: String
): HttpResponseDataE<GameCoupon> {
    // The keyword is nullable and is passed to add as-is, in the same way as the keyword in
    // newGetTurnList.
    return RxHttp.postForm("/?ct=new_apps&ac=voucher_you_xi")
        .add("keyword", keyword)
        .add("type", type)
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataE<GameCoupon>>() {})
        .await()
}

suspend fun newTradeInfo(id: String): HttpResponseDataT<BargainDetails> {
    return RxHttp.postForm("/?ct=new_apps&ac=trade_info")
        .add("id", id)
        .toParser(object : SimpleParser<HttpResponseDataT<BargainDetails>>() {})
        .await()
}

suspend fun newRecall(id: String): HttpResponseData {
    return RxHttp.postForm("/?ct=new_apps&ac=recall")
        .add("id", id)
        .toParser(object : SimpleParser<HttpResponseData>() {})
        .await()
}

suspend fun newGift(
    keyword: String,
    type: String,
    page: String,
    limit: String
): HttpResponseDataE<GamePresent> {
    return RxHttp.postForm("/?ct=new_apps&ac=lb")
        .add("keyword", keyword)
        .add("type", type)
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataE<GamePresent>>() {})
        .await()
}

///////////////////////////////////////////////////////////////////////////
// 客服
///////////////////////////////////////////////////////////////////////////
suspend fun newGetTodayServer(): ServiceTitleResponse {
    // The raw response carries a map of entries plus a times value; it is flattened into a list of
    // ServiceTitle for display.
    val response = RxHttp.postForm("/?ct=new_apps&ac=get_today_kf")
        .toParser(object : SimpleParser<HomeServiceTodayResponse>() {})
        .await()
    val data = response.data
    val list = mutableListOf<ServiceTitle>()
    // Each map entry becomes one ServiceTitle(key, value) in the map's own iteration order; an
    // empty map yields an empty list.
    for ((k, v) in data.list) {
        list.add(ServiceTitle(k, v))
    }
    // times, code and message are copied onto the new response so callers see the server's status
    // and schedule alongside the list.
    return ServiceTitleResponse(list).also {
        it.times = data.times
        it.code = response.code
        it.message = response.message
    }
}

suspend fun newGetQuickServer(): HttpResponseDataM<String, List<ServiceTitle>> {
    // The server returns a map from group key to ServiceTime; each group's inner map is turned
    // into a list of titles below.
    val m = RxHttp.postForm("/?ct=new_apps&ac=all_kf_list")
        .toParser(object : SimpleParser<HttpResponseDataM<String, ServiceTime>>() {})
        .await()
    val data = m.data
    val map = mutableMapOf<String, List<ServiceTitle>>()
    // The outer keys are kept unchanged and each value is rebuilt, so the result has exactly the
    // same group keys as the response.
    for ((k, v) in data) {
        val list = mutableListOf<ServiceTitle>()
        // Inner entries become ServiceTitle(key, value) in iteration order; a group whose inner
        // map is empty maps to an empty list rather than being dropped.
        for ((k1, v1) in v.list) {
            list.add(ServiceTitle(k1, v1))
        }
        map[k] = list
    }
    // Code and message are copied because the returned wrapper is a fresh object around the
    // rebuilt map.
    return HttpResponseDataM(map).apply {
        code = m.code
        message = m.message
    }
}

suspend fun newGetHistoryService(page: String, limit: String): HttpResponseDataE<GameService> {
    return RxHttp.postForm("/?ct=new_apps&ac=kf")
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataE<GameService>>() {})
        .await()
}

///////////////////////////////////////////////////////////////////////////
// 转游
///////////////////////////////////////////////////////////////////////////
suspend fun newGetTurnList(
    keyword: String?, page: String, limit: String
): HttpResponseDataE<GameBean> {
    return RxHttp.postForm("/?ct=new_apps&ac=get_turn_list")
        .add("keyword", keyword)
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataE<GameBean>>() {})
        .await()
}

suspend fun newGetTurnDetail(game_id: String): HttpResponseDataT<GameTransfer> {
    return RxHttp.postForm("/?ct=new_apps&ac=get_turn_detail")
        .add("game_id", game_id)
        .toParser(object : SimpleParser<HttpResponseDataT<GameTransfer>>() {})
        .await()
}

///////////////////////////////////////////////////////////////////////////
// 反馈
///////////////////////////////////////////////////////////////////////////
suspend fun newGetGameList(page: String, limit: String): HttpResponseDataE<GameFeedback> {
    return RxHttp.postForm("/?ct=new_apps&ac=getGameList")
        .add("p", page)
        .add("limit", limit)
        .toParser(object : SimpleParser<HttpResponseDataE<GameFeedback>>() {})
        .await()
}

suspend fun newGetServerInfo(): HttpResponseDataT<UserService> {
    return RxHttp.postForm("/?ct=new_apps&ac=getkefuinfo")
        .toParser(object : SimpleParser<HttpResponseDataT<UserService>>() {})
        .await()
}

///////////////////////////////////////////////////////////////////////////
// 提示
///////////////////////////////////////////////////////////////////////////
suspend fun newGetTips(delay: Long = 0): HttpResponseDataT<AppTips> {
    // The delay is applied to the awaitable through RxHttp's delay operator before await, so with
    // the default of 0 the result is returned without an added wait.
    return RxHttp.postForm("/?ct=new_apps&ac=get_tips")
        .toParser(object : SimpleParser<HttpResponseDataT<AppTips>>() {})
        .delay(delay)
        .await()
}
