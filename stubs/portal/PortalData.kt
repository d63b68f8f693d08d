// In-memory data and answers of the game portal stand-in (see PortalServer), seeded on each reset.
package portal

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

private const val HOST = "http://www.game-portal.example"
private typealias M = MutableMap<String, Any?>

private fun ok(data: Any? = null, message: String = "成功") = mapOf("code" to 1, "message" to message, "data" to data)
private fun fail(message: String, code: Int = 0) = mapOf("code" to code, "message" to message)
private fun m(vararg pairs: Pair<String, Any?>): M = mutableMapOf(*pairs)

private fun game(id: String, name: String, type: String, time: Int, hot: Int) = m(
    "id" to id, "name" to name, "icon" to "$HOST/files/icon$id.png", "pic" to "$HOST/files/pic$id.png", "type_name" to type,
    "size" to "${100 + time}MB", "intro" to "经典$type", "score" to "9.$id", "time" to time, "hot" to hot,
    "content" to "<p>${name}是一款${type}游戏</p>", "imgs" to listOf("$HOST/files/shot$id.png"), "fuli_info" to listOf("上线送VIP5"),
)

private fun user(uid: String, name: String, passwd: String, phone: String, new: Int) = m(
    "uid" to uid, "user_name" to name, "passwd" to passwd, "phone" to phone, "pet_name" to name, "is_new" to new, "user_name_rs" to new, "is_pwd" to 1 - new,
)

private fun kf(time: String, g: M) = m(time to listOf(m("id" to "${g["id"]}$time", "name" to g["name"], "icon" to g["icon"], "server_name" to "${g["id"]}区", "start_time" to time)))

private val loginOnly = ("getUserInfo myInfo logout editUserInfo setPwd coupon_lb_order get_coupon get_lb address_keep my_address " +
    "shoucang_add shoucang_del app_friend edit_passwd bind_phone pinglun_add").split(" ")
private val needs = mapOf("login" to "user_name passwd", "yjdl" to "token", "edit_passwd" to "oldpasswd passwd repasswd", "setPwd" to "passwd repasswd",
    "send_code" to "phone", "reg" to "user_name passwd", "reg_phone" to "phone code passwd", "forget_passwd" to "phone code passwd", "shoucang_add" to "id",
    "shoucang_del" to "id", "address_keep" to "consignee mobile address", "coupon_lb_order" to "money", "pinglun_add" to "id content", "get_agreement" to "type")

internal class PortalData {
    private var seq = 3000
    private val users = mutableListOf(user("1001", "xiaoben", "123456", "13800000000", 0).apply { put("pet_name", "小笨") },
        user("1002", "", "", "13900000000", 1))
    private val sessions = mutableMapOf<String, String>()
    private val games = listOf(game("1", "仙境传说", "角色扮演", 1, 300), game("2", "三国志", "策略", 3, 200), game("3", "西游记", "动作", 2, 100))
    private val gifts = listOf(m("id" to "101", "name" to "新手礼包", "content" to "金币x1000", "cardname" to "新手礼包", "card_no" to "", "is_draw" to 0),
        m("id" to "102", "name" to "豪华礼包", "content" to "元宝x100", "cardname" to "豪华礼包", "card_no" to "CARD-102", "is_draw" to 1))
    private val coupons = listOf(m("id" to "201", "name" to "10元代金券", "money" to "10", "condition" to "满100元可用", "is_get" to 0),
        m("id" to "202", "name" to "5元代金券", "money" to "5", "condition" to "满50元可用", "is_get" to 1))
    private val welfare = m("lb" to gifts, "rebate" to listOf("单日充值100元返利10%"), "rebate_str" to "", "fuli" to coupons,
        "activity" to listOf(m("title" to "开服冲级赛", "content" to "等级前十送好礼")))
    private val collects = mutableSetOf<String>()
    private val addresses = mutableListOf(m("id" to "1", "consignee" to "小笨", "mobile" to "13800000000", "address" to "北京市朝阳区", "moren" to 1))
    private val orders = mutableMapOf<String, String?>()
    val files = mutableMapOf("game.apk" to byteArrayOf(0x50, 0x4b, 5, 6) + ByteArray(18),
        "kf.png" to ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray())

