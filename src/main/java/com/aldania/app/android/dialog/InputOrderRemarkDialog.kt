/*
 * A full-width bottom sheet for entering an order remark. The caller sets initOrderRemark and
 * okCall before showing it. onCreate prefills the field and keeps an "n/50" counter in step with
 * the text. OK rejects empty input with a toast and keeps the sheet open; otherwise it passes the
 * text to okCall and dismisses. dismiss hides the soft keyboard before closing.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.hjq.toast.Toaster
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.R
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.SimpleTextWatcher
import com.aldania.app.android.util.ex.hideInputMethod
import com.xw.repo.XEditText
import java.util.Locale

class InputOrderRemarkDialog(context: Context) : BottomPopupView(context) {

  /**
   * Used here only as the denominator of the counter text.
   */
  private val maxLength = 50
  private lateinit var nameEt: XEditText
  private lateinit var nameNumTxt: TextView
  private lateinit var okBtn: TextView
  var okCall: (String) -> Unit = {}
  var initOrderRemark: String? = null

  private fun initViews(view: View) {
    nameEt = view.findViewById(R.id.nameEt)
    nameNumTxt = view.findViewById(R.id.nameNumTxt)
    okBtn = view.findViewById(R.id.okBtn)
  }

  override fun onCreate() {
    super.onCreate()
    initViews(this)
    // The watcher is added before setText, so the prefilled remark updates the counter
    // immediately, e.g. a 12-character remark shows "12/50".
    nameEt.addTextChangedListener(object : SimpleTextWatcher() {
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        nameNumTxt.text = String.format(Locale.getDefault(), "%d/%d", nameEt.textEx.length, maxLength)
      }
    })
    // parseEmpty is given the possibly null initial remark.
    nameEt.setText(Common.parseEmpty(initOrderRemark))

    okBtn.setOnClickListener {
      val orderRemark = nameEt.text
      if (orderRemark.isNullOrEmpty()) {
        Toaster.show("请输入订单备注")
        return@setOnClickListener
      }
      okCall(nameEt.textEx)
      dismiss()
    }
  }

  override fun dismiss() {
    // This needs onCreate to have run first, because nameEt is lateinit.
    nameEt.hideInputMethod()
    super.dismiss()
  }

  override fun getPopupWidth(): Int {
    return XPopupUtils.getScreenWidth(context)
  }

  override fun getImplLayoutId(): Int {
    return R.layout.dialog_input_order_remark
  }

}
