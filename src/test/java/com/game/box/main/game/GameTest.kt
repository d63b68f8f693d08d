/*
 * Tests the game details screen against PortalServer: the section list of game 1, claiming a gift
 * and copying its card number, claiming a coupon from the welfare popup, saving the service QR
 * image, the empty welfare list of game 2, the H5 play URL, and the back key without overlay
 * permission. details() builds the activity for a game id, and list() waits for a fragment of the
 * given type to have a view before returning its RecyclerView. item() waits for a row to be bound,
 * and button() finds a gift or coupon button inside a row or popup. Tests that claim anything call
 * login() first, which sets the uid and sets up the HTTP client again.
 */
package com.game.box.main.game

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.game.PortalTest
import com.game.base.BaseApplication
import com.game.base.app.SpsConstance
import com.game.base.app.rxHttpInitial
import com.game.box.R
import com.game.box.main.game.adapter.DetailsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.io.ByteArrayOutputStream
import java.time.Duration

class GameTest : PortalTest() {
    /**
     * Idles the main looper 50 ms of virtual time per round before it checks condition.
     */
    private fun settle(condition: () -> Boolean) =
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }

    /**
     * Agreement and uid are set before rxHttpInitial; without this step the tests run with no uid.
     */
    private fun login() {
        SpsConstance.isReadAgree = true
        SpsConstance.uid = "1001"
        rxHttpInitial()
    }

    private fun details(gid: String): GameDetailsActivity = Robolectric.buildActivity(
        GameDetailsActivity::class.java, Intent().putExtra("KEY_GAME_ID", gid)).setup().get()

    /**
     * Waits until a fragment of type F exists and has created its view, since requireView throws
     * before that.
     */
    private inline fun <reified F : Fragment> GameDetailsActivity.list(): RecyclerView {
        settle { supportFragmentManager.fragments.any { it is F && it.view != null } }
        return supportFragmentManager.fragments.first { it is F }.requireView().findViewById(R.id.rvAppRecyclerBody)
    }

    /**
     * Returns the row's view only after its holder is bound at that position.
     */
    private fun RecyclerView.item(position: Int): View {
        settle { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Button of the index-th gift or coupon row inside a section or the coupon popup. */
    private fun View.button(index: Int): TextView =
        ((findViewById<ViewGroup>(R.id.llGameDetailsBody) ?: findViewById(R.id.llCouponList)).getChildAt(index))
            .findViewById(R.id.tvWelfareGiftGet)

    @Test
    fun detailsSectionsFromGame() {
        val activity = details("1")
        val list = activity.list<GameDetailsFragment>()
        // Called only to wait until the first section is bound before the adapter data is read.
        list.item(0)
        val sections = (list.adapter as DetailsAdapter).data.map { it.type to it.title }
        // Expects four sections in this order, each as a type and title pair.
        assertEquals(listOf(6 to "免费礼包", 1 to "游戏返利", 1 to "游戏特色", 2 to "游戏介绍"), sections)
        assertEquals("仙境传说", activity.mViewBinding.tvGameDetailsName.text.toString())
        // Without login, the first gift shows the claim label and the second already shows the
        // copy label.
        assertEquals("领取", list.item(0).button(0).text.toString())
        assertEquals("复制", list.item(0).button(1).text.toString())
    }

    @Test
    fun claimGiftThenCopyCardNumber() {
        login()
        val list = details("1").list<GameDetailsFragment>()
        // After login, claiming gift 0 turns its label into copy, and the next click puts its card
        // number on the clipboard.
        list.item(0).button(0).performClick()
        settle { list.item(0).button(0).text.toString() == "复制" }
        list.item(0).button(0).performClick()
        val clipboard = BaseApplication.application.getSystemService(ClipboardManager::class.java)
        assertEquals("CARD-101", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun claimCouponShowsClaimedInListAndPopup() {
        login()
        val list = details("1").list<GameWelfareFragment>()
        // Waits for the welfare data before clicking row 0, which opens the coupon popup.
        settle { (list.adapter as DetailsAdapter).data.isNotEmpty() }
        list.item(0).performClick()
        assertEquals(listOf(4, 5), (list.adapter as DetailsAdapter).data.map { it.type })
        // The popup's decor view is used so that button() finds the coupon list there instead of a
        // section body.
        val popup = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("领取", popup.button(0).text.toString())
        popup.button(0).performClick()
        // One claim in the popup is expected to update both the popup button and the list row.
        settle { popup.button(0).text.toString() == "去使用" }
        settle { list.item(0).button(0).text.toString() == "已领取" }
        // A second click on the claimed coupon opens a tips dialog with the game_coupon_use text.
        popup.button(0).performClick()
        val use = ShadowDialog.getLatestDialog()
        assertTrue(use.isShowing)
        assertEquals(BaseApplication.application.getString(R.string.game_coupon_use),
            use.findViewById<TextView>(R.id.tvTipsMessage).text.toString())
    }

    @Test
    fun welfareServiceCodeSavesTheServerImage() {
        login()
        val activity = details("1")
        // Row 1 of the welfare list holds the service-code link.
        activity.list<GameWelfareFragment>().item(1).findViewById<View>(R.id.tvGameDetailsNullQQ).performClick()
        val popup = ShadowDialog.getLatestDialog()
        val code = popup.findViewById<ImageView>(R.id.ivPopupServiceCode)
        // The QR image loads asynchronously.
        settle { code.drawable != null }
        val saved = ByteArrayOutputStream()
        // Captures what the app writes to the image URI ending in /1, the URI this test expects
        // the save to use.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)
        popup.findViewById<View>(R.id.tvPopupServiceSave).performClick()
        activity.grantRequestedPermission()
        toasted("已保存")
        // The saved bytes must decode to a bitmap of the same size as the shown drawable.
        val image = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        assertEquals(code.drawable.intrinsicWidth to code.drawable.intrinsicHeight, image.width to image.height)
    }

    @Test
    fun welfareEmptyForGameWithoutCoupons() {
        // Game 2 has no coupons, so only the empty layout is expected.
        val list = details("2").list<GameWelfareFragment>()
        val adapter = list.adapter as DetailsAdapter
        settle { adapter.emptyLayout?.findViewById<View>(R.id.tvEmptyNullHint) != null }
        assertTrue(adapter.data.isEmpty())
    }

    @Test
    fun playOpensH5WithUidGidAndSign() {
        login()
        // item(0) waits for the details to load before Play is clicked.
        details("1").apply { list<GameDetailsFragment>().item(0) }.mViewBinding.tvGameDetailsPlay.performClick()
        val intent = shadowOf(BaseApplication.application).nextStartedActivity
        val h5 = Robolectric.buildActivity(GameH5Activity::class.java, intent).setup().get()
        // The H5 URL must carry uid 1001, gid 1 and a sign parameter.
        val url = Uri.parse(shadowOf(h5.mWebView).lastLoadedUrl)
        assertEquals("1001", url.getQueryParameter("uid"))
        assertEquals("1", url.getQueryParameter("gid"))
        assertNotNull(url.getQueryParameter("sign"))
    }

    @Test
    fun backWithoutOverlayPermissionAsksForIt() {
        // Without overlay permission, the back key is consumed and a tips dialog appears.
        // Confirming it starts the overlay-permission settings screen from the H5 activity.
        ShadowSettings.setCanDrawOverlays(false)
        val h5 = Robolectric.buildActivity(GameH5Activity::class.java, Intent().putExtra("KEY_GAME_ID", "1")).setup().get()
        assertTrue(h5.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        val tips = ShadowDialog.getLatestDialog()
        assertEquals("是否开启悬浮窗口？", tips.findViewById<TextView>(R.id.tvTipsMessage).text.toString())
        tips.findViewById<View>(R.id.tvTipsSure).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(h5).nextStartedActivity.action)
    }
}
