/*
 * Loads src with Glide into the view cropped to a circle, using placeholder while loading and
 * error on failure.
 */
package com.game.base.image

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

fun ImageView.loadCircleImage(src: Any?, @DrawableRes placeholder: Int, @DrawableRes error: Int) {
    Glide.with(this).load(src).placeholder(placeholder).error(error).circleCrop().into(this)
}
