/*
 * Checks the base layer end to end against PortalServer: the member content provider, view model
 * calls that save their results, APK comment writing, image upload compression, response parsing,
 * the click, link and countdown helpers, and the common request headers. Each call goes through
 * done, which clears the LiveData, triggers the request and waits for the first body past START.
 */
package com.game.base

import android.app.Activity
import android.content.*
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.text.style.ClickableSpan
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.game.PortalTest
import com.game.base.app.*
import com.game.base.entity.ApkInfo
import com.game.base.http.*
import com.game.base.jetpack.api.*
import com.google.gson.Gson
import java.io.File
import java.time.Duration
import java.util.zip.*
import kotlin.random.Random
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import portal.PortalServer

class BaseLayerTest : PortalTest() {
    private val vm by lazy { BaseViewModel(BaseApplication.application) }

    /**
     * The value is set to null first, so a body left over from an earlier call is not taken as
     * this call's result. Any status other than START counts as finished.
     */
    private fun <T> done(live: MutableLiveData<HttpResponseBody<T>>, call: () -> Unit): HttpResponseBody<T> {
        live.value = null
        call()
        waitUntil { live.value?.status.let { it != null && it != Status.START } }
        return live.value!!
    }

    /**
     * Marks the agreement as read and stores uid "1001", then re-initialises rxHttp. Later
     * requests carry these values, as the header test checks.
     */
    private fun login() {
        SpsConstance.isReadAgree = true
        SpsConstance.uid = "1001"
        rxHttpInitial()
    }

    /**
     * Insert returns the URI with "/1", update reports 1 row, and delete leaves no member. Any
     * other path gives a null insert, a null cursor and 0 changed rows.
     */
    @Test
    fun providerKeepsOneMemberAndIgnoresOtherPaths() {
        val cr = BaseApplication.application.contentResolver
        val uri = Uri.parse("content://com.game.xiaoben.fileProvider/GameMember")
        fun member() = cr.query(uri, null, null, null, null)!!.use { if (it.moveToFirst()) it.getString(it.getColumnIndex("member")) else null }
        assertEquals("$uri/1", cr.insert(uri, ContentValues().apply { put("member", "m1") }).toString())
        assertEquals(1, cr.update(uri, ContentValues().apply { put("member", "m2") }, null, null))
        assertEquals("m2", member())
        cr.delete(uri, null, null)
        assertNull(member())
        val bad = Uri.parse("content://com.game.xiaoben.fileProvider/Other")
        assertNull(cr.insert(bad, ContentValues().apply { put("member", "x") }))
        assertNull(cr.query(bad, null, null, null, null))
        assertEquals(0, cr.update(bad, ContentValues(), null, null) + cr.delete(bad, null, null))
    }

    /**
     * Before login, userInfo fails with "请先登录" and stores nothing. After login, userChange stores
     * the returned pet name. The gift call carries position 4 and isDraw 1 from its subscriber and
     * the card number from the server.
     */
    @Test
    fun callsSaveWhatTheyCarry() {
        assertEquals("请先登录", done(vm.userInfoLiveData) { vm.userInfo() }.error!!.msg)
        assertNull(SpsConstance.userInfo)
        login()
        done(vm.userInfoLiveData) { vm.userChange(pet_name = "大笨") }
        assertEquals("大笨", SpsConstance.userInfo!!.pet_name)
        val gift = done(vm.userGiftGetLiveData) { vm.userGiftGet("101", 0, 4) }.data!!
        assertEquals(listOf(4, 1, "CARD-101"), listOf(gift.position, gift.isDraw, gift.data.card_no))
    }

