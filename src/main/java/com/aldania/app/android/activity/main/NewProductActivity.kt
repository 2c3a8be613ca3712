/*
 * Shows a paged list of new products under a collapsing app bar, and fades the toolbar in as the
 * user scrolls. initView wires the list, its adapter and a refresh/load-more delegate. The
 * delegate's loadPage fetches one page over HTTP and hands the result back through its success or
 * error callback. An AppBarLayout offset listener feeds scrollAlpha, which raises the toolbar
 * background alpha from 0 to 255 across offsetHeight and then keeps it opaque. isStatusWhiteText
 * stops that opaque switch from repeating on every offset event.
 */
package com.aldania.app.android.activity.main

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.littlejerk.rvdivider.builder.XLinearBuilder
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.CategoryProductAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.dp
import kotlin.math.abs
import kotlin.math.roundToInt

class NewProductActivity : BaseActivity() {

    private lateinit var mAdapter: CategoryProductAdapter

    override fun getLayoutId(): Int
        = R.layout.activity_new_product

    private val toolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }

    private val mTvBarTitle: TextView by lazy {
        findViewById<TextView>(R.id.tv_bar_title)
    }
    private val mIvBarBack: AppCompatImageView by lazy {
        findViewById<AppCompatImageView>(R.id.iv_bar_back)
    }

    private val refreshLayout: SmartRefreshLayout by lazy {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    }

    private val appBarLayout: AppBarLayout by lazy {
        findViewById<AppBarLayout>(R.id.appBarLayout)
    }

    /**
     * Built lazily, so the anonymous listener is only created when initView first uses it.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block(this@NewProductActivity)
            }

            /**
             * Requests Constants.PAGE_SIZE items for the given page, and passes page back to both
             * callbacks so the delegate knows which page succeeded or failed.
             */
            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<Any>) -> Unit,
                actionError: (Int, String) -> Unit
            ) {
                OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/new")
                    .tag(this@NewProductActivity)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .execute(object :
                        SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                            actionSuccess(page, response.data)
                        }

                        // The base handler runs first, then the failed page is reported to the
                        // delegate.
                        override fun onCallError(error: String) {
                            super.onCallError(error)
                            actionError(page, error)
                        }
                    })
            }
        }
    }

    private var isStatusWhiteText = true
    /**
     * Scroll distance, converted by dp, over which the toolbar goes from transparent to opaque.
     */
    private val offsetHeight = 50f.dp

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("新品推荐")

        toolbar.setBackgroundColor(Color.parseColor("#45B64C"))

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = CategoryProductAdapter()
        recyclerView.adapter = mAdapter

        recyclerView.addItemDecoration(
            XLinearBuilder(this).setSpacing(8f).build()
        )

        mTvBarTitle.setTextColor(Color.WHITE)
        mIvBarBack.imageTintList = ContextCompat.getColorStateList(this, R.color.white)

        // The adapter's own load-more trigger goes through the same delegate, so paging follows
        // one path.
        mAdapter.setOnLoadMoreListener({
            refreshLayoutDelegate.onLoadMore(refreshLayout)
        }, recyclerView)
        refreshLayoutDelegate.enableAdapterLoadMore()

        // Makes the toolbar fully transparent before any offset event arrives.
        setTitleBackgroud(0, 0)
        // verticalOffset is zero when the bar is expanded and negative as it collapses, so
        // negating it gives the distance scrolled.
        appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            scrollAlpha(-verticalOffset)
        }

        refreshLayoutDelegate.init(refreshLayout, recyclerView)
    }

    private fun scrollAlpha(scrollY: Int) {
        // Within range, alpha is proportional; for example, if offsetHeight were 100 px, a scrollY
        // of 25 gives 25/100*255 = 63.75, which rounds to 64.
        if (scrollY <= offsetHeight) {
            setTitleBackgroud(0, (abs(scrollY).toFloat() / offsetHeight * 255).roundToInt())
            if (!isStatusWhiteText) {
                isStatusWhiteText = true
            }
        } else {
            // Past the threshold, only the first call makes the toolbar opaque; later calls return
            // early until scrolling back into range sets the flag again.
            if (!isStatusWhiteText) {
                return
            }
            setTitleBackgroud(1, 0)
            isStatusWhiteText = false
        }
    }

    private fun setTitleBackgroud(mode: Int, alpha: Int) {
        if (mode == 0) { //设置颜色的alpha值
            // mutate() keeps this alpha change from reaching other views that share the drawable's
            // state; mode 0 uses the given alpha and any other mode forces 255.
            toolbar.background.mutate().alpha = alpha
        } else {
            toolbar.background.mutate().alpha = 255
        }
    }

    override fun isStatusWhiteModel() = true
}
