/*
 * Holds app-wide helpers: a launcher icon id, an event bus keyed by event class, a MediaStore
 * image saver and two enums. The bus keeps one LiveData per event class and a global sequence
 * counter. Observers compare sequence numbers so they drop anything posted before they subscribed.
 */
package com.game.base.app

import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ThreadUtils
import com.game.base.BaseApplication
import com.game.base.R

object AbcConstance {
    val APP_LOGO_ICON: Int = R.mipmap.ic_launcher
}

/**
 * 应用内事件总线：只分发订阅之后发出的事件
 */
object AfbConstance {
    /**
     * Each post is wrapped with a number from seq, which only grows, so an observer can tell old
     * events from new ones.
     */
    private class Event(val seq: Int, val value: Any)

    private val events = HashMap<Class<*>, MutableLiveData<Event>>()
    private var seq = 0

    private fun live(clazz: Class<*>) = events.getOrPut(clazz) { MutableLiveData() }

    fun <T> observe(owner: LifecycleOwner, clazz: Class<T>, observer: Observer<T>) {
        // LiveData replays its latest value to a new observer. If seq is 3 here, the replayed
        // event 3 fails 3 > 3 and is dropped, while event 4 passes.
        val from = seq
        live(clazz).observe(owner) { if (it.seq > from) observer.onChanged(clazz.cast(it.value)!!) }
    }

    fun post(event: Any) {
        // Keyed by the exact runtime class, so posting a subclass reaches only observers of that
        // subclass. The increment and the set both run on the UI thread.
        ThreadUtils.runOnUiThread { live(event.javaClass).value = Event(++seq, event) }
    }
}

object FileConstance {
    /**
     * 保存图片到相册
     */
    fun saveImageToGallery(bitmap: Bitmap?, name: String): Boolean {
        bitmap ?: return false
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val resolver = BaseApplication.application.contentResolver
        // Returns false when the bitmap is null, the insert fails or no output stream opens;
        // otherwise it returns the result of compress.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
    }
}

enum class AccessAction {
    LOGIN, LOGIN_FAB, LOGIN_CHANNEL, LOGIN_AUTH, SETTING_USERNAME, SETTING_NICKNAME, SETTING_QQ,
    PHONE_BIND, PHONE_VERIFY, VERIFICATION, PWD_CHANGE, PWD_SETTING
}

enum class RichTextApi(val title: String, val type: String) {
    AGREEMENT_YHXY("用户协议", "1"),
    AGREEMENT_YSZC("隐私政策", "2")
}