    /**
     * The ApkInfo JSON written into the zip comment carries the stored memberId "77" and the
     * default channel, along with the label and host checked below.
     */
    @Test
    fun writeApkTakesConfigAndDefaults() {
        login()
        SpsConstance.memberId = "77"
        done(vm.userAppGetConfigLiveData) { vm.userAppGetConfig() }
        val apk = File(BaseApplication.application.cacheDir, "g.apk")
        // Writes a minimal valid zip with one empty entry, so the APK writer has a file to
        // rewrite.
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("a")) }
        assertEquals(true, done(vm.userWriteApkLiveData) { vm.userWriteApk(apk.path) }.data)
        val info = Gson().fromJson(ZipFile(apk).use { it.comment }, ApkInfo::class.java)
        assertEquals(listOf("77", "DEFAULT", "小笨手游", "http://api.sample-host.example"),
            listOf(info.memberId, info.channel, info.appLabelName, info.sdkHttpHost))
    }

    /**
     * Random pixels make a PNG that barely compresses, so the file is large enough to be
     * compressed. The sent image name differs from "a.png", which shows that a compressed copy was
     * uploaded, and the returned URL ends with "_" plus that sent name.
     */
    @Test
    fun uploadSendsCompressedFiles() {
        val img = File(BaseApplication.application.cacheDir, "a.png")
        val noise = IntArray(40000) { Random.nextInt() } // over Luban's 100 KB floor
        img.outputStream().use { Bitmap.createBitmap(noise, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val urls = done(vm.userUploadLiveData) { vm.userUpload("f", listOf(img.path)) }.data!!.data
        val sent = PortalServer.requests.last()
        assertEquals("f", sent["fileName"])
        assertNotEquals("a.png", sent["image[]"])
        assertTrue(urls.single().endsWith("_" + sent["image[]"]))
    }

    /**
     * Calls the API functions directly, without a view model, to check how the index types and the
     * nested today-server lists are parsed.
     */
    @Test
    fun indexAndTodayServerShapes() = runBlocking {
        assertEquals(listOf(100, 1), newIndex().data.map { it.type })
        val today = newGetTodayServer()
        assertEquals(listOf("10:00", "14:00"), today.data.map { it.title })
        assertEquals("西游记", today.data[1].list!![0].name)
        assertEquals("2024-01-01", today.times)
    }

    /**
     * Two clicks in a row count once. In "a12b3c", the pattern "\\d+" matches "12" and "3", and
     * "c" matches once, giving keys 7, 7, 8. The countdown from 3 at 1000 ms ticks 3 at once and 2
     * after 1 s, so 1.5 s shows start, 3, 2. The rest ends with 1 and then "end".
     */
    @Test
    fun clicksLinksAndCountdown() {
        val v = View(BaseApplication.application)
        var clicks = 0
        v.doClickAntiShakeListener { clicks++ }
        v.performClick()
        v.performClick()
        assertEquals(1, clicks)
        val keys = mutableListOf<Int>()
        val s = setStringKeywordsLinks("a12b3c", mapOf(7 to "\\d+", 8 to "c")) { keys += it }
        s.getSpans(0, s.length, ClickableSpan::class.java).forEach { it.onClick(v) }
        assertEquals(listOf(7, 7, 8), keys)
        val ticks = mutableListOf<Any>()
        setCountdown(MainScope(), 3, 1000L, { ticks += "start" }, { ticks += "end" }) { ticks += it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(listOf("start", 3, 2), ticks)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("start", 3, 2, 1, "end"), ticks)
    }

    @Test
    fun linkMemberAndCommonHeadersReachThePortal() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        act.actMobLink(Intent().setData(Uri.parse("$baseUrl/?member_id=88")))
        login()
        done(vm.userCollectAddLiveData) { vm.userCollectAdd("1", 1) }
        val sent = PortalServer.requests.last()
        assertEquals(listOf("com.game.xiaoben", "1.0.106", "DEFAULT", "88", "1001"),
            listOf("packagename", "version", "channel", "member_id", "uid").map { sent[it] })
        matisse(act, 3, 5)
        val picker = shadowOf(act).nextStartedActivityForResult
        assertEquals(listOf("image/*", 5), listOf(picker.intent.type, picker.requestCode))
    }
}
