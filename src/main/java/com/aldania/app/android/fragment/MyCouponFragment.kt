/*
 * Shows one tab of the user's coupons as a pull-to-refresh list, picking the coupon status to
 * query from the tab index held in the fragment arguments. newInstance stores the index,
 * setupArguments reads it into mPosition, and loadPage turns it into the queryFlag of a GET
 * request whose result is handed to the refresh delegate. initView binds the views and adapter
 * before attaching the delegate to them, and both fetchPageInfo and coupon exchange events start a
 * refresh through that same delegate.
 */
package com.aldania.app.android.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.MyGradeExchangeAdapter
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.CouponDto
import com.aldania.app.android.entity.ExchangeCouponEvent
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyCouponFragment : BaseLazyLoadFragment() {
    companion object {
        /**
         * The position is stored under "type" so setupArguments can read it back into mPosition
         * once the fragment is recreated from its arguments.
         */
        fun newInstance(position: Int): MyCouponFragment {
            return MyCouponFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", position)
                }
                setInflateLazy(true)
            }
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout

    private lateinit var mAdapter: MyGradeExchangeAdapter

    /**
     * Tab index: 0 and 1 pick unused and used coupons, and any other value, negative ones
     * included, picks expired.
     */
    var mPosition = 0

    /**
     * Built on first access, so it exists before initView calls init on it.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(false) {

            override fun invokeFragment(block: BaseFragment.() -> Unit) {
                block(this@MyCouponFragment)
            }

            /**
             * The request sends only queryFlag and no page value, and the page number it was given
             * is passed back unchanged to both callbacks.
             */
            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>) -> Unit,
                actionError: (Int, String) -> Unit
            ) {
                // Tab position selects which coupon status to query
                val queryFlag = when (mPosition) {
                    0 -> Constants.CouponStatus.not_use
                    1 -> Constants.CouponStatus.used
                    else -> Constants.CouponStatus.expired
                }
                // Tagging with the fragment groups this request under the fragment, so OkGo can
                // cancel it by that tag.
                OkGo.get<LzyResponse<List<CouponDto>>>("http://203.0.113.10:8585/app/coupon/storeCouponUser/myList")
                        .params("queryFlag", queryFlag)
                        .tag(this@MyCouponFragment)
                        .execute(object : SimpleHttpCallback<LzyResponse<List<CouponDto>>>(showLoading = false) {

                            // response.data becomes the row list for the requested page.
                            override fun onCallSuccess(response: LzyResponse<List<CouponDto>>) {
                                actionSuccess.invoke(
                                        page,
                                        response.data
                                )
                            }

                            override fun onCallError(error: String) {
                                // The base handling runs first, and then the delegate is told that
                                // this page failed.
                                super.onCallError(error)
                                actionError.invoke(page, error)
                            }
                        })
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ExchangeCouponEvent) {
        // Only the unused-coupons tab refreshes after an exchange, because that is the only list a
        // new coupon joins.
        if (mPosition == 0) {
            refreshLayoutDelegate.requestRefresh()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_refresh_list
    }

    /**
     * Returning true opts this fragment into the base class's event bus handling, which
     * onMessageEvent depends on.
     */
    override fun isHaveEventBus(): Boolean {
        return true
    }

    override fun initView(view: View) {
        super.initView(view)
        // The views are lateinit, so they must be bound here before any of the lines below touch
        // them, or they throw.
        initViews(view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mAdapter = MyGradeExchangeAdapter(exchangeType = MyGradeExchangeAdapter.my_coupon)
        recyclerView.adapter = mAdapter

        // Runs last, once the layout manager and adapter are set on the list the delegate will
        // drive.
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)
    }

    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
    }

    override fun fetchPageInfo() {
        refreshLayoutDelegate.requestRefresh()
    }

    override fun showLoadingView(wrapperView: View, emptyText: String, emptyImageResId: Int) {
        // Replaces the empty text and image passed by the caller with fixed coupon-specific ones.
        super.showLoadingView(wrapperView, "暂无优惠券", R.mipmap.ic_my_coupon_empty)
    }

    override fun setupArguments(args: Bundle?) {
        // getInt returns 0 when the key is missing, and the elvis operator covers null arguments,
        // so mPosition falls back to tab 0.
        mPosition = args?.getInt("type") ?: 0
    }
}
