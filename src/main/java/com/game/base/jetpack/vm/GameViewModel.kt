/*
 * View model for a game page: three requests each fill their own LiveData. gameWelfare sends
 * gameId, which only gameDetails2 records, so gameDetails2 must run first or the welfare call goes
 * out with an empty id.
 */
package com.game.base.jetpack.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.game.base.BaseViewModel
import com.game.base.entity.GameDetails
import com.game.base.entity.GameDetails2
import com.game.base.entity.GameWelfare
import com.game.base.http.HttpResponseBody
import com.game.base.http.HttpResponseDataT
import com.game.base.http.SubscribeViewModel
import com.game.base.jetpack.api.appGameInfo
import com.game.base.jetpack.api.appGameInfo2
import com.game.base.jetpack.api.newWelfare
import com.game.base.owner.setRxLifeScope

class GameViewModel(application: Application) : BaseViewModel(application) {

    //当前页面的游戏id
    var gameId: String = ""

    //游戏信息
    val gameDetailsLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<GameDetails>>>()

    //游戏详情【礼包、返利、介绍】
    val gameDetails2LiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<GameDetails2>>>()

    //游戏福利【优惠券、活动】
    val gameWelfareLiveData = MutableLiveData<HttpResponseBody<HttpResponseDataT<GameWelfare>>>()

    /**
     * Does not record gid, unlike gameDetails2.
     */
    fun gameDetails(gid: String) {
        setRxLifeScope(this, SubscribeViewModel(gameDetailsLiveData)) { appGameInfo(gid) }
    }

    fun gameDetails2(gid: String) {
        gameId = gid
        setRxLifeScope(this, SubscribeViewModel(gameDetails2LiveData)) { appGameInfo2(gid) }
    }

    /**
     * Reads gameId at call time; it stays "" until gameDetails2 has been called.
     */
    fun gameWelfare() {
        setRxLifeScope(this, SubscribeViewModel(gameWelfareLiveData)) { newWelfare(gameId) }
    }
}
