/*
 * Checks the main screen's tabs, search and download list against PortalServer's data. It covers
 * the two ranking pages and the banner on the home tab, pull-to-refresh in success and failure,
 * the service-code popup, search hits and empty results, and the server, move, gift and mine tabs
 * before and after login. Rows are compared as plain strings through rows(), and every wait goes
 * through settle, which idles the main looper between checks. Clicks on list rows go through
 * click(), which first waits for the row to be bound.
 */
package com.game.box.main

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.game.PortalTest
import com.game.base.BaseApplication
import com.game.base.app.AfbConstance
import com.game.base.app.SpsConstance
import com.game.base.app.rxHttpInitial
import com.game.base.entity.GameBean
import com.game.base.entity.GamePresent
import com.game.base.entity.IsLogin
import com.game.base.entity.ServiceTitle
import com.game.base.http.Status
import com.game.base.jetpack.HttpDownload
import com.game.base.jetpack.vm.LegendViewModel
import com.game.box.MainActivity
import com.game.box.R
import com.game.box.main.access.AccessActivity
import com.game.box.main.home.HomeGameFragment
import com.game.box.main.home.HomeSearchActivity
import com.game.box.main.home.adapter.HomeBannerAdapter
import com.game.box.main.home.adapter.HomeGameAdapter
import com.game.box.main.mine.MineDownloadActivity
import com.game.box.main.mine.MineUserActivity
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import portal.PortalServer
import java.io.File
import java.time.Duration

