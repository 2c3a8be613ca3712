/*
 * Lets the user pick a coupon for one order and applies it on the server. The companion's start
 * launches the screen with an order id and an optional current coupon id, and setupArguments reads
 * them back. The refresh delegate loads usable coupons page by page into mAdapter and preselects
 * the current coupon when it appears. The OK button posts the adapter's choice, and the returned
 * OrderInfo goes back as JSON to the caller's callback. mAdapter must be assigned in initView
 * before the delegate is initialised or the button is tapped.
 */
package com.aldania.app.android.activity.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.MyCouponAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.CouponDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.OrderInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.Convert
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.view.onClick

class ChooseCouponsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_choose_coupons
    }

    companion object {
        /**
         * The extras keys "id" and "couponId" must match those read in setupArguments.
         */
        fun start(
            context: Activity,
            orderId: String,
            couponId: String?,
            call: ((info: OrderInfo) -> Unit)? = null
        ) {
            val intent = Intent(context, ChooseCouponsActivity::class.java)
            intent.putExtra("id", orderId)
            intent.putExtra("couponId", couponId)
            ActivityMessenger
                .startActivityForResult(context, intent) { result: Intent? ->
                    kotlin.runCatching { Convert.fromJson(result?.getStringExtra("info"), OrderInfo::class.java) }.getOrNull()?.let {
                        call?.invoke(it)
                    }
                }
        }
    }

    private var orderId: String? = null
    private var chooseCouponId: String? = null
    private val smartRefreshLayout: SmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val okBtn: SuperButton by lazy { findViewById<SuperButton>(R.id.okBtn) }
    /**
     * Built lazily, so it is only created when initView calls init, after mAdapter exists.
     * loadPage reports each page's outcome through actionSuccess or actionError, tagged with the
     * page number it was asked for.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun invokeActivity(block: (activity: BaseActivity) -> Unit) {
                block(this@ChooseCouponsActivity)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (page: Int, data: List<Any?>) -> Unit,
                actionError: (page: Int, error: String) -> Unit
            ) {
                // The request is tagged with the activity, the same tag used by the update request
                // below.
                OkGo.get<LzyResponse<List<CouponDto>>>("http://203.0.113.10:8585/app/coupon/storeCouponUser/orderUsable")
                    .params(
                        mapOf(
                            "orderId" to orderId,
                            "pageNo" to "$page",
                            "pageSize" to "${Constants.PAGE_SIZE}"
                        )
                    )
                    .tag(this@ChooseCouponsActivity)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<CouponDto>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<CouponDto>>) {
                            // Preselect the coupon passed in while the adapter has no choice yet, at its place in the whole list
                            if (!chooseCouponId.isNullOrEmpty() && mAdapter.getChooseCoupon() == null) {
                                response.data.forEachIndexed { index, couponDto ->
                                    if (couponDto.id == chooseCouponId) {
                                        // Position is absolute across pages: with a page size of
                                        // 10, page 2 and index 3 give 13. If the same id appears
                                        // more than once in one page, the last match wins. Once a
                                        // choice exists, later pages skip this search.
                                        mAdapter.setChoosePosition((page - 1) * Constants.PAGE_SIZE + index)
                                    }
                                }
                            }
                            // Runs after the preselection, so the position is already set when the
                            // data is handed on.
                            actionSuccess.invoke(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            // Base error handling runs first, then the delegate is told which page
                            // failed.
                            super.onCallError(error)
                            actionError.invoke(page, error)
                        }
                    })
            }
        }
    }

    override fun setupArguments(args: Bundle?) {
        orderId = args?.getString("id")
        chooseCouponId = args?.getString("couponId")
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("优惠券")
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = MyCouponAdapter()
        recyclerView.adapter = mAdapter
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false)
        // Only the order id is always sent. couponUserId is added only when the chosen coupon has
        // a non-empty id, so with no choice the request goes out without a coupon. Both ids are
        // converted with Common.parseLong.
        okBtn.onClick {
            val coupon = mAdapter.getChooseCoupon()
            OkGo.post<LzyResponse<OrderInfo>>("http://203.0.113.10:8585/app/product/order/updateCoupon")
                .run {
                    val param = hashMapOf(
                        "id" to Common.parseLong(orderId)
                    )
                    if (!coupon?.id.isNullOrEmpty()) {
                        param["couponUserId"] = Common.parseLong(coupon?.id)
                    }
                    paramEx(param)
                }
                .tag(this@ChooseCouponsActivity)
                .execute(object : SimpleHttpCallback<LzyResponse<OrderInfo>>(activity = this@ChooseCouponsActivity) {
                    override fun onCallSuccess(response: LzyResponse<OrderInfo>) {
                        val info = response.data
                        // With no data, a toast shows the server message or a fallback text, and
                        // the screen stays open.
                        if (info == null) {
                            Toaster.show(response.msg ?: "使用优惠券失败")
                        } else {
                            val intent = Intent()
                            // Stored under "info" as JSON, which start's result callback decodes
                            // back into OrderInfo.
                            intent.putExtra("info", Convert.toJson(info))
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                })
        }
    }

    /**
     * Assigned in initView. loadPage callbacks and the OK button read it, so they depend on
     * initView having run.
     */
    lateinit var mAdapter: MyCouponAdapter
}
