/*
 * Runs the app's start path under Robolectric against PortalServer: the agreement popup on a first
 * start, the privacy page opened from its link, a later start with forced login, the main tabs
 * with an update download, and a coupon-gift order that opens a pay page. Each test builds an
 * activity and acts on the newest dialog or a view. It then waits for the next started intent and
 * checks it along with SpsConstance flags and the requests PortalServer recorded. Tests that need
 * a stored flag set it in SpsConstance before building the activity.
 */
package com.game.box

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.game.PortalTest
import com.game.base.BaseApplication
import com.game.base.BaseViewModel
import com.game.base.app.AccessAction
import com.game.base.app.SpsConstance
import com.game.base.app.rxHttpInitial
import com.game.base.http.baseUrl
import com.game.base.jetpack.HttpDownload
import com.game.box.main.access.AccessActivity
import com.game.box.main.mine.MineRichTextActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import portal.PortalServer
import java.io.File
import java.time.Duration

class MainTest : PortalTest() {
    /**
     * Reads from the newest dialog only, so once a later dialog opens, this returns that dialog's
     * content view.
     */
    private fun popupText(): TextView = ShadowDialog.getLatestDialog().findViewById(R.id.tvPopupContent)

    /**
     * Polls through waitUntil until an activity start shows up and returns it.
     */
    private fun awaitStarted(): Intent {
        var next: Intent? = null
        waitUntil {
            // Each round advances the main looper by 200 ms of virtual time, so delayed posts such
            // as a splash delay can run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // nextStartedActivity removes the intent it returns, so each started intent is handed
            // out once and a later call waits for a new one.
            next = shadowOf(BaseApplication.application).nextStartedActivity
            next != null
        }
        return next!!
    }

    @Test
    fun firstRunAgreeReportsInstallThenOpensMain() {
        // No agreement flag is set here, so the splash is expected to show the agreement popup
        // first.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(popupText().text.contains("《用户协议》和《隐私政策》"))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvPopupSure).performClick()
        assertTrue(SpsConstance.isReadAgree)
        val next = awaitStarted()
        // The install report is checked in the requests PortalServer recorded, and it must carry a
        // non-empty device_id.
        assertTrue(PortalServer.requests.any { it["ac"] == "install_finish" && !it["device_id"].isNullOrEmpty() })
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun agreementLinkShowsTextAndDisagreeCloses() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val agree = ShadowDialog.getLatestDialog()
        // Finds the clickable span whose text is exactly the privacy-policy title and calls its
        // onClick, which stands in for a tap on that link.
        val text = popupText().text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "《隐私政策》" }
            .onClick(popupText())
        val intent = awaitStarted()
        // The privacy link passes rich-text type "2" as a string extra.
        assertEquals("2", intent.getStringExtra("KEY_RICH_TEXT_TYPE"))
        val rich = Robolectric.buildActivity(MineRichTextActivity::class.java, intent).setup().get()
        // The web view is filled asynchronously, so the check waits until loadDataWithBaseURL has
        // been called.
        waitUntil { shadowOf(rich.mWebView).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(rich.mWebView).lastLoadDataWithBaseURL.data.contains("隐私政策"))

        // Uses the agreement dialog captured before the link click, so the cancel button comes
        // from that popup even if a newer dialog exists.
        agree.findViewById<TextView>(R.id.tvPopupCancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(SpsConstance.isReadAgree)
    }

    @Test
    fun laterStartSkipsAgreementAndForcedLoginOpensAccess() {
        // With all three flags set, no popup is expected, the access screen opens with
        // LOGIN_CHANNEL, and no install_finish request is sent even though isFirstInstall is true.
        SpsConstance.isReadAgree = true
        SpsConstance.isFirstInstall = true
        SpsConstance.forceLogin = true
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
        val next = awaitStarted()
        assertEquals(AccessActivity::class.java.name, next.component!!.className)
        assertEquals(AccessAction.LOGIN_CHANNEL, next.getSerializableExtra("KEY_ACCESS_ACTION"))
        assertFalse(PortalServer.requests.any { it["ac"] == "install_finish" })
    }

    @Test
    fun mainSwitchesPagesAndInstallsUpdate() {
        val controller = startMain()
        val binding = controller.get().mViewBinding
        // Selecting the gift item in the bottom bar moves the pager to page 3.
        binding.navViewMain.selectedItemId = R.id.item_main_gift
        assertEquals(3, binding.viewPagerMain.currentItem)
        // A new intent with KEY_MAIN_INDEX as the string "1" moves the pager to page 1 and also
        // updates the bottom bar to the server item.
        controller.newIntent(Intent().putExtra("KEY_MAIN_INDEX", "1"))
        assertEquals(1, binding.viewPagerMain.currentItem)
        assertEquals(R.id.item_main_server, binding.navViewMain.selectedItemId)
        // The update popup appears asynchronously after the main screen starts.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("1. 修复已知问题", popupText().text.toString())
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvPopupSure).performClick()
        // The install intent, with the APK MIME type, starts only after the download ends. The
        // progress dialog is therefore looked up by its title among all shown dialogs and expected
        // at 100.
        assertEquals("application/vnd.android.package-archive", awaitStarted().type)
        val progress = ShadowDialog.getShownDialogs().first { it.findViewById<TextView>(R.id.tvPopupTitle).text == "正在下载" }
        assertEquals(100, progress.findViewById<ProgressBar>(R.id.pbPopupProgress).progress)
        assertTrue(File(HttpDownload.instance.dir, "game.apk").exists())
    }

    @Test
    fun couponGiftOrderOpensPayPage() {
        // Agreement and uid are set before rxHttpInitial and before the main activity is built.
        SpsConstance.isReadAgree = true
        SpsConstance.uid = "1001"
        rxHttpInitial()
        val main = startMain().get()
        // ViewModelProvider scoped to the activity returns the instance stored for that owner, so
        // the order goes through the same BaseViewModel the activity holds.
        val vm = ViewModelProvider(main)[BaseViewModel::class.java]
        vm.userCouponGiftOrder("1", "10", "1")
        val next = awaitStarted()
        assertEquals(MineRichTextActivity::class.java.name, next.component!!.className)
        val pay = Robolectric.buildActivity(MineRichTextActivity::class.java, next).setup().get()
        // The order id is read from the server reply stored in the LiveData. The pay URL must be
        // baseUrl with ct=user, ac=coupon_lb_pay and that id.
        val orderId = vm.userCouponGiftOrderLiveData.value!!.data!!.data
        assertEquals("$baseUrl/?ct=user&ac=coupon_lb_pay&id=$orderId", shadowOf(pay.mWebView).lastLoadedUrl)
    }
}
