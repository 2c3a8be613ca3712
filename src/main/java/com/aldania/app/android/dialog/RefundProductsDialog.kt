/*
 * Bottom sheet that lists an order's products for refund selection and shows the order's price
 * breakdown. onCreate builds the list, click handlers and price texts from orderInfo, so orderInfo
 * must be assigned before the popup is created. Row taps and the select-all button change each
 * product's isSelected flag and then recompute the refund total. The buy button, or a row's child
 * view, hands the chosen products to okCall and dismisses the sheet.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.RefundOrderDetailActivity
import com.aldania.app.android.adapter.RefundProductAdapter
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.CartProductInfo
import com.aldania.app.android.entity.OrderInfo
import com.aldania.app.android.util.Common
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.scaleFormat
import java.math.BigDecimal

class RefundProductsDialog(context: Context) : BottomPopupView(context) {
    private val buyBtn: SuperButton by lazy { findViewById<SuperButton>(R.id.buyBtn) }
    private val refundPriceTxt by lazy { findViewById<TextView>(R.id.refundPriceTxt) }
    private val totalPriceTxt: TextView by lazy { findViewById<TextView>(R.id.totalPriceTxt) }
    private val redPriceTxt: TextView by lazy { findViewById<TextView>(R.id.redPriceTxt) }
    private val productPriceTxt by lazy { findViewById<TextView>(R.id.productPriceTxt) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    /**
     * Read in onCreate for the list and price texts, and again on child clicks for the order id;
     * assigning it later does not rebuild the list.
     */
    var orderInfo: OrderInfo? = null

    private val closeBtn: ImageView by lazy { findViewById<ImageView>(R.id.close_btn) }
    private val setAllCheckBtn by lazy { findViewById<TextView>(R.id.setAllCheckBtn) }
    private lateinit var mAdapter: RefundProductAdapter

    /**
     * Receives the products chosen for refund; the default does nothing, so a caller that never
     * sets it drops the selection.
     */
    var okCall: (List<CartProductInfo>) -> Unit = { }

    override fun onCreate() {
        super.onCreate()
        closeBtn.setOnClickListener { dismiss() }
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = RefundProductAdapter(orderInfo?.products)
        mAdapter.setOnItemClickListener { _, _, position ->
            val product = mAdapter.getItem(position) ?: return@setOnItemClickListener
            // Rows already in a refund state cannot be toggled, so only not_refund products ever
            // add to the refund amount.
            if (product.refundStatus != Constants.RefundStatus.not_refund) {
                return@setOnItemClickListener
            }
            product.isSelected = !product.isSelected
            mAdapter.notifyItemChanged(position, 0)
            calcuRefundPrice()
        }
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val product = mAdapter.getItem(position) ?: return@setOnItemChildClickListener
            // A refundable row starts a refund for that product alone, while any other status
            // opens its refund detail screen; both paths then close the sheet.
            if (product.refundStatus == Constants.RefundStatus.not_refund) {
                // 去退货
                okCall(listOf(product))
            } else {
                RefundOrderDetailActivity.start(context, orderInfo?.id, product.orderSkuId)
            }
            dismiss()
        }
        setAllCheckBtn.setOnClickListener {
            // isActivated holds the select-all state, so each tap flips every refundable row the
            // same way.
            val isSelect = !setAllCheckBtn.isActivated
            mAdapter.data.forEach {
                if (it.refundStatus == Constants.RefundStatus.not_refund) it.isSelected = isSelect
            }
            setAllCheckBtn.isActivated = isSelect
            mAdapter.notifyDataSetChanged()
            calcuRefundPrice()
        }
        buyBtn.onClick {
            val ls = mutableListOf<CartProductInfo>()
            mAdapter.data.forEach {
                if (it.isSelected) {
                    ls.add(it)
                }
            }
            // With nothing selected, a toast is shown and the sheet stays open without calling
            // okCall.
            if (ls.isEmpty()) {
                Toaster.show("请选择商品")
                return@onClick
            }
            okCall(ls)
            dismiss()
        }

        recyclerView.adapter = mAdapter
        calcuRefundPrice()

        productPriceTxt.text = String.format(
            "¥%s", Common.parseEmpty(
                orderInfo?.skuAmount
            )
        )
        redPriceTxt.text = String.format(
            "-¥%s", Common.parseEmpty(
                orderInfo?.couponAmount
            )
        )
        totalPriceTxt.text = String.format(
            "%s", Common.parseEmpty(
                orderInfo?.payAmount
            )
        )
    }

    /**
     * Sums the amounts of selected refundable rows and adds the delivery fee only when no
     * refundable row is left unselected. Example: A already refunded, B 10.5 and C 4 both selected
     * gives 14.5 with count 3 equal to size 3, so a delivery fee of 6 makes 20.5; unselecting C
     * gives 10.5, count 2, no fee. An empty list matches 0 == 0 and shows the fee alone.
     */
    private fun calcuRefundPrice() {
        var amount = 0f
        // counts selected refundable items plus items that are no longer refundable
        var totalSelectCount = 0
        mAdapter.data.forEach {
            if (it.isSelected && it.refundStatus == Constants.RefundStatus.not_refund) {
                amount += Common.parseFloat(it.amount)
                totalSelectCount++
            } else if (it.refundStatus != Constants.RefundStatus.not_refund) {
                totalSelectCount++
            }
        }
        if (totalSelectCount == mAdapter.data.size) {
            amount += Common.parseFloat(orderInfo?.deliveryPayAmount)
        }
        // Going through toString gives BigDecimal the float's short decimal form, such as 20.5,
        // instead of its exact binary expansion before formatting to two places.
        refundPriceTxt.text = scaleFormat(BigDecimal(amount.toString()), 2, false)
    }

    /**
     * Both heights are 70% of the app height, so 2000 px gives 1400 px.
     */
    override fun getMaxHeight(): Int {
        return (XPopupUtils.getAppHeight(context) * .7f).toInt()

    }

    override fun getPopupHeight(): Int {
        return (XPopupUtils.getAppHeight(context) * .7f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_refund_products
    }
}
