/*
 * Shows a paged two-column staggered product grid whose adapter carries a header with a nested
 * vertical list of often-bought items. Paging goes through SimpleOnRefreshLoadMoreListener, which
 * calls loadPage with a page number and receives the results through the actionSuccess and
 * actionError callbacks. A page-1 request also calls fetchPageInfo, so the header list reloads
 * together with the first page of the grid. floatView is attached to the grid's RecyclerView, and
 * showLoadingView is overridden to do nothing.
 */
package com.aldania.app.android.activity.product

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.littlejerk.rvdivider.builder.XLinearBuilder
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.FrequentPurchaseAdapter
import com.aldania.app.android.adapter.HomeProductAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.dp
import com.aldania.app.android.view.ListFloatView
import com.aldania.app.android.view.bindAdapter

class FrequentPurchaseActivity : BaseActivity() {

    private lateinit var mAdapter: HomeProductAdapter
    private lateinit var frequentPurchaseAdapter: FrequentPurchaseAdapter

    override fun getLayoutId() = R.layout.activity_refresh_list_with_float

    private val smartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    /**
     * Inflated with recyclerView as the parent so it gets matching layout params, but not
     * attached, because the adapter inserts it as a header.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.item_shop_cart_header, recyclerView, false)
    }

    /**
     * Searches inside the header rather than the activity layout, because the header is inflated
     * separately and is not part of the activity's view tree.
     */
    private fun <T : View> findHeaderViewById(@IdRes id: Int) = headerView.findViewById<T>(id)

    private val shopCartRecyclerView by lazy { findHeaderViewById<RecyclerView>(R.id.shopCartRecyclerView) }
    private val floatView by lazy { findViewById<ListFloatView>(R.id.floatView) }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("我常买")

        recyclerView.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)

        mAdapter = HomeProductAdapter(lifecycle)
        recyclerView.bindAdapter(mAdapter)

        mAdapter.addHeaderView(headerView)
        mAdapter.setHeaderAndEmpty(true)

        shopCartRecyclerView.layoutManager = LinearLayoutManager(this)

        frequentPurchaseAdapter = FrequentPurchaseAdapter()

        with(shopCartRecyclerView) {
            // Adds 8dp of space, converted to pixels, above and below the nested list.
            setPadding(0, 8.dp, 0, 8.dp)
            bindAdapter(frequentPurchaseAdapter)
            addItemDecoration(XLinearBuilder(this@FrequentPurchaseActivity)
                .setSpacing(8f)
                .build())
        }

        // refreshLayoutDelegate is lazy and first used here, so the delegate is built only after
        // the grid's layout manager and adapter are set.
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)

        floatView.bindRecyclerView(recyclerView)
    }

    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(true) {

            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block(this@FrequentPurchaseActivity)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>) -> Unit,
                actionError: (Int, String?) -> Unit
            ) {
                // Only a page-1 request reloads the header list, so loading later pages leaves it
                // unchanged. This header request runs alongside the grid request below; neither
                // waits for the other.
                if (page == 1) {
                    fetchPageInfo()
                }

                OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/like")
                    .tag(this@FrequentPurchaseActivity)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {

                        override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                            // Passes the page number back with the data so the delegate's callback
                            // knows which page the result belongs to.
                            actionSuccess(page, response.data)
                        }

                        override fun onCallError(error: String?) {
                            super.onCallError(error)
                            // The error path also reports the page number, after the base callback
                            // has handled the error.
                            actionError(page, error)
                        }
                    })
            }

        }
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/cart/oftenBuy")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {

                // There is no onCallError override here, so a failed header request is handled
                // only by SimpleHttpCallback and the header list keeps its previous items.
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    frequentPurchaseAdapter.setNewData(response.data)
                }
            })
    }

    override fun showLoadingView(wrapperView: View, emptyText: String) {
        // This page shows no loading view
    }
}
