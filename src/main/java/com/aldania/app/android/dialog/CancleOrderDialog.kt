/*
 * Shows a bottom sheet that asks the user to pick one cancellation reason and optionally type a
 * remark, then hands both to okCall. The caller sets reasonItems and okCall before the popup is
 * created. onCreate binds the views, wires the two buttons and builds one RadioButton per reason
 * inside the RadioGroup. Tapping OK with no reason checked shows a toast and keeps the popup open.
 * Otherwise the checked button's text and the remark go to okCall, and the popup closes.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lxj.xpopup.core.BottomPopupView
import com.aldania.app.android.R
import com.aldania.app.android.util.Common
import com.aldania.app.android.view.layout.dp
import com.aldania.app.android.view.layout.match_parent
import com.aldania.app.android.view.layout.toLayoutId
import com.aldania.app.android.view.layout.wrap_content
import com.aldania.app.android.view.onClick
import com.xw.repo.XEditText

/**
Function 取消订单 dialog
 */
class CancleOrderDialog(context: Context) : BottomPopupView(context) {
    private lateinit var reasonGroup: RadioGroup
    private lateinit var remarkEt: XEditText
    private lateinit var cancleBtn: SuperButton
    private lateinit var okBtn: SuperButton
    /**
     * Read only in onCreate; if it is null the group stays empty, so OK can only ever show the
     * toast.
     */
    var reasonItems: List<String>? = null
    var okCall: (reason: String, remark: String) -> Unit = { _, _ -> }

    private fun initViews(view: View) {
        reasonGroup = view.findViewById(R.id.reasonGroup)
        remarkEt = view.findViewById(R.id.remarkEt)
        cancleBtn = view.findViewById(R.id.cancleBtn)
        okBtn = view.findViewById(R.id.okBtn)
    }

    override fun onCreate() {
        super.onCreate()
        initViews(this)
        okBtn.onClick {
            // With nothing checked the id is -1, which findViewById resolves to null.
            val view = reasonGroup.findViewById<RadioButton>(reasonGroup.checkedRadioButtonId)
            if (view == null) {
                Toaster.show("请选择取消订单的原因")
                return@onClick
            }
            // Sends the displayed text, which is the parseEmpty result rather than the raw reason
            // kept in the tag.
            okCall(view.text.toString(), remarkEt.text.toString())
            dismiss()
        }
        cancleBtn.onClick { dismiss() }
        // Clears any children from the layout so only the reasonItems buttons remain.
        reasonGroup.removeAllViews()
        reasonItems?.forEachIndexed { index, s ->
            val button = RadioButton(reasonGroup.context)
            // Each button needs its own id so the group can keep a single choice and
            // checkedRadioButtonId can find it again.
            button.id = "cause$index".toLayoutId()
            // sizes above zero are given in dp, the rest are layout constants
            var width = match_parent
            if (width > 0) width = width.dp
            // A newly built button has no layout params yet, so its height starts at 0 until the
            // next step replaces it.
            button.layoutParams = ViewGroup.MarginLayoutParams(width, button.layoutParams?.height ?: 0)
            var height = wrap_content
            val currentWidth = button.layoutParams?.width ?: 0
            if (height > 0) height = height.dp
            // Keeps the width set above and applies the height.
            button.layoutParams = ViewGroup.MarginLayoutParams(currentWidth, height)
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.selector_radio, 0, 0, 0)
            button.compoundDrawablePadding = 12.dp
            // Hides the default radio mark, since selector_radio is drawn at the start side
            // instead.
            button.setButtonDrawable(null)
            button.setBackgroundResource(R.color.transparent)
            button.text = Common.parseEmpty(s)
            button.textSize = 14f
            button.setTextColor(ContextCompat.getColorStateList(button.context, R.color.c_333333))
            // The first reason sits flush at the top and every later one is 24dp below the
            // previous one.
            val topMargin = if (index == 0) 0 else 24
            (button.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = topMargin.dp

            button.tag = s
            reasonGroup.addView(button)
        }

    }

    override fun getImplLayoutId() = R.layout.dialog_cancle_order
}
