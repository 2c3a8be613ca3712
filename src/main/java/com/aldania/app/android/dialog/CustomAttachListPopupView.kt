/*
 * An anchored popup that lists items in a RecyclerView and reports which one the user taps.
 * Callers configure it through the chained bindAdapter and setOnSelectListener calls before the
 * popup is created, because onCreate is the only place that reads those two fields. If no adapter
 * was bound, onCreate uses a built-in text-and-icon adapter. A row tap passes the position and
 * item to the listener, then dismisses the popup. The height wraps its content and is capped at
 * 48% of the screen height, unless popupInfo supplies positive values that override either
 * default.
 */
package com.aldania.app.android.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.R
import com.aldania.app.android.entity.AbsAttachEntity
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.bindAdapter

class CustomAttachListPopupView<T>(context: Context) : AttachPopupView(context) {

  /**
   * Read only in onCreate, so binding an adapter after the popup has been created has no effect.
   */
  private var customAdapter: BaseQuickAdapter<T, BaseViewHolder>? = null

  /**
   * Optional; when it is null, a tap still dismisses the popup.
   */
  private var selectListener: ((Int, T) -> Unit)? = null

  fun bindAdapter(customAdapter: BaseQuickAdapter<T, BaseViewHolder>): CustomAttachListPopupView<T> {
    this.customAdapter = customAdapter
    return this
  }

  fun setOnSelectListener(selectListener: (Int, T) -> Unit): CustomAttachListPopupView<T> {
    this.selectListener = selectListener
    return this
  }

  override fun getImplLayoutId(): Int {
    return R.layout.dialog_attach_impl_list
  }

  override fun onCreate() {
    val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
    recyclerView.layoutManager = LinearLayoutManager(context)
    // The fallback adapter shows an AbsAttachEntity's label and icon. Any other item is shown
    // through toString, with the image hidden.
    val adapter = customAdapter ?: object : BaseQuickAdapter<T, BaseViewHolder>(R.layout._xpopup_adapter_text) {
      @SuppressLint("SetTextI18n")
      override fun convert(helper: BaseViewHolder, item: T?) {
        val img: ImageView = helper.getView(R.id.iv_image)
        if (item is AbsAttachEntity) {
          helper.setText(R.id.tv_text, item.lable)
          // iconId takes priority over iconUrl, and a null or empty iconUrl hides the image.
          if (item.iconId != null) {
            img.visibility = View.VISIBLE
            img.setBackgroundResource(item.iconId!!)
          } else if(item.iconUrl.isNullOrEmpty()) {
            img.visibility = View.GONE
          } else {
            showImage(img, item.iconUrl)
            img.visibility = View.VISIBLE
          }
        } else {
          helper.setText(R.id.tv_text, item.toString())
          img.visibility = View.GONE
        }
      }
    }
    recyclerView.bindAdapter(adapter)
    adapter.setOnItemClickListener { _, _, position ->
      adapter.getItem(position)?.run {
        selectListener?.invoke(position, this)
      }
      dismiss()
    }
  }

  override fun getPopupHeight(): Int {
    return if (popupInfo != null && popupInfo.popupHeight > 0) popupInfo.popupHeight else ViewGroup.LayoutParams.WRAP_CONTENT
  }

  override fun getMaxHeight(): Int {
    // For example, on a 2000 px screen with no positive maxHeight set, the cap is 960 px.
    return if (popupInfo != null && popupInfo.maxHeight > 0) popupInfo.maxHeight else (XPopupUtils.getScreenHeight(context) * 0.48f).toInt()
  }

}
