/*
 * Drives paged loading for a BaseQuickAdapter list, with a subclass supplying the data through
 * loadPage and reporting back through the shared success and error callbacks. init stores the
 * adapter and wrapper view, registers this object as the load-more listener, and can start the
 * first refresh. requestRefresh resets to the start page, while onLoadMoreRequested asks for the
 * page after the last successful one. A start-page result replaces the list or shows the empty
 * layout, and later pages are appended. The status layout is built lazily around the wrapper view,
 * so init must run before any status layout can appear.
 */
package com.aldania.app.android.util

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.view.status.OnStatusChildClickListener
import com.aldania.app.android.view.status.StatusLayoutManager

abstract class SimpleOnRefreshLoadMoreListener2<T> : BaseQuickAdapter.RequestLoadMoreListener {

    private var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null

    /**
     * Only actionSuccess moves this forward, so after a failed load-more the next attempt asks for
     * the same page again.
     */
    private var pageIndex = Constants.START_PAGE_NO

    private var statusLayoutManager: StatusLayoutManager? = null
    private var wrapperView: View? = null

    private val actionSuccess: (Int, List<T>?) -> Unit = { index, data ->

        if (index == Constants.START_PAGE_NO) {
            // A first page that is null or empty shows the empty layout instead of clearing the
            // adapter.
            if (data.isNullOrEmpty()) {
                showEmptyView()
            } else {
                adapter?.apply {
                    setNewData(data)
                }
                hideLoadingView()
            }
        } else {
            if (!data.isNullOrEmpty()) {
                adapter?.addData(data)
            }
        }
        if (!data.isNullOrEmpty() && data.size >= Constants.PAGE_SIZE) {
            // A full page keeps load-more enabled and a short page ends it; with a page size of
            // 20, a page of 12 items calls loadMoreEnd.
            adapter?.loadMoreComplete()
        } else {
            adapter?.loadMoreEnd()
        }
        pageIndex = index
    }
    /**
     * Only a failing first page replaces the view with the error layout, so a failed later page
     * leaves the loaded items visible.
     */
    private val actionError: (Int, String) -> Unit = { index: Int, errorText: String ->
        adapter?.loadMoreFail()
        if (index == Constants.START_PAGE_NO) {
            showErrorView(errorText)
        }
    }

    private fun initStatusLayout() {
        if (this.wrapperView == null) return
        val view = this.wrapperView!!
        // The manager is built once around wrapperView, and taps on its empty, error or custom
        // views all start a refresh that shows the loading layout.
        if (statusLayoutManager == null) {
            statusLayoutManager = StatusLayoutManager.Builder(view)
                .setDefaultEmptyClickViewVisible(false)
                .setDefaultErrorClickViewVisible(false)
                .setOnStatusChildClickListener(object : OnStatusChildClickListener {
                    override fun onEmptyChildClick(view: View) {
                        requestRefresh(true)
                    }

                    override fun onErrorChildClick(view: View) {
                        requestRefresh(true)
                    }

                    override fun onCustomerChildClick(view: View) {
                        requestRefresh(true)
                    }
                })
                .build()
        }

    }

    private fun showLoadingView() {
        initStatusLayout()
        statusLayoutManager?.showLoadingLayout()

    }

    private fun showEmptyView() {
        initStatusLayout()
        statusLayoutManager?.showEmptyLayout()
    }

    private fun showErrorView(errorText: String = "网络错误") {
        initStatusLayout()
        statusLayoutManager?.showErrorLayout(errorText)
    }

    private fun hideLoadingView() {
        initStatusLayout()
        statusLayoutManager?.showSuccessLayout()
    }

    fun init(
        adapter: BaseQuickAdapter<T, BaseViewHolder>? = null,
        wrapperView: View,
        autoRefresh: Boolean = true
    ) {
        this.adapter = adapter
        this.wrapperView = wrapperView
        // With a null adapter, no load-more is wired and the results only switch the status
        // layout.
        adapter?.setOnLoadMoreListener(this)
        if (autoRefresh) {
            requestRefresh()
        }
    }

    /**
     * 刷新数据
     * @param isShowLoading 是否显示加载中的弹窗
     */
    fun requestRefresh(isShowLoading: Boolean = true) {
        if (isShowLoading) {
            showLoadingView()
        }
        // Resetting the index first makes actionSuccess take its start-page branch and replace the
        // list rather than append to it.
        pageIndex = Constants.START_PAGE_NO
        loadPage(pageIndex, actionSuccess, actionError)
    }

    /**
     * 加载更多
     */
    override fun onLoadMoreRequested() {
        // This requests pageIndex + 1, and pageIndex changes only when the subclass reports
        // success for that index.
        loadPage(pageIndex + 1, actionSuccess, actionError)
    }

    /**
     * 获取数据
     */
    abstract fun loadPage(
        page: Int,
        actionSuccess: (page: Int, data: List<T>?) -> Unit,
        actionError: (page: Int, errorText: String) -> Unit
    )
}
