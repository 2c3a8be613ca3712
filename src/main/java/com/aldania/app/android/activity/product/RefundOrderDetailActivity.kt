/*
 * Shows the details of one refund request for an order item and lets the user cancel it. initView
 * sets up the scroll-linked toolbar fade, the customer service button, the cancel request and the
 * timeline adapter, then shows a loading state and calls fetchPageInfo. Its response goes to
 * loadPageInfo, which fills the text fields, the countdown, a one-row timeline chosen by refund
 * status and the optional image strip. orderId and orderSkuId come from the extras written by
 * start and read in setupArguments. scrollAlpha and setTitleBackgroud share isStatusWhiteText to
 * move the toolbar between a transparent look and an opaque look.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.activity.my.CustomerCenterActivity
import com.aldania.app.android.adapter.RefundInfoAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.KeyValueData
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductRefundInfo
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.ComplexSpannableStringUtils
import com.aldania.app.android.util.appendImages
import com.aldania.app.android.util.getDp
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.view.NestedObservableScrollView
import com.aldania.app.android.view.count.CountdownView
import com.aldania.app.android.view.getQuickAdapter
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.show
import kotlin.math.abs
import kotlin.math.roundToInt

class RefundOrderDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_refund_order_detail
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val tvBarTitle by lazy { findViewById<TextView>(R.id.tv_bar_title) }
    private val ivBarRightBtn by lazy { findViewById<ImageView>(R.id.ivBarRightBtn) }
    private val ivBarBack by lazy { findViewById<AppCompatImageView>(R.id.iv_bar_back) }
    private val scrollView by lazy { findViewById<NestedObservableScrollView>(R.id.scollView) }

    private val refundCountdownView by lazy { findViewById<CountdownView>(R.id.refundCountdownView) }
    private val refundTimeTxt by lazy { findViewById<TextView>(R.id.refundTimeTxt) }
    private val refundInfoRecyclerView by lazy { findViewById<RecyclerView>(R.id.refundInfoRecyclerView) }
    private val refundOrderNumTxt by lazy { findViewById<TextView>(R.id.refundOrderNumTxt) }
    private val refundOrderTimeTxt by lazy { findViewById<TextView>(R.id.refundOrderTimeTxt) }
    private val refundPriceTxt by lazy { findViewById<TextView>(R.id.refundPriceTxt) }
    private val refundReasonTxt by lazy { findViewById<TextView>(R.id.refundReasonTxt) }
    private val refundIntroTxt by lazy { findViewById<TextView>(R.id.refundIntroTxt) }
    private val refundTitleText by lazy { findViewById<TextView>(R.id.refundTitleText) }
    private val refundImageLayout by lazy { findViewById<LinearLayout>(R.id.refundImageLayout) }
    private val cancleBtn by lazy { findViewById<SuperButton>(R.id.cancleBtn) }
    private val bottomLayout by lazy { findViewById<View>(R.id.bottomLayout) }

    /**
     * True while the toolbar is in its transparent state with the light back icon; scrollAlpha
     * flips it so the icon and status bar mode change only once each time the scroll crosses
     * offsetHeight.
     */
    private var isStatusWhiteText = true
    /**
     * Scroll distance in pixels over which the toolbar fades from fully transparent to fully
     * opaque.
     */
    private val offsetHeight: Int = getDp(100f)
    /**
     * Base tint for the right button; setTitleBackgroud replaces its alpha so the icon fades
     * together with the toolbar.
     */
    private val imageTint by lazy { ContextCompat.getColor(this, R.color.c_333333) }

    /**
     * Passed only to RefundInfoAdapter; orderSkuId is what both the detail request and the cancel
     * request send.
     */
    private var orderId: String? = null
    private var orderSkuId: String? = null


    override fun initView(savedInstanceState: Bundle?) {
        ivBarBack.setImageResource(R.mipmap.ic_product_back_icon)
        // Uses the view's current scrollY, not the lambda's arguments, so the fade always follows
        // the real position.
        scrollView.addOnScrollChangedListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            scrollAlpha(view.scrollY)
        }
        tvBarTitle.setTextColor(Color.WHITE)
        // The header starts fully transparent with a white title, matching the state
        // isStatusWhiteText = true.
        setTitleBackgroud(0, 0)

        ivBarRightBtn.show(UserManager.isShowCustomerService())
        ivBarRightBtn.setImageResource(R.mipmap.ic_order_detail_customer_icon)
        ivBarRightBtn.onClick {
            CustomerCenterActivity.start(this, "1")
        }

        cancleBtn.onClick {
            // Sends orderSkuId converted through Common.parseLong, and tag(this) ties the request
            // to this activity so OkGo can cancel it by tag. On success it shows a toast and
            // closes the screen.
            OkGo.post<LzyResponse<Any?>>("http://203.0.113.10:8585/app/product/order/refundSku/cancel")
                .paramEx(
                    mapOf(
                        "id" to Common.parseLong(orderSkuId)
                    )
                )
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Any?>>(activity = this@RefundOrderDetailActivity) {

                    override fun onCallSuccess(response: LzyResponse<Any?>) {
                        Toaster.show("取消成功")
                        finish()
                    }
                })
        }

        refundInfoRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty and is filled in loadPageInfo through getQuickAdapter, which
        // looks it up by the type RefundInfoAdapter.
        refundInfoRecyclerView.adapter = RefundInfoAdapter(orderId)

        // The loading view covers scrollView until loadPageInfo hides it or an error view replaces
        // it.
        showLoadingView(scrollView)
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<ProductRefundInfo>>("http://203.0.113.10:8585/app/product/order/refundSku/detail")
            .params("orderSkuId", orderSkuId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<ProductRefundInfo>>(false) {

                override fun onCallSuccess(response: LzyResponse<ProductRefundInfo>) {
                    loadPageInfo(response.data)
                }

                // Keeps the base error handling, then swaps the loading view for an error view
                // showing the message.
                override fun onCallError(error: String) {
                    super.onCallError(error)
                    showErrorView(error)
                }

            })
    }

    /**
     * Chooses the error or content view first, then fills the page only when info is not null.
     */
    private fun loadPageInfo(info: ProductRefundInfo?) {
        if (info == null) {
            showErrorView("获取失败")
        } else {
            hideLoadingView()
        }

        info ?: return

        // The bottom bar holding the cancel button appears only once data has loaded.
        bottomLayout.visibility = View.VISIBLE

        refundOrderNumTxt.text = Common.parseEmpty(info.orderNo)
        refundOrderTimeTxt.text = Common.parseEmpty(info.createTime)
        refundPriceTxt.text = String.format("￥%s", Common.parseEmpty(info.refundAmount))
        refundReasonTxt.text = Common.parseEmpty(info.refundReason)
        refundIntroTxt.text = Common.parseEmpty(info.refundRemark)

        // Passes the milliseconds left until the refund expires; for example, an expire time ten
        // minutes from now gives 600000.
        refundCountdownView.start(Common.parseTimestamp(info.refundExpireTime) - System.currentTimeMillis())

        // The timeline always gets exactly one row. pending_audit, approved and refund_fail take
        // the first branch, and every other status, including unknown ones, takes the else branch.
        refundInfoRecyclerView.getQuickAdapter<RefundInfoAdapter>()?.setNewData(when (info.status) {
            // review states: 51 pending, 52 approved, 55 rejected
            Constants.RefundStatus.pending_audit, Constants.RefundStatus.approved, Constants.RefundStatus.refund_fail -> {
                listOf(KeyValueData().apply {
                    // Only refund_fail gets its own label, isNormal = false and an audit remark in
                    // value2, which falls back to a default text when the remark is empty.
                    key = if (info.status == Constants.RefundStatus.refund_fail) "审核未通过" else "待处理"
                    time = Common.parseEmpty(info.optTime)
                    isNormal = info.status != Constants.RefundStatus.refund_fail
                    value2 = if (info.status == Constants.RefundStatus.refund_fail) Common.parseEmpty(info.refundAuditRemark, "暂无") else null
                    value = when (info.status) {
                        Constants.RefundStatus.pending_audit -> "审核中"
                        Constants.RefundStatus.approved -> "审核通过"
                        Constants.RefundStatus.refund_fail -> "查看详情"
                        else -> ""
                    }
                })
            }
            else -> {
                listOf(KeyValueData().apply {
                    // Only refunding gets the in-progress label; any other status reaching this
                    // branch is labelled as completed.
                    key = if (info.status == Constants.RefundStatus.refunding) "退货中" else "已完成"
                    time = Common.parseEmpty(info.optTime)
                    isNormal = true
                    value = when (info.status) {
                        Constants.RefundStatus.refunding -> "骑手正在前往"
                        else -> ComplexSpannableStringUtils
                            .getBuilder("成功退款")
                            .append(Common.parseEmpty(info.refundAmount, "0"))
                            .setForegroundColor(ContextCompat.getColor(this@RefundOrderDetailActivity, R.color.c_fd3f3f))
                            .setBold()
                            .append("元，已原路返回至您的支付账号")
                            .create()
                    }
                })
            }
        })

        // The image title and strip show only when there are picture URLs, and both are hidden
        // otherwise.
        if (!info.refundPicUrls.isNullOrEmpty()) {
            refundTitleText.visibility = View.VISIBLE
            refundImageLayout.visibility = View.VISIBLE
            // Copies the URLs into a new ArrayList before handing them to appendImages.
            refundImageLayout.appendImages(ArrayList<String>().apply{addAll(info.refundPicUrls)}, "")
        }else{
            refundTitleText.visibility = View.GONE
            refundImageLayout.visibility = View.GONE
        }
    }

    /**
     * Inside the fade range, alpha grows in proportion to the scroll. For example, with
     * offsetHeight 300 px, scrollY 150 gives percent 0.5 and alpha 128.
     */
    private fun scrollAlpha(scrollY: Int) {
        if (scrollY <= offsetHeight) {
            val percent: Float = abs(scrollY).toFloat() / offsetHeight
            val alpha: Int = (percent * 255).roundToInt()
            setTitleBackgroud(0, alpha)
            if (!isStatusWhiteText) {
                ivBarBack.setImageResource(R.mipmap.ic_product_back_icon)
                UIStatusBarHelper.setStatusBarDarkMode(this)
                isStatusWhiteText = true
            }
        } else {
            // Past the range, the toolbar turns opaque with the dark back icon, and the flag makes
            // this switch happen only once.
            if (isStatusWhiteText) {
                ivBarBack.setImageResource(R.mipmap.icon_back)
                setTitleBackgroud(1, 0)
                UIStatusBarHelper.setStatusBarLightMode(this)
                isStatusWhiteText = false
            }
        }
    }

    /**
     * Type 0 applies the given alpha to the toolbar and the right icon; any other type ignores
     * alpha and makes both fully opaque.
     */
    private fun setTitleBackgroud(type: Int, alpha: Int) {
        if (type == 0) {
            // mutate() keeps the alpha change on this toolbar's drawable so other users of the
            // same drawable are not changed.
            toolbar.background.mutate().alpha = alpha
            ivBarRightBtn.setColorFilter(ColorUtils.setAlphaComponent(imageTint, alpha))
        } else {
            toolbar.background.mutate().alpha = 255
            ivBarRightBtn.setColorFilter(ColorUtils.setAlphaComponent(imageTint, 255))
        }
    }

    /**
     * The keys must match the extras written by start.
     */
    override fun setupArguments(args: Bundle?) {
        orderId = args?.getString("id")
        orderSkuId = args?.getString("orderSkuId")
    }

    companion object {
        /**
         * Both ids may be null; they are stored as string extras under "id" and "orderSkuId".
         */
        fun start(context: Context, orderId: String?, orderSkuId: String?) {
            val intent = Intent(context, RefundOrderDetailActivity::class.java)
            intent.putExtra("id", orderId)
            intent.putExtra("orderSkuId", orderSkuId)
            context.startActivity(intent)
        }
    }
}
