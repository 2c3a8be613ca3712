/*
 * Shows an order's products as a bottom sheet with a vertical list and a close button.
 * orderProducts must be assigned before the popup is created, because onCreate passes the list to
 * the adapter once. Reassigning the field afterwards does not change what the list displays.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.R
import com.aldania.app.android.adapter.OrderProductDetailAdapter
import com.aldania.app.android.entity.CartProductInfo

class OrderProductsDialog(context: Context) : BottomPopupView(context) {
    private lateinit var closeBtn : ImageView

    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: OrderProductDetailAdapter
    /**
     * Passed to the adapter unchanged, including when it is null.
     */
    var orderProducts: List<CartProductInfo> ? = null
    private fun initViews(view: View) {
        closeBtn = view.findViewById(R.id.close_btn)

        recyclerView = view.findViewById(R.id.recyclerView)
        closeBtn.setOnClickListener { dismiss() }
    }

    override fun onCreate() {
        super.onCreate()
        initViews(this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = OrderProductDetailAdapter(orderProducts)
        recyclerView.adapter = mAdapter
    }
    override fun getImplLayoutId() = R.layout.dialog_order_products


    override fun getMaxHeight() = (XPopupUtils.getAppHeight(context) * 0.70f).toInt()
    /**
     * The sheet's height and its maximum are both 70% of the app height, so it stays that tall
     * even with few items. For example, an app height of 2000 gives 1400 px.
     */
    override fun getPopupHeight() = (XPopupUtils.getAppHeight(context) * 0.70f).toInt()
}
