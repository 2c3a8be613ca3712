/*
 * Binds the order list. Each row shows the order's time, amount, status text and either one
 * product or a horizontal strip of several, plus an action button whose look and label are picked
 * from the order status. Clicks are handled in the constructor by reading the same status again,
 * so the button text set in convert and the action taken on click have to be changed together.
 * Rows in pending payment run a CountdownView: convert and onViewAttachedToWindow start it,
 * onViewDetachedFromWindow stops it, and its end is passed on to the listener set by
 * setCountDownFinishListener.
 */
package com.aldania.app.android.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.OrderDetailActivity
import com.aldania.app.android.activity.product.PayOrderActivity
import com.aldania.app.android.activity.product.RateOrderActivity
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants.BusinessType
import com.aldania.app.android.constant.Constants.OrderStatus
import com.aldania.app.android.constant.Constants.PayType
import com.aldania.app.android.dialog.OrderProductsDialog
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.OrderInfo
import com.aldania.app.android.entity.PayOrderDto
import com.aldania.app.android.entity.RefreshOrderEvent
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.RecyclerviewClickTouchListener
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.count.CountdownView
import org.greenrobot.eventbus.EventBus

/**
 * @description 我的订单列表
 *
 */
@Suppress("UNCHECKED_CAST")
class MyOrderAdapter: BaseQuickAdapter<OrderInfo, MyOrderAdapter.OrderViewHolder> {

    /**
     * Set once from the constructor and read only in convert, where the handle layout is shown
     * only while this is null.
     */
    private val handleType: Int?

    private var countDownFinishListener: (OrderInfo, Int) -> Unit = {_, _ -> }

