/*
 * Holds the login check and the top-level helpers that start each screen through ActivityUtils,
 * with intents built on the application context. Extra keys are plain string literals that the
 * targets read back: GameDetailsActivity reads KEY_GAME_ID and MineRichTextActivity reads the
 * KEY_RICH_TEXT keys. Renaming a key on one side breaks the other side.
 */
package com.game.box.main

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.game.base.BaseApplication
import com.game.base.app.AccessAction
import com.game.base.app.SpsConstance
import com.game.box.MainActivity
import com.game.box.main.access.AccessActivity
import com.game.box.main.game.GameDetailsActivity
import com.game.box.main.game.GameH5Activity
import com.game.box.main.home.HomeSearchActivity
import com.game.box.main.mine.MineDownloadActivity
import com.game.box.main.mine.MineRichTextActivity
import com.game.box.main.mine.MineUserActivity

/**
 * Built on the application context, so callers such as adapters need no Activity reference.
 */
private fun intentOf(clazz: Class<*>) = Intent(BaseApplication.application, clazz)

/**
 * Logged in means the stored uid is neither null nor empty.
 */
fun checkLogin(): Boolean = !SpsConstance.uid.isNullOrEmpty()

fun toMainActivity() {
    ActivityUtils.startActivity(intentOf(MainActivity::class.java))
}

/**
 * By default this opens the login action with no carrier; because both values go through putExtra,
 * AccessAction and LoginCarrier must be types that Intent extras accept.
 */
fun toAccessActivity(action: AccessAction = AccessAction.LOGIN, carrier: LoginCarrier? = null) {
    ActivityUtils.startActivity(intentOf(AccessActivity::class.java)
        .putExtra("KEY_ACCESS_ACTION", action)
        .putExtra("KEY_ACCESS_CARRIER", carrier))
}

fun toMineRichTextActivityUrl(title: String, url: String) {
    ActivityUtils.startActivity(intentOf(MineRichTextActivity::class.java)
        .putExtra("KEY_RICH_TEXT_TITLE", title)
        .putExtra("KEY_RICH_TEXT_URL", url))
}

fun toHomeSearchActivity() {
    ActivityUtils.startActivity(intentOf(HomeSearchActivity::class.java))
}

fun toMineDownloadActivity() {
    ActivityUtils.startActivity(intentOf(MineDownloadActivity::class.java))
}

fun toMineUserActivity() {
    ActivityUtils.startActivity(intentOf(MineUserActivity::class.java))
}

fun toGameDetailsActivity(gid: String) {
    ActivityUtils.startActivity(intentOf(GameDetailsActivity::class.java).putExtra("KEY_GAME_ID", gid))
}

/**
 * REORDER_TO_FRONT brings an already running GameH5Activity forward instead of stacking a second
 * one, and the new extras then reach it through onNewIntent; any of the three values may be null.
 */
fun toGameH5Activity(gameName: String?, gameIcon: String?, gameId: String?) {
    ActivityUtils.startActivity(intentOf(GameH5Activity::class.java)
        .putExtra("KEY_GAME_TITLE", gameName)
        .putExtra("KEY_GAME_ICON", gameIcon)
        .putExtra("KEY_GAME_ID", gameId)
        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
}
