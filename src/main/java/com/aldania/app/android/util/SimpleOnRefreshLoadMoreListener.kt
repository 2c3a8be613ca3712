/*
 * Drives paged list loading for a SmartRefreshLayout and a RecyclerView, while PageLoader's
 * loadPage does the fetching. init stores the views, registers this object as the layout's refresh
 * and load-more listener, and can start a first refresh. Refresh resets pageIndex to the start
 * page, and load-more asks for pageIndex + 1. Results come back through actionSuccess or
 * actionError. These fill or extend the adapter, close the layout's refresh or load-more state,
 * and send empty, loading or error views to the host through invokeActivity or invokeFragment,
 * chosen by forActivity.
 */
package com.aldania.app.android.util

import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.view.quickAdapter

abstract class SimpleOnRefreshLoadMoreListener(private val forActivity: Boolean = true) : PageLoader(), OnRefreshLoadMoreListener {
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Holds the last page that loaded successfully, since only actionSuccess sets it from a
     * returned page.
     */
    private var pageIndex = Constants.START_PAGE_NO
    private var useRecyclerViewContainer = true
    /**
     * When set, the adapter's own load-more state is completed, ended or failed alongside the
     * layout's.
     */
    private var enableAdapterLoadMore = false
    /**
     * On success, pageIndex becomes the page number that was passed back. Page 1 replaces
     * the list and any other page appends to it.
     */
    private val actionSuccess: (Int, List<Any>?) -> Unit = { page, list ->
        if (page == Constants.START_PAGE_NO) {
            smartRefreshLayout?.finishRefresh()
            if (list.isNullOrEmpty()) {
                // An empty first page still goes through setNewData, so rows from an earlier load
                // are replaced before the empty view shows.
                recyclerView?.apply { quickAdapter?.setNewData(list) }
                if (forActivity)
                    invokeActivity { it.showEmptyView() }
                else
                    invokeFragment { it.showEmptyView() }
            } else {
                recyclerView?.apply { quickAdapter?.setNewData(list) }
                if (forActivity)
                    invokeActivity { it.hideLoadingView() }
                else
                    invokeFragment { it.hideLoadingView() }
            }
        } else {
            if (!list.isNullOrEmpty()) {
                recyclerView?.apply { quickAdapter?.addData(list) }
            }
            // Load-more is closed even when the page brought no rows.
            smartRefreshLayout?.finishLoadMore()
            if (enableAdapterLoadMore) {
                recyclerView?.apply { quickAdapter?.loadMoreComplete() }
            }
        }

        smartRefreshLayout?.apply {
            // A ClassicsFooter is attached only when the layout has none, and later successes
            // reuse it.
            if (this.refreshFooter == null)
                setRefreshFooter(ClassicsFooter(this.context))
        }
        // A page with fewer than 10 items is treated as the last one
        smartRefreshLayout?.setNoMoreData(
            if (list.isNullOrEmpty() || list.size < Constants.PAGE_SIZE) {
                true
            } else {
                false
            }
        )

        if (enableAdapterLoadMore) {
            // For example, a full page of PAGE_SIZE items keeps adapter load-more open, while one
            // item fewer ends it.
            if (list.isNullOrEmpty() || list.size < Constants.PAGE_SIZE) {
                recyclerView?.apply { quickAdapter?.loadMoreEnd() }
            }
        }
        pageIndex = page
    }
    private val actionError: (Int, String) -> Unit = { page, msg ->
        if (page == Constants.START_PAGE_NO) {
            smartRefreshLayout?.finishRefresh()
            // A failed first page also turns off load-more until a later refresh succeeds with a
            // full page.
            smartRefreshLayout?.setNoMoreData(true)
            if (forActivity)
                invokeActivity { it.showErrorView(msg) }
            else
                invokeFragment { it.showErrorView(msg) }
        } else {
            // A failed later page leaves load-more open, so the next load-more asks for it again.
            smartRefreshLayout?.finishLoadMore(false)
            if (enableAdapterLoadMore) {
                recyclerView?.apply { quickAdapter?.loadMoreFail() }
            }
        }
    }

    fun enableAdapterLoadMore() {
        enableAdapterLoadMore = true
    }

    /**
     * Both are no-ops here, so a subclass must override the one that matches forActivity, or init
     * binds no views and the host is never updated.
     */
    open fun invokeActivity(block: (BaseActivity) -> Unit) {}
    open fun invokeFragment(block: (BaseFragment) -> Unit) {}

    /**
     * The loading view covers either the RecyclerView or the whole refresh layout, depending on
     * the useRecyclerViewContainer flag given to init.
     */
    private fun showLoadingView() {
        if (forActivity)
            invokeActivity { activity ->
                if (useRecyclerViewContainer)
                    recyclerView?.apply { activity.showLoadingView(this) }
                else
                    smartRefreshLayout?.apply { activity.showLoadingView(this) }
            }
        else
            invokeFragment { fragment ->
                if (useRecyclerViewContainer)
                    recyclerView?.apply { fragment.showLoadingView(this) }
                else
                    smartRefreshLayout?.apply { fragment.showLoadingView(this) }
            }
    }

    fun init(
        sRefreshLayout: SmartRefreshLayout? = null,
        rView: RecyclerView? = null,
        useRecyclerViewContainer: Boolean = true,
        autoRefresh: Boolean = true
    ) {
        this.useRecyclerViewContainer = useRecyclerViewContainer
        if (forActivity)
            invokeActivity { act ->
                smartRefreshLayout = sRefreshLayout ?: act.findViewById(R.id.smartRefreshLayout)
                recyclerView = rView ?: act.findViewById(R.id.recyclerView)
                smartRefreshLayout?.setOnRefreshLoadMoreListener(this)
            }
        else
            invokeFragment {
                smartRefreshLayout = sRefreshLayout
                recyclerView = rView
                smartRefreshLayout?.setOnRefreshLoadMoreListener(this)
            }

        if (autoRefresh) {
            // This runs after the views are wired, so the callbacks can find them.
            requestRefresh()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = Constants.START_PAGE_NO
        // Unlike requestRefresh, this shows no loading view.
        loadPage(pageIndex, actionSuccess, actionError)
    }

    fun requestRefresh(isShowLoading: Boolean = true) {
        if (isShowLoading) {
            showLoadingView()
        }
        pageIndex = Constants.START_PAGE_NO
        loadPage(pageIndex, actionSuccess, actionError)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, after page 3 succeeded this asks for 4, and if 4 fails pageIndex stays 3,
        // so the next load-more asks for 4 again.
        loadPage(pageIndex + 1, actionSuccess, actionError)
    }
}
