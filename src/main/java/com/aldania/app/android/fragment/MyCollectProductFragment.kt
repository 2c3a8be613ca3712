/*
 * Shows the user's collected ProductInfo entries in a paged pull-to-refresh list and mirrors the
 * menu list beside it. initView binds the views and the adapter, then passes the refresh layout
 * and list to a lazily created listener. The listener calls loadPage for each page it wants and
 * gets the result or error back through the supplied callbacks. Initial loading through
 * fetchPageInfo and every non-menu collect event both call requestRefresh, so collecting or
 * removing a product reloads the list.
 */
package com.aldania.app.android.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.MyCollectProductAdapter
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.CollectEvent
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyCollectProductFragment : BaseLazyLoadFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: MyCollectProductAdapter

    override fun getLayoutId(): Int = R.layout.fragment_refresh_list

    override fun isHaveEventBus(): Boolean = true

    companion object {
        /**
         * The factory applies setInflateLazy(true) before handing the instance out, so callers
         * should create the fragment here and not through the bare constructor.
         */
        fun newInstance(): MyCollectProductFragment {
            val productFragment = MyCollectProductFragment()
            productFragment.setInflateLazy(true)
            return productFragment
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // The lateinit views are read right after this call, so it has to come before the layout
        // manager and adapter are set.
        initViews(view)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mAdapter = MyCollectProductAdapter()
        recyclerView.adapter = mAdapter
        // The first access to refreshLayoutDelegate builds the listener. init receives views that
        // already exist because initViews ran above.
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)
    }

    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
    }

    /**
     * Lazy creation means the anonymous listener is built once and shared by refresh, load-more
     * and event-driven reloads.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(false) {

            override fun invokeFragment(
                block: (BaseFragment) -> Unit
            ) {
                block.invoke(this@MyCollectProductFragment)
            }

            /**
             * page goes to the server as pageNum, with Constants.PAGE_SIZE as the page size. The
             * same page value is passed to whichever callback fires, so the listener can match the
             * outcome to its request.
             */
            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>) -> Unit,
                actionError: (Int, String) -> Unit
            ) {
                OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/collect/list")
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .tag(this@MyCollectProductFragment)
                    .execute(object :
                        SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(showLoading = false) {
                        override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                            actionSuccess.invoke(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            // The base error handling runs first, and only then does the listener
                            // learn that this page failed.
                            super.onCallError(error)
                            actionError.invoke(page, error)
                        }
                    })
            }
        }
    }

    override fun fetchPageInfo() {
        refreshLayoutDelegate.requestRefresh()
    }

    /**
     * Events arrive on the main thread, so requestRefresh can work on the refresh layout directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CollectEvent) {
        // Every event that is not a menu event reloads this list. MyCollectMenuFragment takes the
        // menu events, so the two fragments split collect events between them.
        if (!event.isMenu()) {
            refreshLayoutDelegate.requestRefresh()
        }
    }

}
