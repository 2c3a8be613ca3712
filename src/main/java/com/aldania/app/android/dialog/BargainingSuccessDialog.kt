/*
 * Shows a popup sized to cover the whole screen, which closes only when its image is tapped.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.R
import com.aldania.app.android.view.onClick

class BargainingSuccessDialog(context: Context) : CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        // The image is the only view wired to dismiss.
        val image = findViewById<View>(R.id.image)
        image.onClick {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_bargaining_success
    }

    /**
     * Width and height, along with their maximums, all equal the screen size, so the centred popup
     * fills the display.
     */
    override fun getPopupWidth(): Int {
        return XPopupUtils.getScreenWidth(context)
    }

    override fun getMaxWidth(): Int {
        return XPopupUtils.getScreenWidth(context)
    }

    override fun getMaxHeight(): Int {
        return XPopupUtils.getScreenHeight(context)
    }

    override fun getPopupHeight(): Int {
        return XPopupUtils.getScreenHeight(context)
    }
}
