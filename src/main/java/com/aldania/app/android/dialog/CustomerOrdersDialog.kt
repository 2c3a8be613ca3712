/*
 * A bottom sheet that lists the orders the server reports as eligible for one action (modify,
 * cancel or urge), chosen by handleType. handleType must be set before the popup creates its
 * content. onCreate uses it for the adapter type and the title, and fetchPageInfo uses it to pick
 * the endpoint. onCreate shows the loading state and then fetches. A null or empty list shows the
 * empty layout, data fills MyOrderAdapter, and an error shows the error layout with its message.
 * Requests are tagged with the dialog and cancelled when it detaches from the window.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.MyOrderAdapter
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.OrderInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.status.OnStatusChildClickListener
import com.aldania.app.android.view.status.StatusLayoutManager

class CustomerOrdersDialog(context: Context) : BottomPopupView(context) {

  /**
   * These are the values handleType can take. Any other value leaves the title unchanged and
   * fetches the urge list.
   */
  companion object {
    val modifyOrder = 1
    val cancleOrder = 2
    val cuiOrder = 3
  }

  private lateinit var recyclerView: RecyclerView
  private lateinit var closeBtn: ImageView
  private lateinit var mAdapter: MyOrderAdapter
  private lateinit var titleTxt: TextView

  var handleType = modifyOrder;

  /**
   * Lazy, so that it wraps recyclerView only after initViews has assigned it; first use happens in
   * onCreate after initViews.
   */
  private val statusLayoutManager: StatusLayoutManager by lazy {
    StatusLayoutManager.Builder(recyclerView)
      .setDefaultEmptyText("暂无数据")
      .setDefaultEmptyClickViewVisible(false)
      .setDefaultErrorClickViewVisible(false)
      .setOnStatusChildClickListener(object : OnStatusChildClickListener {
        // Each child click simply repeats the same fetch, without showing the loading layout
        // again.
        override fun onEmptyChildClick(view: View?) {
          fetchPageInfo()
        }

        override fun onErrorChildClick(view: View?) {
          fetchPageInfo()
        }

        override fun onCustomerChildClick(view: View?) {
          fetchPageInfo()
        }
      })
      .build()
  }

  private fun initViews(view: View) {
    closeBtn = view.findViewById(R.id.close_btn)
    recyclerView = view.findViewById(R.id.recyclerView)
    titleTxt = view.findViewById(R.id.titleTxt)
  }

  override fun onCreate() {
    super.onCreate()
    initViews(this)
    recyclerView.layoutManager = LinearLayoutManager(context)
    // The adapter type is fixed here. Changing handleType after creation affects only the URL
    // chosen in later fetchPageInfo calls, not the adapter or the title.
    mAdapter = MyOrderAdapter(type = handleType)
    recyclerView.adapter = mAdapter

    closeBtn.onClick { dismiss() }
    if (handleType == modifyOrder) {
      titleTxt.text = "修改订单"
    } else if (handleType == cancleOrder) {
      titleTxt.text = "取消订单"
    } else if (handleType == cuiOrder) {
      titleTxt.text = "催单"
    }
    statusLayoutManager.showLoadingLayout()
    fetchPageInfo()
  }

  fun fetchPageInfo() {
    val url = if (handleType == modifyOrder) {
      "http://203.0.113.10:8585/app/product/order/canUpdateList"
    } else if (handleType == cancleOrder) {
      "http://203.0.113.10:8585/app/product/order/canCancelList"
    } else {
      "http://203.0.113.10:8585/app/product/order/canUrgeList"
    }
    // The tag lets onDetachedFromWindow cancel this request if the dialog goes away before the
    // response arrives.
    OkGo.get<LzyResponse<List<OrderInfo>>>(url)
      .tag(this)
      .execute(object : SimpleHttpCallback<LzyResponse<List<OrderInfo>>>(false) {
        override fun onCallSuccess(response: LzyResponse<List<OrderInfo>>) {
          val orders = response.data
          if (orders == null || orders.isEmpty()) {
            statusLayoutManager.showEmptyLayout()
            return
          }
          mAdapter.setNewData(orders)
          statusLayoutManager.showSuccessLayout()
        }

        override fun onCallError(error: String?) {
          // The base handling runs first, and then the error layout is shown with the same
          // message.
          super.onCallError(error)
          statusLayoutManager.showErrorLayout(error)
        }
      })
  }

  /**
   * The max height equals the popup height, so the sheet is fixed at 70% of the app height, e.g.
   * 1260 px for an app height of 1800 px.
   */
  override fun getMaxHeight(): Int {
    return (XPopupUtils.getAppHeight(context) * 0.70f).toInt()
  }

  public override fun getPopupHeight(): Int {
    return (XPopupUtils.getAppHeight(context) * 0.70f).toInt()
  }

  override fun getImplLayoutId(): Int {
    return R.layout.dialog_order_products
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    OkGo.getInstance().cancelTag(this)
  }

}
