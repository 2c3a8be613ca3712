/*
 * Lists a product's comments in a pull-to-refresh list that pages through a remote endpoint.
 * start() passes the product id as the "id" extra, setupArguments() stores it in productId, and
 * initView() sets up the list and hands the refresh layout to refreshLayoutDelegate. For each page
 * the delegate requests, loadPage() sends a GET with that page number and reports the result back
 * through actionSuccess or actionError.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.littlejerk.rvdivider.builder.XLinearBuilder
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.ProductCommentAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductCommentDto
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.dp

class ProductCommentsActivity : BaseActivity() {

    /**
     * Read by loadPage() on every request; a missing "id" extra leaves it null, and that null goes
     * into the params map as is.
     */
    var productId: String? = null
    private val smartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private lateinit var mAdapter: ProductCommentAdapter

    companion object {
        fun start(context: Context, id: String?) {
            val intent = Intent(context, ProductCommentsActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_refresh_list

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("评价")
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = ProductCommentAdapter()
        recyclerView.adapter = mAdapter

        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false)

        recyclerView.setPadding(12.dp, 8.dp, 12.dp, 8.dp)
        recyclerView.clipToPadding = false
        recyclerView.addItemDecoration(
                XLinearBuilder(this).setSpacing(8F).build()
        )

        mAdapter.setOnItemClickListener { _, _, position ->
            val comment = mAdapter.getItem(position) ?: return@setOnItemClickListener
        }
    }

    /**
     * Created lazily on its first use in initView(). Its loadPage() receives the page to fetch
     * along with callbacks for success and failure.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>?) -> Unit,
                actionError: (Int, String?) -> Unit
            ) {
                // Sends productId, the requested page number and a fixed page size of 10 as
                // params; the tag ties the request to this activity.
                OkGo.get<LzyResponse<List<ProductCommentDto>>>("http://203.0.113.10:8585/app/product/comment")
                        .params(
                                mapOf(
                                        "productId" to productId,
                                        "pageNo" to page.toString(),
                                        "pageSize" to "10"
                                )
                        )
                        .tag(this@ProductCommentsActivity)
                        .execute(object : SimpleHttpCallback<LzyResponse<List<ProductCommentDto>>>(false) {
                            override fun onCallSuccess(response: LzyResponse<List<ProductCommentDto>>) {
                                // The page number goes back with the data so the delegate can
                                // match the result to the page it asked for.
                                actionSuccess(page, response.data)
                            }

                            override fun onCallError(error: String?) {
                                // super.onCallError() runs first, then actionError reports the
                                // failure for this page to the delegate.
                                super.onCallError(error)
                                actionError(page, error)
                            }
                        })
            }

            override fun invokeActivity(block: (BaseActivity) -> Unit) = block(this@ProductCommentsActivity)
        }
    }

    override fun setupArguments(args: Bundle?) {
        productId = args?.getString("id")
    }

}
