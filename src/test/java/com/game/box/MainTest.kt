package com.game.box

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.game.PortalTest
import com.game.base.BaseApplication
import com.game.base.app.SpsConstance
import com.game.box.main.mine.MineRichTextActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import portal.PortalServer
import java.time.Duration

class MainTest : PortalTest() {
    private fun popupText(): TextView = ShadowDialog.getLatestDialog().findViewById(R.id.tvPopupContent)

    private fun nextStarted(): Intent? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return shadowOf(BaseApplication.application).nextStartedActivity
    }

    @Test
    fun firstRunAgreeReportsInstallThenOpensMain() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(popupText().text.contains("《用户协议》和《隐私政策》"))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvPopupSure).performClick()
        assertTrue(SpsConstance.isReadAgree)
        var next: Intent? = null
        waitUntil { next = nextStarted(); next != null }
        assertTrue(PortalServer.requests.any { it["ac"] == "install_finish" })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun agreementLinkShowsAgreementText() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val text = popupText().text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "《隐私政策》" }
            .onClick(popupText())
        val intent = nextStarted()!!
        assertEquals("2", intent.getStringExtra("KEY_RICH_TEXT_TYPE"))
        val rich = Robolectric.buildActivity(MineRichTextActivity::class.java, intent).setup().get()
        waitUntil { shadowOf(rich.mWebView).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(rich.mWebView).lastLoadDataWithBaseURL.data.contains("隐私政策"))
    }

    @Test
    fun mainSwitchesPagesAndShowsUpdateLog() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val binding = controller.get().mViewBinding
        binding.navViewMain.selectedItemId = R.id.item_main_gift
        assertEquals(3, binding.viewPagerMain.currentItem)
        controller.newIntent(Intent().putExtra("KEY_MAIN_INDEX", "1"))
        assertEquals(1, binding.viewPagerMain.currentItem)
        assertEquals(R.id.item_main_server, binding.navViewMain.selectedItemId)
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        assertEquals("1. 修复已知问题", popupText().text.toString())
    }
}
