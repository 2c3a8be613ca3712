/*
 * initAvatars clears the row and adds one square ImageView per URL. Glide loads each one cropped
 * to a circle, with a default icon while loading or on failure.
 */
package com.aldania.app.android.view.avatar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.aldania.app.android.R
import com.bumptech.glide.Glide

/**
 * A row of round avatars, each overlapping the one before it.
 */
class AvatarView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun initAvatars(urls: List<String?>) {
        removeAllViews()
        val density = resources.displayMetrics.density
        // The side is the layout's fixed height in pixels, or 24 dp otherwise.
        val size = if (layoutParams != null && layoutParams.height > 0) layoutParams.height else (24 * density).toInt()
        urls.forEachIndexed { index, url ->
            val imageView = ImageView(context)
            // Each avatar after the first shifts left by a third of its side, so 72 px avatars
            // overlap by 24 px.
            addView(imageView, LayoutParams(size, size).apply { if (index > 0) leftMargin = -size / 3 })
            Glide.with(imageView).load(url).circleCrop()
                .placeholder(R.mipmap.ic_user_default_icon).error(R.mipmap.ic_user_default_icon).into(imageView)
        }
    }
}