    fun answer(ac: String, p: Map<String, String>, up: List<Pair<String, ByteArray>>): Any {
        val u = users.find { it["uid"] == p["uid"] } ?: if (ac in loginOnly) return fail("请先登录") else m()
        if (needs[ac]?.split(" ")?.any { p[it].isNullOrBlank() } == true) return fail("参数错误")
        val codeWrong = p["code"] != "1234" || sessions[p["sessionid"]] != p["phone"]
        fun byName(name: String?) = users.find { name == it["user_name"] || name == it["phone"] }
        fun addUser(name: String) = user("${++seq}", name, p["passwd"]!!, if (ac == "reg") "" else name, 0).also { users += it }
        val game = games.find { it["id"] == (p["game_id"] ?: p["id"]) }
        val info = u - "passwd"
        val keyword = p["keyword"] ?: ""
        return when (ac) {
            "login" -> byName(p["user_name"])?.let { if (it["passwd"] == p["passwd"]) ok(it["uid"], "登录成功") else fail("密码错误") } ?: fail("用户不存在")
            "yjdl" -> ok("1002", "登录成功")
            "getUserInfo" -> ok(info)
            "myInfo" -> ok(m("coin" to 100, "coupon_num" to coupons.count { it["is_get"] == 1 }, "collect_num" to collects.size))
            "logout" -> ok(message = "退出成功")
            "editUserInfo" -> if (!p["user_name"].isNullOrEmpty() && users.any { it !== u && it["user_name"] == p["user_name"] }) fail("用户名已存在") else {
                "face address pet_name gender qq name idcard user_name".split(" ").forEach { k -> p[k]?.takeIf { it.isNotEmpty() }?.let { u[k] = it } }
                if (!p["user_name"].isNullOrEmpty()) u["user_name_rs"] = 0
                if (!p["password"].isNullOrEmpty()) u.putAll(m("passwd" to p["password"], "is_pwd" to 1))
                ok(u - "passwd", "修改成功")
            }
            "edit_passwd", "setPwd" -> when {
                ac == "edit_passwd" && u["passwd"] != p["oldpasswd"] -> fail("原密码错误")
                p["passwd"] != p["repasswd"] -> fail("两次输入的密码不一致")
                else -> ok(message = "设置成功").also { u.putAll(m("passwd" to p["passwd"], "is_pwd" to 1)) }
            }
            "send_code" -> ok("S${++seq}", "发送成功").also { sessions["S$seq"] = p["phone"]!! }
            "verifyCode" -> if (codeWrong) fail("验证码错误") else ok(message = "验证成功")
            "bind_phone" -> if (codeWrong) fail("验证码错误") else ok(info + ("phone" to p["phone"]), "绑定成功").also { u["phone"] = p["phone"] }
            "reg", "reg_phone" -> when {
                ac == "reg_phone" && codeWrong -> fail("验证码错误")
                byName(p["user_name"] ?: p["phone"]) != null -> fail("用户已存在")
                else -> ok(addUser(p["user_name"] ?: p["phone"]!!)["uid"], "注册成功")
            }
            "forget_passwd" -> if (codeWrong) fail("验证码错误")
            else users.find { it["phone"] == p["phone"] }?.let { it["passwd"] = p["passwd"]; ok(message = "密码已重置") } ?: fail("用户不存在")
            "paihang" -> page(p, games.sortedByDescending { it[if (p["t"] == "1") "hot" else "time"] as Int })
            "search_info", "get_turn_list" -> page(p, games.filter { (it["name"] as String).contains(keyword) })
            "getBanner" -> ok(games)
            "index" -> ok(listOf(m("type" to 1, "title" to "热门游戏", "list" to games), m("type" to 2, "title" to "新游推荐", "list" to listOf<Any>())))
            "search_List" -> ok(m("hot" to games.take(2), "guess" to games.drop(1)))
            "game_info" -> game?.let { ok(it) } ?: fail("游戏不存在")
            "fuli" -> game?.let { ok(if (it == games[0]) welfare else m()) } ?: fail("游戏不存在")
            "get_lb" -> gifts.find { it["id"] == p["id"] }?.let {
                if (it["is_draw"] == 0) it.putAll(m("is_draw" to 1, "card_no" to "CARD-${it["id"]}"))
                ok(it, "领取成功")
            } ?: fail("礼包不存在")
            "get_coupon" -> coupons.find { it["id"] == p["id"] }?.let { it["is_get"] = 1; ok(it, "领取成功") } ?: fail("优惠券不存在")
            "lb" -> page(p, gifts.map { m("id" to it["id"], "name" to "${games[0]["name"]}${it["name"]}", "icon" to games[0]["icon"], "content" to it["content"]) }
                .filter { (it["name"] as String).contains(keyword) })
            "shoucang_add" -> ok(message = "收藏成功").also { collects += p["id"]!! }
            "shoucang_del" -> ok(message = "已取消收藏").also { collects -= p["id"]!! }
            "my_address" -> ok(addresses)
            "address_keep" -> (if (p["id"].isNullOrEmpty()) m("id" to "${++seq}").also { addresses += it } else addresses.find { it["id"] == p["id"] })?.let { a ->
                if (p["moren"] == "1") addresses.forEach { it["moren"] = 0 }
                a.putAll(m("consignee" to p["consignee"], "mobile" to p["mobile"], "address" to p["address"], "moren" to (p["moren"]?.toIntOrNull() ?: 0)))
                ok(a, "保存成功")
            } ?: fail("地址不存在")
            "app_friend" -> ok(m("url" to "$HOST/?ct=app&ac=invite&uid=${u["uid"]}", "code" to u["uid"], "num" to 0))
            "install_finish" -> ok(message = "安装成功")
            "isupdate" -> if ((p["versionCode"]?.toIntOrNull() ?: 0) >= 107) fail("已是最新版本")
            else ok(m("version" to "1.0.107", "update_log" to "1. 修复已知问题", "url" to "$HOST/files/game.apk"))
            "get_config" -> ok(m("appVersionName" to "1.0.106", "applicationId" to "com.game.xiaoben", "appLabelName" to "小笨手游", "appAgreeName" to "",
                "sdkHttpHost" to "", "share_hz" to "", "channel" to "", "memberId" to (p["member_id"] ?: "")))
            "get_agreement" -> mapOf("1" to "用户协议", "2" to "隐私政策")[p["type"]]?.let { ok(m("title" to it, "content" to "<h3>$it</h3><p>请仔细阅读本$it。</p>")) }
                ?: fail("参数错误")
            "getkefuinfo" -> ok(m("qy_wx_img" to "$HOST/files/kf.png", "qq" to "800800800", "wx" to "xiaoben_kf"))
            "get_tips" -> ok(m("id" to "1", "title" to "公告", "content" to "仙境传说今日开服"))
            "getIndexActivity" -> ok(listOf(m("id" to "1", "title" to "新人福利", "icon" to "$HOST/files/fab.png", "url" to "$HOST/?ct=app&ac=activity")))
            "get_today_kf" -> ok(m("list" to kf("10:00", games[0]) + kf("14:00", games[2]), "times" to "2024-01-01"))
            "all_kf_list" -> ok(m("2024-01-01" to m("list" to kf("10:00", games[0])), "2024-01-02" to m("list" to kf("14:00", games[1]))))
            "coupon_lb" -> ok(listOf(m("id" to "1", "money" to "10", "price" to "9"), m("id" to "2", "money" to "50", "price" to "45")))
            "coupon_lb_order" -> ok("O${++seq}", "下单成功").also { orders["O$seq"] = p["money"] }
            "coupon_lb_pay" -> "<html><body><p>" + (orders[p["id"]]?.let { "订单${p["id"]}：支付${it}元" } ?: "订单不存在") + "</p></body></html>"
            "pinglun_add" -> ok(message = "评论成功")
            "uploadImgs" -> if (up.isEmpty()) fail("参数错误")
            else ok(up.map { (name, bytes) -> "up${++seq}_$name".also { files[it] = bytes } }.map { "$HOST/files/$it" }, "上传成功")
            else -> fail("接口不存在", -1)
        }
    }

    private fun page(p: Map<String, String>, list: List<Any>) = ok(if ((p["p"]?.toIntOrNull() ?: 1) > 1) listOf() else list)
}