class HomeTest : PortalTest() {
    /**
     * Like a polling wait, but each round idles the main looper for 50 ms of virtual time before
     * it evaluates condition.
     */
    private fun settle(condition: () -> Boolean) =
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }

    /**
     * Returns null when nothing was started, so it is called only right after a click that starts
     * an activity.
     */
    private fun nextStarted(): Intent = shadowOf(BaseApplication.application).nextStartedActivity

    private fun main(): MainActivity = startMain().get()

    /**
     * Takes the first attached fragment of type F and throws NoSuchElementException if none is
     * attached yet.
     */
    private inline fun <reified F : Fragment> MainActivity.tab(): F =
        supportFragmentManager.fragments.first { it is F } as F

    /**
     * Maps adapter items to what a row shows: the name for a GameBean or GamePresent, the title
     * for a ServiceTitle, and the item itself otherwise. Lists can then be compared with string
     * lists.
     */
    private fun Fragment.rows(): List<Any?> =
        (requireView().findViewById<RecyclerView>(R.id.rvAppRecyclerBody).adapter as HomeGameAdapter).data.map {
            when (it) { is GameBean -> it.name; is GamePresent -> it.name; is ServiceTitle -> it.title; else -> it }
        }

    /**
     * Waits until the row at position is laid out and bound, because
     * findViewHolderForAdapterPosition returns null before that.
     */
    private fun RecyclerView.click(position: Int) {
        settle { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun homeBannerAndRankingsOpenDetails() {
        val home = main().tab<MainHomeFragment>()
        // Recomputed on each call and sorted by KEY_POSITION, so index 0 is always the first
        // ranking page whatever order the fragment manager keeps.
        val ranks = { home.childFragmentManager.fragments.filterIsInstance<HomeGameFragment>().sortedBy { it.arguments!!.getInt("KEY_POSITION") } }
        // Waits until both ranking pages hold 3 rows each and the banner has its adapter.
        settle { ranks().size == 2 && ranks().all { it.rows().size == 3 } && home.mViewBinding.banMainHomeBody.adapter != null }
        assertEquals(listOf("三国志", "西游记", "仙境传说"), ranks()[0].rows())
        assertEquals(listOf("仙境传说", "三国志", "西游记"), ranks()[1].rows())
        val banner = home.mViewBinding.banMainHomeBody.adapter as HomeBannerAdapter
        assertEquals(3, banner.realCount)
        // Creates and binds a holder for banner position 2 by hand instead of waiting for the
        // carousel to show it. Clicking it opens game id "2".
        val holder = banner.onCreateViewHolder(home.mViewBinding.banMainHomeBody, 0)
        banner.onBindViewHolder(holder, 2)
        holder.itemView.performClick()
        assertEquals("2", nextStarted().getStringExtra("KEY_GAME_ID"))

        // Only requests after this snapshot count, so the refresh is expected to send exactly two
        // paihang requests.
        val before = PortalServer.requests.size
        home.mViewBinding.mSmartRefreshLayout.autoRefresh()
        val reloads = { PortalServer.requests.drop(before).filter { it["ac"] == "paihang" }.map { it["t"] } }
        settle { reloads().size == 2 && home.mViewBinding.mSmartRefreshLayout.state == RefreshState.None }
        // Sorted because the two ranking requests may finish in either order. They carry t "0" and
        // "1".
        assertEquals(listOf("0", "1"), reloads().sortedBy { it })

        // Moves the JVM proxy to port 1, where this test expects requests to fail. rxHttpInitial
        // then sets up the client again before the second refresh.
        System.setProperty("http.proxyPort", "1")
        SpsConstance.isReadAgree = true
        rxHttpInitial()
        home.mViewBinding.mSmartRefreshLayout.autoRefresh()
        val bannerBody = ViewModelProvider(home)[LegendViewModel::class.java].gameHomeLegBannerLiveData
        // Even when the banner request fails, the refresh layout is expected to return to
        // RefreshState.None.
        settle { bannerBody.value?.status == Status.FAILURE && home.mViewBinding.mSmartRefreshLayout.state == RefreshState.None }
    }

    @Test
    fun messageIconSavesServiceCode() {
        val main = main()
        main.tab<MainHomeFragment>().mViewBinding.ivMainHomeMessage.performClick()
        // Saving the service code asks for a permission, which is granted next. Only then is the
        // saved toast expected.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvPopupServiceSave).performClick()
        main.grantRequestedPermission()
        toasted("已保存")
    }

    @Test
    fun searchListsGamesOrEmptyView() {
        val search = Robolectric.buildActivity(HomeSearchActivity::class.java).setup().get()
        val list = search.mViewBinding.includeHomeSearch.rvAppRecyclerBody
        val adapter = list.adapter as HomeGameAdapter
        search.mViewBinding.etHomeSearchKey.setText("西游")
        search.mViewBinding.tvHomeSearchGo.performClick()
        // The search for "西游" is expected to return one game, and clicking it opens game id "3".
        settle { adapter.data.size == 1 }
        list.click(0)
        assertEquals("3", nextStarted().getStringExtra("KEY_GAME_ID"))

        // Pauses in real time, not looper time, before the same search button is clicked again.
        Thread.sleep(310)
        search.mViewBinding.etHomeSearchKey.setText("不存在的游戏")
        search.mViewBinding.tvHomeSearchGo.performClick()
        // With no match, the data list is empty and the adapter's empty layout holds the
        // tvEmptyNullHint view.
        settle { adapter.data.isEmpty() && adapter.emptyLayout?.findViewById<View>(R.id.tvEmptyNullHint) != null }
    }

    @Test
    fun downloadsListSavedFilesAndInstallOnClick() {
        // mkdirs first so that writing into the download folder works even before anything was
        // downloaded.
        File(HttpDownload.instance.dir.apply { mkdirs() }, "game.apk").writeBytes(ByteArray(22))
        val list = Robolectric.buildActivity(MineDownloadActivity::class.java).setup().get().mViewBinding.rvAppRecyclerBody
        // This list's items are File objects, not game beans, so they are cast to get the names.
        assertEquals(listOf("game.apk"), (list.adapter as HomeGameAdapter).data.map { (it as File).name })
        list.click(0)
        assertEquals("application/vnd.android.package-archive", nextStarted().type)
    }

    @Test
    fun otherTabsShowTheirListsAndUser() {
        SpsConstance.isReadAgree = true
        rxHttpInitial()
        val main = main()
        val mine = main.tab<MainMineFragment>().mViewBinding
        // Waits until all three tabs have loaded their lists from the server.
        settle {
            main.tab<MainServerFragment>().rows() == listOf("10:00", "14:00") &&
                main.tab<MainMoveFragment>().rows() == listOf("仙境传说", "三国志", "西游记") &&
                main.tab<MainGiftFragment>().rows() == listOf("仙境传说新手礼包", "仙境传说豪华礼包")
        }
        // Without a uid, the mine header asks the user to log in, and a click opens
        // AccessActivity.
        assertEquals("点击登录", mine.tvAppGameName.text.toString())
        mine.root.performClick()
        assertEquals(AccessActivity::class.java.name, nextStarted().component!!.className)

        SpsConstance.uid = "1001"
        // Posting IsLogin(true) with uid 1001 set makes the mine tab load that user's name and
        // coins.
        AfbConstance.post(IsLogin(true))
        settle { mine.tvAppGameName.text.toString() == "小笨" && mine.tvAppGameText.text.contains("金币：100") }
        // Same real-time pause before a second click on the mine header.
        Thread.sleep(310)
        mine.root.performClick()
        assertEquals(MineUserActivity::class.java.name, nextStarted().component!!.className)
    }
}