    /**
     * Both click listeners look the item up by position and return early when it is null, so a
     * click on a stale position is ignored.
     */
    constructor(
        data: List<OrderInfo>? = null,
        type: Int? = null
    ) : super(R.layout.item_my_order, data) {
        handleType = type
        setOnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            OrderDetailActivity.start(mContext, item.id)
        }
        // Child clicks arrive only for the ids that convert registers with addOnClickListener.
        setOnItemChildClickListener { _, view, position ->
            val item = getItem(position) ?: return@setOnItemChildClickListener
            when(view.id) {
                R.id.totalPdtTxt -> {
                    XPopup.Builder(mContext)
                        .isDestroyOnDismiss(true)
                        .asCustom(OrderProductsDialog(mContext).apply {
                            orderProducts = item.products
                        })
                        .show()
                }
                // The branches must match the status cases in convert, because the label the user
                // sees is chosen there.
                R.id.handleBtn -> {
                    when {
                        OrderStatus.pending_payment == item.status -> { //去支付
                            val orderInfo = PayOrderDto()
                                .setPayType(PayType.PRODUCT)
                                .setNo(item.no)
                                .setExpireTimestamp(item.expireTimestamp)
                                .setPayAmount(item.payAmount)
                            PayOrderActivity.start(mContext, orderInfo)
                        }
                        OrderStatus.wait_delivery == item.status -> {
                            OrderDetailActivity.start(mContext, item.id)
                        }
                        // commentFlag 1 opens the detail page, and any other value opens the
                        // rating page, matching the label chosen in convert.
                        OrderStatus.fininshed == item.status -> { //已完成
                            if (item.commentFlag == 1) {    //已评价
                                OrderDetailActivity.start(mContext, item.id)
                            } else  {
                                RateOrderActivity.start(mContext, item.id)
                            }
                        }
                        // A successful delete only shows a toast and posts RefreshOrderEvent, and
                        // the row stays in this adapter until whoever handles that event reloads
                        // the data.
                        OrderStatus.cancled == item.status -> { //已取消
                            OkGo.get<LzyResponse<Any>>("http://203.0.113.1:8585/app/product/order/delete")
                                .params(mapOf("id" to item.id))
                                .tag(mContext)
                                .execute(object : SimpleHttpCallback<LzyResponse<Any>>(activity = mContext as? BaseActivity) {
                                    override fun onCallSuccess(response: LzyResponse<Any>) {
                                        Toaster.show("删除订单成功")
                                        EventBus.getDefault().post(RefreshOrderEvent())
                                    }
                                })
                        }
                        OrderStatus.refund == item.status -> {
                            OrderDetailActivity.start(mContext, item.id)
                        }
                    }
                }
                // This button is made visible only for refund orders, so the cancel request is
                // sent only from that state.
                R.id.handle2Btn -> {
                    //取消退款
                    OkGo.get<LzyResponse<Any>>("http://203.0.113.1:8585/app/product/order/refund/cancel")
                        .params("id", item.id)
                        .tag(mContext)
                        .execute(object : SimpleHttpCallback<LzyResponse<Any>>(activity = mContext as? BaseActivity) {
                            override fun onCallSuccess(response: LzyResponse<Any>) {
                                EventBus.getDefault().post(RefreshOrderEvent())
                            }
                        })
                }
            }
        }
    }

    /**
     * Replaces any earlier listener. It receives the item and the holder position at the moment
     * the countdown ends.
     */
    fun setCountDownFinishListener(listener: (OrderInfo, Int) -> Unit) {
        this.countDownFinishListener = listener
    }

    /**
     * Every view that some status changes is reset first, because recycled holders keep the state
     * of the row they showed before.
     */
    override fun convert(helper: OrderViewHolder, item: OrderInfo) {

        helper.setText(R.id.orderTimeTxt, String.format("下单时间：%s", Common.parseEmpty(item.createTime)))
            .setText(R.id.payPriceTxt, String.format("￥%s", Common.parseEmpty(item.payAmount)))

        // Zero products hide the whole product area, one product fills the single layout, and two
        // or more show the strip with a count.
        when {
            item.products.isNullOrEmpty() -> {
                helper.setGone(R.id.productView, false)
            }
            item.products.size == 1 -> {
                helper.setGone(R.id.productView, true)
                    .setGone(R.id.singleProductView, true)
                    .setGone(R.id.moreProductView, false)

                val product = item.products[0]
                helper.showImage(R.id.productImageView, product.image)
                    .setText(R.id.nameTxt, Common.parseEmpty(product.name))
                    .setText(R.id.specTxt, Common.parseEmpty(product.subName))
                    .setText(R.id.countTxt, String.format("x%d", product.num))
                    .setGone(R.id.fooderTagIcon, item.businessType == BusinessType.PURCHASE)
            }
            else -> {
                helper.setGone(R.id.productView, true)
                    .setGone(R.id.singleProductView, false)
                    .setGone(R.id.moreProductView, true)
                val recyclerView = helper.getView<RecyclerView>(R.id.productRecyclerView)
                // Lets taps on the inner list reach the row, so the row's item click still opens
                // the order detail.
                RecyclerviewClickTouchListener.setOnParentClickListener(recyclerView, helper.itemView)
                recyclerView.layoutManager =
                    LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                // A new inner adapter is made on every bind. For example, 3 products give three
                // strip cells and the text "共3件".
                recyclerView.adapter = OrderProductAdapter(item.products, item.businessType)
                helper.setText(R.id.totalPdtTxt, String.format("共%d件", item.products.size))
            }
        }
        helper.addOnClickListener(R.id.totalPdtTxt, R.id.handleBtn, R.id.handle2Btn)
        val statusTxt = helper.getView<TextView>(R.id.orderStatusTxt)
        val handleBtn = helper.getView<SuperButton>(R.id.handleBtn)
        val countDownView = helper.getView<CountdownView>(R.id.count_time_text)
        // Clears the end listener left from the previous item, so a recycled holder cannot report
        // an order it no longer shows.
        countDownView.setOnCountdownEndListener(null)
        val countDownLayout = helper.getView<View>(R.id.countDownLayout)
        countDownLayout.visibility = View.GONE
        val handleBtn2 = helper.getView<SuperButton>(R.id.handle2Btn)
        handleBtn2.visibility = View.GONE
        // setGone keeps the view when its flag is true, so a non-null handleType hides all the
        // action buttons.
        helper.setGone(R.id.handleLayout, handleType == null)
        when {
            OrderStatus.pending_payment == item.status -> {
                countDownLayout.visibility = View.VISIBLE
                statusTxt.text = "待支付"
                // Starts the countdown from item.countDown, or shows zeros when it is 0 or less.
                helper.refreshTime()
                countDownView.setOnCountdownEndListener {
                    // adapterPosition is read when the countdown ends, not when it is bound, so it
                    // follows later moves of the row.
                    countDownFinishListener(item, helper.adapterPosition)
                }
                handleBtn.setShapeStrokeWidth(0)
                handleBtn.setShapeSolidColor(Color.parseColor("#49CD6A"))
                handleBtn.setTextColor(ContextCompat.getColorStateList(handleBtn.context, R.color.white))
                handleBtn.text = "去支付"
                handleBtn.setUseShape()
            }
            OrderStatus.wait_delivery == item.status -> {
                statusTxt.text =
                    if (item.subStatus == OrderStatus.deliverying) "配送中" else "待配送"
                handleBtn.setShapeStrokeWidth(0)
                handleBtn.setShapeSolidColor(Color.parseColor("#49CD6A"))
                handleBtn.setTextColor(ContextCompat.getColorStateList(handleBtn.context, R.color.white))
                handleBtn.text = "查看订单"
                handleBtn.setUseShape()
            }
            OrderStatus.fininshed == item.status -> {
                statusTxt.text = "已完成"
                handleBtn.setShapeStrokeWidth(0)
                handleBtn.setShapeSolidColor(Color.parseColor("#49CD6A"))
                handleBtn.setTextColor(ContextCompat.getColorStateList(handleBtn.context, R.color.white))
                handleBtn.text = if (item.commentFlag == 1) "查看订单" else "去评价"
                handleBtn.setUseShape()
            }
            OrderStatus.cancled == item.status -> {
                statusTxt.text = "已取消"
                // This is the only outlined style: the stroke is 1 and the solid color is 0, while
                // every other status uses a filled button with no stroke.
                handleBtn.setShapeStrokeWidth(1)
                handleBtn.setShapeSolidColor(0)
                handleBtn.setShapeStrokeColor(Color.parseColor("#DDDDDD"))
                handleBtn.setTextColor(ContextCompat.getColorStateList(handleBtn.context, R.color.c_999999))
                handleBtn.text = "删除订单"
                handleBtn.setUseShape()
            }
            OrderStatus.refund == item.status -> {
                statusTxt.text = "退款/售后"
                handleBtn.setShapeStrokeWidth(0)
                handleBtn.setShapeSolidColor(Color.parseColor("#49CD6A"))
                handleBtn.setTextColor(ContextCompat.getColorStateList(handleBtn.context, R.color.white))
                handleBtn.text = "查看订单"
                handleBtn.setUseShape()
                // The second button stays hidden in every other status because it is reset above.
                handleBtn2.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Restarts the countdown when a row scrolls back into view, since detaching stopped it.
     */
    override fun onViewAttachedToWindow(holder: OrderViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.refreshTime()
    }

    /**
     * Stops the ticking for rows that are off screen.
     */
    override fun onViewDetachedFromWindow(holder: OrderViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.stopCountDown()
    }

    /**
     * Inner so it can read the adapter's items through getItem. It looks up the item from its own
     * adapterPosition, so that position must be valid when its methods run.
     */
    inner class OrderViewHolder(view: View) : BaseViewHolder(view) {
        private val countDownView = getView<CountdownView>(R.id.count_time_text)

        /**
         * Shows and starts the countdown only for pending-payment orders and hides it for every
         * other status.
         */
        fun refreshTime() {
            val item = getItem(adapterPosition) ?: return
            if (item.status != OrderStatus.pending_payment) {
                countDownView.visibility = View.GONE
                return
            }
            countDownView.visibility = View.VISIBLE
            refreshTime(item.countDown)
        }

        /**
         * A positive leftTime starts the countdown. Zero or less stops it and shows all zeros, so
         * the end listener is not started through start.
         */
        private fun refreshTime(leftTime: Long) {
            if (leftTime > 0) {
                countDownView.start(leftTime)
            } else {
                countDownView.stop()
                countDownView.allShowZero()
            }
        }

        /**
         * Does nothing for orders not in pending payment, since their countdown was never started.
         */
        fun stopCountDown() {
            val item = getItem(adapterPosition) ?: return
            if (item.status != OrderStatus.pending_payment) {
                return
            }
            countDownView.stop()
        }
    }
}
