/*
 * Builds its whole content in code: a centered vertical box with a spinner above white text on a
 * translucent black background, in a window made transparent so only the box shows. Back presses
 * and outside taps do not close it, so code must dismiss it; setMessage changes the text while it
 * is open.
 */
package com.aldania.app.android.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A small dialog with a spinner and a message. */
class LoadingDialog(context: Context, message: String) : Dialog(context) {
    private val messageText = TextView(context).apply { setTextColor(Color.WHITE); text = message }

    init {
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Padding values are raw pixels, not dp.
            setPadding(48, 36, 48, 36)
            setBackgroundColor(Color.parseColor("#99000000"))
            addView(ProgressBar(context))
            addView(messageText)
        })
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setMessage(message: String) {
        messageText.text = message
    }
}
