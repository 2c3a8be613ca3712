/*
 * Shows one tab of the user's orders as a paged pull-to-refresh list, filtered by order status and
 * by an optional search text that comes from the host activity. newInstance stores the tab index,
 * setupArguments reads it into position, and loadPage builds a GET request from the page number,
 * that status and searchText. initView binds the views, sets up the adapter, subscribes to the
 * activity's search stream and only then attaches the refresh delegate. Search changes,
 * RefreshOrderEvent posts, a finished order countdown and every resume after the first all go
 * through fetchPageInfo, which refreshes without a loading indicator.
 */
package com.aldania.app.android.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.MyOrderAdapter
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.OnSearchListListener
import com.aldania.app.android.entity.OrderInfo
import com.aldania.app.android.entity.RefreshOrderEvent
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.view.layout.getDp
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyOrderFragment : BaseLazyLoadFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: MyOrderAdapter
    /**
     * Null or empty means no search filter is sent.
     */
    private var searchText: String? = null

    companion object {
        fun newInstance(position: Int): MyOrderFragment {
            return MyOrderFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", position)
                }
                setInflateLazy(true)
            }
        }
    }

    /**
     * Tab index: 0 is all orders, 1 to 4 map to fixed statuses, and anything else maps to refund.
     */
    var position = 0

    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(false) {

            override fun invokeFragment(block: BaseFragment.() -> Unit) {
                block(this@MyOrderFragment)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>) -> Unit,
                actionError: (Int, String) -> Unit
            ) {
                // Paging parameters are always sent. Status and search are added only when they
                // apply.
                val httpRequest = OkGo.get<LzyResponse<List<OrderInfo>>>("http://203.0.113.10:8585/app/product/order/list")
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                // Position 0 lists all orders, other tabs filter by status
                if (position != 0) {
                    // For example, position 3 adds status=fininshed and position 7 adds
                    // status=refund.
                    val status = when (position) {
                        1 -> Constants.OrderStatus.pending_payment
                        2 -> Constants.OrderStatus.wait_delivery
                        3 -> Constants.OrderStatus.fininshed
                        4 -> Constants.OrderStatus.cancled
                        else -> Constants.OrderStatus.refund
                    }
                    httpRequest.params("status", status)
                }
                // Read on every load, so the latest value from the search stream applies to later
                // pages as well as to the refresh.
                if (!searchText.isNullOrEmpty()) {
                    httpRequest.params("searchValue", searchText)
                }
                // The tag groups this request under the fragment, so OkGo can cancel it by that
                // tag.
                httpRequest.tag(this@MyOrderFragment)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<OrderInfo>>>(showLoading = false) {
                        override fun onCallSuccess(response: LzyResponse<List<OrderInfo>>) {
                            actionSuccess(
                                page,
                                response.data
                            )
                        }

                        override fun onCallError(error: String) {
                            // The base error handling runs first, then the delegate is told which
                            // page failed.
                            super.onCallError(error)
                            actionError(page, error)
                        }
                    })
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_refresh_list
    }

    override fun isHaveEventBus(): Boolean {
        return true
    }

    override fun initView(view: View) {
        super.initView(view)
        initViews(view)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.apply {
            // Keeps left and right padding and sets 8dp top and bottom. With clipToPadding off,
            // items scroll through that padding instead of being cut at it.
            setPadding(paddingLeft, 8.getDp(), paddingRight, 8.getDp())
            clipToPadding = false
        }
        mAdapter = MyOrderAdapter()
        // When a countdown in the list ends, an event is posted to every subscribed order
        // fragment, this one included, so each tab reloads.
        mAdapter.setCountDownFinishListener { _, _ -> refreshAllOrder() }
        mAdapter.bindToRecyclerView(recyclerView)


        // If the host activity does not implement OnSearchListListener, liveData is null and the
        // list runs with no search.
        val liveData = (activity as? OnSearchListListener)?.getSearchLiveData()
        // Takes the current value first, because the subscription below only reacts to later
        // values.
        searchText = liveData?.value
        liveData?.observable?.subscribe(object : Observer<String> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                // The disposable goes to the base class so the subscription can be disposed along
                // with the fragment.
                addDisposable(d)
            }

            override fun onNext(t: String) {
                // Each new search value replaces the filter and restarts loading through
                // fetchPageInfo.
                searchText = t
                fetchPageInfo()
            }

            override fun onError(e: Throwable) {
            }
        })

        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)
    }

    private fun refreshAllOrder() {
        EventBus.getDefault().post(RefreshOrderEvent())
    }

    override fun showLoadingView(wrapperView: View, emptyText: String, emptyImageResId: Int) {
        super.showLoadingView(
            wrapperView,
            "暂无订单",
            R.mipmap.ic_order_detail_empty_icon
        )
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshOrderEvent) {
        fetchPageInfo()
    }


    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
    }

    override fun fetchPageInfo() {
        // Refreshes without a loading indicator.
        refreshLayoutDelegate.requestRefresh(isShowLoading = false)
    }

    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        // Skips the first resume, so only returns to an already shown fragment trigger a reload.
        if (!firstResume) {
            fetchPageInfo()
        }
    }

    override fun setupArguments(args: Bundle?) {
        // A missing key or null arguments both give tab 0, the unfiltered list.
        position = args?.getInt("type", 0) ?: 0
    }

}
