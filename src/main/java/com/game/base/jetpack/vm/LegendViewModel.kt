/*
 * View model for home list screens. homeRanking, homeSearch and homeTurnList all write to
 * gameListLiveData. When two of them run together, observers get whichever finishes last and
 * cannot tell which request produced it. Banner, server and gift data each have their own
 * LiveData.
 */
package com.game.base.jetpack.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.game.base.BaseViewModel
import com.game.base.entity.GameBean
import com.game.base.entity.GamePresent
import com.game.base.entity.ServiceTitle
import com.game.base.http.HttpResponseBody
import com.game.base.http.HttpResponseDataE
import com.game.base.http.SubscribeViewModel
import com.game.base.jetpack.api.appRanking
import com.game.base.jetpack.api.appSearchInfo
import com.game.base.jetpack.api.newGetTodayServer
import com.game.base.jetpack.api.newGetTurnList
import com.game.base.jetpack.api.newGift
import com.game.base.owner.setRxLifeScope

class LegendViewModel(application: Application) : BaseViewModel(application) {
    //首页轮播
    val gameHomeLegBannerLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataE<GameBean>>>()

    //游戏列表【榜单、搜索、转游】
    val gameListLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataE<GameBean>>>()

    //今日开服
    val gameServerLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataE<ServiceTitle>>>()

    //礼包
    val gameGiftLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataE<GamePresent>>>()

    //首页轮播：热门游戏
    fun homeLegBanner() {
        // Same appRanking call as homeRanking(1), but posted to the banner LiveData so it does not
        // overwrite the list.
        setRxLifeScope(this, SubscribeViewModel(gameHomeLegBannerLiveData)) { appRanking("1", "", "1") }
    }

    //排行榜 0最新 1热门
    fun homeRanking(type: Int) {
        // type is passed as its decimal string, so 0 becomes "0"; the other two arguments are
        // fixed.
        setRxLifeScope(this, SubscribeViewModel(gameListLiveData)) { appRanking(type.toString(), "", "1") }
    }

    fun homeSearch(keyword: String) {
        setRxLifeScope(this, SubscribeViewModel(gameListLiveData)) { appSearchInfo(keyword) }
    }

    fun homeTurnList() {
        setRxLifeScope(this, SubscribeViewModel(gameListLiveData)) { newGetTurnList(null, "1", "20") }
    }

    fun homeServerToday() {
        setRxLifeScope(this, SubscribeViewModel(gameServerLiveData)) { newGetTodayServer() }
    }

    fun homeGift() {
        setRxLifeScope(this, SubscribeViewModel(gameGiftLiveData)) { newGift("", "", "1", "20") }
    }
}
