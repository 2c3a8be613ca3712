/*
 * Builder appends text to one SpannableStringBuilder and remembers where the latest piece starts,
 * so each style call spans from that start to the current end. getBuilder opens a chain with its
 * first piece. NoRefCopySpan is a click span for such chains that drops the underline.
 */
package com.aldania.app.android.util

import android.graphics.Color
import android.graphics.Typeface
import android.text.NoCopySpan
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View

/** Builds styled text: each style applies to the text appended last. */
object ComplexSpannableStringUtils {
    fun getBuilder(text: CharSequence) = Builder().append(text)

    class Builder {
        private val builder = SpannableStringBuilder()
        private var start = 0

        fun append(text: CharSequence) = apply {
            start = builder.length
            builder.append(text)
        }

        // Both ends are exclusive, so text appended later does not take this style: after
        // append("a").setBold().append("b"), only "a" is bold.
        private fun span(what: Any) = apply { builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

        fun setForegroundColor(color: Int) = span(ForegroundColorSpan(color))

        fun setProportion(proportion: Float) = span(RelativeSizeSpan(proportion))

        fun setBold() = span(StyleSpan(Typeface.BOLD))

        fun setUnderline() = span(UnderlineSpan())

        fun setClickSpan(clickSpan: ClickableSpan) = span(clickSpan)

        // Returns the builder object itself, so later appends on this Builder still change it.
        fun create() = builder
    }
}

/** A click span without underline, in [color] (the text's own colour when transparent). */
class NoRefCopySpan(private val color: Int = Color.TRANSPARENT, private val callback: () -> Unit) : ClickableSpan(), NoCopySpan {
    override fun onClick(widget: View) = callback()

    override fun updateDrawState(ds: TextPaint) {
        if (color != Color.TRANSPARENT) ds.color = color
        ds.isUnderlineText = false
    }
}
