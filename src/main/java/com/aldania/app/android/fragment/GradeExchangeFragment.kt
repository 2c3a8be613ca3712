/*
 * Lazily loaded fragment listing paged coupon entries in a RecyclerView inside a
 * SmartRefreshLayout. Paging is delegated to a SimpleOnRefreshLoadMoreListener whose loadPage
 * sends a GET with pageSize, pageNum and type 2, then reports the page back through actionSuccess
 * or actionError. initView must run before fetchPageInfo, since it binds the views and calls init
 * on the delegate; fetchPageInfo then asks the delegate for a refresh. The fragment also listens
 * on EventBus and refreshes the list whenever an ExchangeCouponEvent is posted.
 */
package com.aldania.app.android.fragment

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

class GradeExchangeFragment : BaseLazyLoadFragment() {
    companion object {
        fun newInstance(): GradeExchangeFragment {
            val fragment = GradeExchangeFragment()
            // Instances built through newInstance get setInflateLazy(true); calling the plain
            // constructor skips it.
            fragment.setInflateLazy(true)
            return fragment
        }
    }
    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout

    /**
     * Built on first access, which is the init call in initView, so it is tied to views that are
     * already bound.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(false) {
            override fun loadPage(page: Int, actionSuccess: (Int, List<*>) -> Unit, actionError: (Int, String) -> Unit) {
                // The request is tagged with this fragment, and page is passed back in both
                // outcomes so the delegate can tell which page answered.
                OkGo.get<LzyResponse<List<CouponDto>>>("http://203.0.113.1:8585/app/coupon/storeCoupon/list")
                    .tag(this@GradeExchangeFragment)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .params("type", 2)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<CouponDto>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<CouponDto>>) {
                            actionSuccess(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            // The base class handles the error first, then the delegate learns
                            // which page failed.
                            super.onCallError(error)
                            actionError(page, error)
                        }
                    })
            }

            /**
             * Lets the delegate run its block against this fragment.
             */
            override fun invokeFragment(block: (BaseFragment) -> Unit) {
                block.invoke(this@GradeExchangeFragment)
            }
        }
    }

    private lateinit var mAdapter: MyGradeExchangeAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_refresh_list
    }

    override fun initView(view: View) {
        super.initView(view)
        initViews(view)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mAdapter = MyGradeExchangeAdapter(MyGradeExchangeAdapter.exchange_point)
        recyclerView.adapter = mAdapter
        // init needs both views, so it must follow initViews.
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)
    }

    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
    }

    override fun fetchPageInfo() {
        refreshLayoutDelegate.requestRefresh()
    }

    /**
     * Opts this fragment into the base class's EventBus handling, which onMessageEvent below
     * relies on.
     */
    override fun isHaveEventBus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread; every posted ExchangeCouponEvent makes the delegate request a
     * refresh of the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ExchangeCouponEvent) {
        refreshLayoutDelegate.requestRefresh()
    }
}
