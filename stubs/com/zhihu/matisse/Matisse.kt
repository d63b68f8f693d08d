// Stand-in for Matisse (com.zhihu.matisse, an image picker): the builder chain, forResult starts the system image picker.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

object MimeType {
    fun ofImage() = "image/*"
}

class Matisse private constructor(private val activity: Activity) {
    private var mime = "*/*"
    private var max = 1

    fun choose(mime: String) = apply { this.mime = mime }
    fun capture(enable: Boolean) = this
    fun captureStrategy(strategy: CaptureStrategy) = this
    fun countable(countable: Boolean) = this
    fun maxSelectable(max: Int) = apply { this.max = max }
    fun imageEngine(engine: GlideEngine) = this
    fun theme(theme: Int) = this
    /**
     * Opens the system GET_CONTENT picker, not Matisse's own gallery screen; capture, countable
     * and theme settings are ignored.
     */
    fun forResult(requestCode: Int) = activity.startActivityForResult(
        Intent(Intent.ACTION_GET_CONTENT).setType(mime).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1), requestCode)

    companion object {
        fun from(activity: Activity) = Matisse(activity)
    }
}
