/*
 * Account data holders. AccessUser bundles a uid with UserInfo profile fields and UserMine coin,
 * coupon and collection counts. The other classes carry agreement text, contact details and update
 * info.
 */
package com.game.base.entity

/**
 * Every field is nullable, so a login response may fill any subset. saveUser stores uid and
 * userInfo as given, nulls included.
 */
class AccessUser(var uid: String? = null, var userInfo: UserInfo? = null, var userMine: UserMine? = null)

class UserInfo {
    var uid: String? = null
    var user_name: String? = null
    var pet_name: String? = null
    var face: String? = null
    var phone: String? = null
    var qq: String? = null
    var name: String? = null
    var idcard: String? = null
    var is_new: Int = 0
    var user_name_rs: Int = 0
    var is_pwd: Int = 0
}

class UserMine {
    var coin: String? = null
    var coupon_num: String? = null
    var collect_num: String? = null
}

class UserAgree(var title: String? = null, var content: String? = null)

class UserService(var qy_wx_img: String? = null, var qq: String? = null, var wx: String? = null)

class AppUpdate(var update_log: String? = null, var url: String? = null, var version: String? = null)

class UserAddress

class UserCouponGift

class UserInvite

class UserMessage

class MineDiscuss

class MineLottery

class AppTips

class HomeFab
