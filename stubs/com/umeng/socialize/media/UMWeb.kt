// Stand-in for Umeng's share media (UMWeb, UMImage): what a share carries.
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context, res: Int)

class UMWeb(url: String) {
    fun setTitle(title: String) {}
    fun setDescription(desc: String) {}
    fun setThumb(thumb: UMImage) {}
}
