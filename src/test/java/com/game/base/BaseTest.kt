/*
 * Tests the request lifecycle as LiveData observers see it, along with downloads, request signing,
 * APK comment writing and the list state helpers. record observes a LiveData forever. finished
 * waits for exactly a START body plus one final body, then clears the list so that the next call
 * can be checked the same way.
 */
package com.game.base

import android.content.Context
import android.view.ContextThemeWrapper
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.EncryptUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.game.PortalTest
import com.game.base.app.HsmConstance
import com.game.base.app.SpsConstance
import com.game.base.app.setTransitionStatusE
import com.game.base.app.setTransitionStatusM
import com.game.base.app.setTransitionStatusT
import com.game.base.entity.ApkInfo
import com.game.base.http.*
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.*
import org.junit.Test

class BaseTest : PortalTest() {
    private val vm by lazy { BaseViewModel(BaseApplication.application) }

    private fun <T> record(live: MutableLiveData<HttpResponseBody<T>>) =
        mutableListOf<HttpResponseBody<T>>().also { list -> live.observeForever { list += it } }

    private fun <T> finished(bodies: MutableList<HttpResponseBody<T>>): HttpResponseBody<T> {
        // Exactly two bodies are expected per call: START, then SUCCESS or FAILURE.
        waitUntil { bodies.size == 2 }
        assertEquals(Status.START, bodies[0].status)
        return bodies[1].also { bodies.clear() }
    }

    /**
     * Agreement "1" succeeds with the title "用户协议". For "9" the server answers code 0 with "参数错误",
     * which setViewModelScope turns into a CustomException with code "0".
     */
    @Test
    fun requestSucceedsOrFailsWithTheAnswersMessage() {
        val bodies = record(vm.userAgreementLiveData)
        vm.userAgreement("1")
        val done = finished(bodies)
        assertEquals(Status.SUCCESS, done.status)
        assertEquals("用户协议", done.data!!.data.title)
        vm.userAgreement("9")
        val failed = finished(bodies)
        assertEquals(Status.FAILURE, failed.status)
        assertEquals("0", (failed.error as CustomException).code)
        assertEquals("参数错误", failed.error!!.msg)
    }

    /**
     * The 22-byte file is saved whole, and the last progress reported is 100. The missing file
     * gets a non-2xx answer and fails with IOException.
     */
    @Test
    fun downloadReportsProgressAndFailsOnMissingFile() {
        val bodies = record(vm.userDownloadLiveData)
        val progress = mutableListOf<Int>()
        vm.userDownload("$baseUrl/files/game.apk") { progress += it.progress }
        val done = finished(bodies)
        assertEquals(Status.SUCCESS, done.status)
        assertEquals(22L, File(done.data!!.data).length())
        assertEquals(100, progress.last())
        vm.userDownload("$baseUrl/files/none.apk")
        val failed = finished(bodies)
        assertEquals(Status.FAILURE, failed.status)
        assertTrue(failed.error is IOException)
    }

    /**
     * sign is the lowercase MD5 of the values, then the time, then the key string. A null value
     * adds nothing. Different values give different signs. The link form is
     * "&time=<digits>&sign=<32 hex>".
     */
    @Test
    fun signMapsHashValuesTimeAndKey() {
        fun md5(s: String) = EncryptUtils.encryptMD5ToString(s + "YOUR_HTTP_SIGN_KEY").lowercase()
        val two = HsmConstance.httpSignMap2("xiaoben", "123456")
        assertEquals(md5("xiaoben123456" + two["time"]), two["sign"])
        val one = HsmConstance.httpSignMap1(null)
        assertEquals(md5("" + one["time"]), one["sign"])
        assertNotEquals(two["sign"], HsmConstance.httpSignMap2("xiaoben", "654321")["sign"])
        assertTrue(HsmConstance.httpSignLink1("1001").matches(Regex("&time=\\d+&sign=[0-9a-f]{32}")))
    }

    /**
     * Writing twice checks that the comment is replaced, not appended: the JSON still parses, and
     * the classes.dex entry keeps its 2 bytes.
     */
    @Test
    fun writeApkReplacesTheZipComment() {
        val apk = File(BaseApplication.application.cacheDir, "game.apk")
        ZipOutputStream(apk.outputStream()).use {
            it.putNextEntry(ZipEntry("classes.dex"))
            it.write(byteArrayOf(1, 2))
            it.setComment("old")
        }
        SpsConstance.channel = "C1"
        val bodies = record(vm.userWriteApkLiveData)
        repeat(2) {
            vm.userWriteApk(apk.path)
            assertEquals(true, finished(bodies).data)
        }
        ZipFile(apk).use { zip ->
            val info = Gson().fromJson(zip.comment, ApkInfo::class.java)
            assertEquals("C1", info.channel)
            assertEquals("com.game.xiaoben", info.applicationId)
            assertEquals(2, zip.getInputStream(zip.getEntry("classes.dex")).readBytes().size)
        }
    }

    /**
     * Exposes SmartRefreshLayout's protected enable flags so the test can read them.
     */
    class Refresh(context: Context) : SmartRefreshLayout(context) {
        val refreshOn get() = mEnableRefresh
        val loadMoreOn get() = mEnableLoadMore
    }

    /**
     * For an empty list, START shows the empty view without a hint and turns refresh off. FAILURE
     * shows the error text with refresh on and load more off. An empty SUCCESS clears the text and
     * shows "暂无数据". With rows present, a SUCCESS removes the empty view and enables load more. A
     * FAILURE keeps the rows and turns load more off and refresh on.
     */
    @Test
    fun listTransitionsSetEmptyViewsAndRefreshState() {
        val context = ContextThemeWrapper(BaseApplication.application, R.style.AppTheme)
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            override fun convert(holder: BaseViewHolder, item: String) {}
        }
        RecyclerView(context).adapter = adapter
        val refresh = Refresh(context)
        fun hint() = adapter.emptyLayout?.findViewById<TextView>(R.id.tvEmptyNullHint)
        val error = CustomException("0", "请先登录")

        setTransitionStatusE(context, HttpResponseBody<HttpResponseDataE<String>>(Status.START), adapter, refresh, true)
        assertTrue(adapter.hasEmptyView() && hint() == null && !refresh.refreshOn)
        setTransitionStatusE(context, HttpResponseBody<HttpResponseDataE<String>>(Status.FAILURE, error = error), adapter, refresh, true)
        assertEquals("请先登录", hint()!!.text.toString())
        assertTrue(refresh.refreshOn && !refresh.loadMoreOn)
        setTransitionStatusE(context, HttpResponseBody(Status.SUCCESS, HttpResponseDataE(mutableListOf<String>())), adapter, refresh, true)
        assertEquals("", hint()!!.text.toString())
        assertEquals("暂无数据", hint()!!.hint)

        adapter.setNewInstance(mutableListOf("a"))
        setTransitionStatusT(context, HttpResponseBody(Status.SUCCESS, HttpResponseDataT("a")), adapter, refresh, true)
        assertTrue(!adapter.hasEmptyView() && refresh.loadMoreOn)
        setTransitionStatusM(context, HttpResponseBody<HttpResponseDataM<String, String>>(Status.FAILURE, error = error), adapter, refresh, false)
        assertTrue(adapter.data.isNotEmpty() && !refresh.loadMoreOn && refresh.refreshOn)
        setTransitionStatusM(context, HttpResponseBody(Status.SUCCESS, HttpResponseDataM(mapOf("k" to "v"))), adapter, refresh, true)
        assertTrue(refresh.loadMoreOn)
    }
}
