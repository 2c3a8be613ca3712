/*
 * Shows a paged list of products related to one product id, loaded from a remote endpoint. The
 * companion start method puts the id and name into the extras "id" and "info". setupArguments
 * reads them back, and initView uses the name as the title and wires the list, adapter and float
 * view. Paging runs through a lazily built refresh/load-more listener whose loadPage sends one GET
 * per page and reports data or errors back with that page number. loadPage reads productId, so it
 * relies on setupArguments having run first.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.SearchProductAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.view.ListFloatView

import com.lzy.okgo.OkGo

class SameCategoryProductActivity : BaseActivity() {

    companion object {
        fun start(context: Context, productId: String, name: String?) {
            val intent = Intent(context, SameCategoryProductActivity::class.java)
            intent.putExtra("id", productId)
            intent.putExtra("info", name)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_same_category_product

    private val smartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }

    private val floatView by lazy { findViewById<ListFloatView>(R.id.floatView) }

    private lateinit var mAdapter: SearchProductAdapter

    private lateinit var productId: String

    private var productName: String? = null

    override fun setupArguments(args: Bundle?) {
        // A missing bundle or id becomes an empty string, so the lateinit productId is always
        // assigned once this runs.
        productId = args?.getString("id") ?: ""
        productName = args?.getString("info")
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle(Common.parseEmpty(productName))

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = SearchProductAdapter()
        recyclerView.adapter = mAdapter
        floatView.bindRecyclerView(recyclerView)

        // Accessing refreshLayoutDelegate here builds the listener on first use and binds it to
        // the refresh layout and list.
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false)
    }

    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block(this@SameCategoryProductActivity)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<Any>) -> Unit,
                actionError: (Int, String) -> Unit
            ) {
                // Each page request sends productId, the shared page size and the requested page
                // number. Tagging it with the activity lets OkGo cancel all of this screen's
                // requests by that tag.
                OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/similar")
                    .params("productId", productId)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .tag(this@SameCategoryProductActivity)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                            // The same page number goes back with the data, so the listener can
                            // place the results for the page that was requested.
                            actionSuccess(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            // The base error handling runs before the paging listener is told
                            // about the failure for this page.
                            super.onCallError(error)
                            actionError(page, error)
                        }
                    })

            }
        }
    }
}
