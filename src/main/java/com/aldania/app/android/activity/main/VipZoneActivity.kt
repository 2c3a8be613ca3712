/*
 * Shows a member-area screen: a two-column staggered product list paged through a refresh
 * delegate, with an inflated header that holds a horizontal row of recommended products. The main
 * list asks one endpoint for each page, and the recommended row is fetched from a second endpoint
 * only when page 1 loads. Scrolling adds up the vertical distance, fades the toolbar background in
 * over the first 100 dp and passes the distance to the floating back-to-top view. The header
 * adapter is lateinit and used when page 1 loads, so initView assigns it before starting the
 * refresh delegate.
 */
package com.aldania.app.android.activity.main

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.HomeProductAdapter
import com.aldania.app.android.adapter.VipZoneProductAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.getDp
import com.aldania.app.android.view.ListFloatView
import com.aldania.app.android.view.bindAdapter
import kotlin.math.abs
import kotlin.math.roundToInt

class VipZoneActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_vip_zone

    override fun showLoadingView(wrapperView: View, emptyText: String) {

    }

    override fun isStatusWhiteModel() = true
    private val smartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val tvBarTitle by lazy { findViewById<TextView>(R.id.tv_bar_title) }
    private val floatView by lazy { findViewById<ListFloatView>(R.id.floatView) }
    private val ivBarBack by lazy { findViewById<AppCompatImageView>(R.id.iv_bar_back) }
    private val headerView: View by lazy {
        layoutInflater.inflate(R.layout.item_vip_zone_header, recyclerView, false)
    }
    private lateinit var mAdapter: HomeProductAdapter
    /**
     * Looked up inside the inflated header, not the activity layout, because the horizontal row
     * lives in the header.
     */
    private val vipZoneProductRecyclerView by lazy { findHeaderViewById<RecyclerView>(R.id.vipZoneProductRecyclerView) }
    lateinit var vipZoneProductAdapter: VipZoneProductAdapter

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("会员专区")
        toolbar.setBackgroundColor(Color.parseColor("#6C6760"))
        tvBarTitle.setTextColor(Color.WHITE)
        ivBarBack.imageTintList = ContextCompat.getColorStateList(this,R.color.white)

        // Starts the toolbar background fully transparent so the top of the header shows through
        // until the list is scrolled.
        setTitleBackgroud(0, 0)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Sum of every dy reported since the listener was added, taken as the list's scroll
            // offset.
            var totalScrolledDistance: Int = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                totalScrolledDistance += dy
                scrollAlpha(totalScrolledDistance)
            }
        })
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = HomeProductAdapter(lifecycle, true)
        recyclerView.bindAdapter(mAdapter)
        mAdapter.addHeaderView(headerView)
        mAdapter.setHeaderAndEmpty(true)
        vipZoneProductRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        vipZoneProductAdapter = VipZoneProductAdapter()
        vipZoneProductRecyclerView.adapter = vipZoneProductAdapter

        // Runs after both adapters exist, since loading page 1 writes into the header adapter.
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)
        floatView.setBackTopListener {
            recyclerView.smoothScrollToPosition(0)
        }
    }

    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>) -> Unit,
                actionError: (Int, String) -> Unit
            ) {
                OkGo
                    .get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/memberArea/normal")
                    .tag(this@VipZoneActivity)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                            // Hands the page number back with the rows so the delegate knows which
                            // page they belong to.
                            actionSuccess.invoke(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            // Runs the base error handling first, then reports the failed page to
                            // the delegate.
                            super.onCallError(error)
                            actionError.invoke(page, error)
                        }
                    })

                // The recommended row in the header is only loaded with the first page
                if (page == 1) {
                    OkGo
                        .get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/memberArea/recommend")
                        .tag(this@VipZoneActivity)
                        .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                            override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                                // Replaces the row's contents on each page 1 load; on error only
                                // the base callback runs, so the row keeps what it last held.
                                vipZoneProductAdapter.setNewData(response.data)
                            }
                        })
                }

            }

            /**
             * Gives the delegate this activity to act on.
             */
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block(this@VipZoneActivity)
            }

        }
    }
    private var isStatusWhiteText = true
    /**
     * Pixel height of the fade zone; past it the toolbar is fully opaque.
     */
    private val offsetHeight = getDp(100F)

    private fun scrollAlpha(scrollY: Int) {
        when {
            // Alpha grows linearly with distance, e.g. with offsetHeight 300 px a scrollY of 150
            // gives 150 / 300 * 255 = 127.5, rounded to 128; abs keeps the alpha from going
            // negative if the sum drops below zero.
            scrollY <= offsetHeight -> {
                setTitleBackgroud(
                    0,
                    (abs(scrollY).toFloat() / offsetHeight * 255f).roundToInt()
                )
                // Scrolling back into the fade zone sets the flag again, so the next crossing of
                // the threshold makes the toolbar opaque once more.
                if (!isStatusWhiteText) {
                    isStatusWhiteText = true
                }
            }
            else -> {
                // After the first crossing, later scrolls past the threshold return here, before
                // floatView.onScrollChange is called.
                if (!isStatusWhiteText) return
                setTitleBackgroud(1, 0)
                isStatusWhiteText = false
            }
        }
        floatView.onScrollChange(scrollY)
    }

    // mode 0 applies the given alpha, any other mode makes the toolbar opaque
    private fun setTitleBackgroud(mode: Int, alpha: Int) {
        if (mode == 0) {
            // mutate keeps the alpha change on this drawable instead of on state shared with other
            // views that use the same resource.
            toolbar.background.mutate().alpha = alpha
        } else {
            toolbar.background.mutate().alpha = 255//不透明
        }
    }

        /**
         * Finds views in the header, which is not part of the activity's own view tree.
         */
        private fun <T : View> findHeaderViewById(id: Int): T {
            return headerView.findViewById(id)
        }
    }
