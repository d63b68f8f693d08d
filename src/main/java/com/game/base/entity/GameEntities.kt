/*
 * Data holders for game lists, details, gifts, coupons, servers and search screens, plus typed
 * response wrappers built on the HTTP response classes. Most fields are nullable or defaulted, so
 * each object can be created empty and filled field by field.
 */
package com.game.base.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.game.base.http.HttpResponseData
import com.game.base.http.HttpResponseDataE
import com.game.base.http.HttpResponseDataT

class GameBean {
    var id: String? = null
    var name: String? = null
    var icon: String? = null
    var pic: String? = null
    var type_name: String? = null
    var size: String? = null
    var intro: String? = null
    var score: String? = null
}

class GameDetails {
    var id: String? = null
    var name: String? = null
    var icon: String? = null
    var content: String? = null
    var imgs: MutableList<String>? = null
    var fuli_info: MutableList<String>? = null
    var fuli_info_str: String? = null
}

class GameDetails2 {
    var lb: MutableList<WelfareGift>? = null
    var rebate: MutableList<String>? = null
    var rebate_str: String? = null
    /**
     * Non-null and preset to an empty GameDetails, so readers need no null check on details.
     */
    var details: GameDetails = GameDetails()
}

/**
 * 详情列表条目：type 即条目类型，content 为文本或文本列表，imgs/data 为列表数据
 */
class GameDetailsItem<T>(
    var type: Int,
    var title: String? = null,
    var content: T? = null,
    var imgs: List<T>? = null,
    var data: List<T>? = null
) : MultiItemEntity {
    /**
     * Returns the constructor type, which the multi-item adapter uses to choose a layout for each
     * item.
     */
    override val itemType: Int get() = type

    /**
     * data wins whenever it is non-null, even when empty; imgs is used only when data is null.
     * Elements that are not of clazz are dropped, so data null, imgs ["a", 1] and String yield
     * ["a"].
     */
    fun <E> getConversionList(clazz: Class<E>): MutableList<E> =
        (data ?: imgs).orEmpty().filterIsInstance(clazz).toMutableList()
}

class WelfareGift {
    var id: String = ""
    var name: String? = null
    var content: String? = null
    var cardname: String? = null
    var card_no: String? = null
    var is_draw: Int = 0
}

/**
 * Extends the gift response with two extra fields, position and isDraw, both starting at 0.
 */
class WelfareGiftGetResponse(data: WelfareGift) : HttpResponseDataT<WelfareGift>(data) {
    var position: Int = 0
    var isDraw: Int = 0
}

class WelfareCoupon {
    var id: String? = null
    var name: String? = null
    var money: String? = null
    var condition: String? = null
    var is_get: Int = 0
}

class GameWelfare(var fuli: MutableList<WelfareCoupon>? = null, var activity: MutableList<GameDoing>? = null)

class GameDoing(var title: String? = null, var content: String? = null)

class GamePresent {
    var id: String? = null
    var name: String? = null
    var icon: String? = null
    var content: String? = null
}

class GameService {
    var id: String? = null
    var name: String? = null
    var icon: String? = null
    var server_name: String? = null
    var start_time: String? = null
}

class ServiceTitle(var title: String, var list: List<GameService>?)

/**
 * list defaults to an empty map, not null.
 */
class ServiceTime(var list: Map<String, List<GameService>> = mapOf(), var times: String? = null)

class HomeServiceTodayResponse(data: ServiceTime) : HttpResponseDataT<ServiceTime>(data)

/**
 * Wraps a list of ServiceTitle groups and adds a times string beside it.
 */
class ServiceTitleResponse(list: MutableList<ServiceTitle>) : HttpResponseDataE<ServiceTitle>(list) {
    var times: String? = null
}

class HomeIndex(var type: Int = 0, var list: MutableList<Any>? = null)

class SearchHotGuess(var hot: MutableList<GameBean>? = null, var guess: MutableList<GameBean>? = null)

class SearchDefault(var title: String, var list: MutableList<GameBean>?)

class Travel<T>

class Doings<T>

class GameBanner

class GameCoupon

class GameDiscuss

class GameFeatured

class GameFeedback

class GameGroup

class GameReserve

class GameService1

class GameTransfer

class ClassifyTab

class SearchHot

class MallDetails

class BargainDetails

class BargainRecord

/**
 * These four responses add nothing to HttpResponseData, so they carry only code and message.
 */
class BargainPaymentResponse : HttpResponseData()

class ReserveChangeResponse : HttpResponseData()

class SearchClickResponse : HttpResponseData()

class ServiceRemindResponse : HttpResponseData()
