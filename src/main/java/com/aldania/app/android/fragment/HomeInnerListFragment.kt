/*
 * Shows a paged, two-column staggered product list inside a lazily loaded fragment, with
 * pull-to-refresh turned off and paging run by a delegate. The delegate's loadPage picks its
 * request by productType. The limit-discount type first fetches a time list, keeps the first entry
 * that is not finished in `limit`, then loads that entry's products through loadLimitPage. Every
 * other type requests one product endpoint with pageSize and pageNum. Results and errors go back
 * with their page number through actionSuccess and actionError. setupArguments must set
 * productType before the first load, and newInstance supplies the arguments it reads.
 */
package com.aldania.app.android.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.aldania.app.android.R
import com.aldania.app.android.adapter.HomeProductAdapter
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LimitDiscountTabEntity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.dp

class HomeInnerListFragment : BaseLazyLoadFragment(), OnRefreshListener {
    /**
     * Cached time entry for the limit-discount list; it is replaced on each page-1 load and reused
     * for later pages.
     */
    private var limit: LimitDiscountTabEntity? = null
    private lateinit var mAdapter: HomeProductAdapter
    private var mPosition = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    /**
     * Stays i_like when the arguments carry no productType.
     */
    private var productType = Constants.ProductType.i_like

    /**
     * Built lazily, so it is first created when initView calls init, after the views and adapter
     * exist.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(false) {
            /**
             * Runs the given block with this fragment as its receiver, so the delegate can act on
             * the fragment.
             */
            override fun invokeFragment(block: BaseFragment.() -> Unit) {
                block(this@HomeInnerListFragment)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<Any>?) -> Unit,
                actionError: (Int, String?) -> Unit,
            ) {
                // The time list is fetched again on page 1 or when nothing is cached, so a reload
                // picks up the current window; later pages reuse the cached entry. Copying `limit`
                // into `lim` gives a stable value to test for null.
                if (productType == Constants.ProductType.limitDiscount) {
                    val lim = limit
                    if (page == 1 || lim == null) {
                        // Tagging with the fragment groups this request under the fragment in
                        // OkGo.
                        OkGo.get<LzyResponse<List<LimitDiscountTabEntity>>>("http://203.0.113.10:8585/app/activity/discountLimit/timeList")
                            .tag(this@HomeInnerListFragment)
                            .execute(object :
                                SimpleHttpCallback<LzyResponse<List<LimitDiscountTabEntity>>>(false) {
                                override fun onCallSuccess(response: LzyResponse<List<LimitDiscountTabEntity>>) {
                                    // Picks the first entry whose status is not finished; if the
                                    // first two are finished and the third is not, the third is
                                    // used.
                                    val time =
                                        response.data?.firstOrNull {
                                            it.status != Constants.LimitDiscountStatus.finished
                                        }
                                    // With no open window, the page is reported with a null list
                                    // and no product request is made.
                                    if (time == null) {
                                        actionSuccess(page, null)
                                    } else {
                                        // The entry is cached before loading, so the following
                                        // pages ask for the same window.
                                        limit = time
                                        loadLimitPage(
                                            page = page,
                                            time = time,
                                            actionSuccess = actionSuccess,
                                            actionError = actionError
                                        )
                                    }
                                }

                                override fun onCallError(error: String?) {
                                    super.onCallError(error)
                                    actionError(page, error)
                                }
                            })
                    } else {
                        // Pages after the first reuse the cached window directly.
                        loadLimitPage(
                            page = page,
                            time = lim,
                            actionSuccess = actionSuccess,
                            actionError = actionError
                        )
                    }
                } else {
                    // The endpoint depends on productType; any type not listed falls back to the
                    // discount endpoint.
                    OkGo.get<LzyResponse<List<ProductInfo>>>(
                        when (productType) {
                            Constants.ProductType.vip -> {
                                "http://203.0.113.10:8585/app/product/memberArea/normal"
                            }
                            Constants.ProductType.discount -> {
                                "http://203.0.113.10:8585/app/product/discountReduce"
                            }
                            Constants.ProductType.newProduct -> {
                                "http://203.0.113.10:8585/app/product/new"
                            }
                            Constants.ProductType.bargain -> {
                                "http://203.0.113.10:8585/app/product/bargain"
                            }
                            Constants.ProductType.i_like -> {
                                "http://203.0.113.10:8585/app/product/like"
                            }
                            else -> {
                                "http://203.0.113.10:8585/app/product/discountReduce"
                            }
                        }
                    )
                        .tag(this@HomeInnerListFragment)
                        .params("pageSize", Constants.PAGE_SIZE)
                        .params("pageNum", page)
                        .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                            override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                                // on the first page of the recommend list, the first five products are grouped into one item
                                if (Constants.ProductType.i_like == productType && page == 1) {
                                    val list = response.data
                                    // An empty or null response is passed through unchanged.
                                    if (list.isNullOrEmpty()) {
                                        actionSuccess(page, response.data)
                                    } else {
                                        // Five or fewer items collapse into a single grouped item.
                                        if (list.size <= 5) {
                                            actionSuccess(
                                                page,
                                                listOf(
                                                    ProductInfo().apply {
                                                        productList = list
                                                    }
                                                )
                                            )
                                        } else {
                                            actionSuccess(
                                                page,
                                                mutableListOf(
                                                    ProductInfo().apply {
                                                        productList = list.subList(0, 5)
                                                    },
                                                    *list.subList(5, list.size).toTypedArray()
                                                )
                                            )
                                            // The no-more-data check uses the raw response size,
                                            // not the regrouped count, so 12 items are compared
                                            // with PAGE_SIZE rather than 8.
                                            smartRefreshLayout.setNoMoreData(list.size < Constants.PAGE_SIZE)
                                        }
                                    }
                                } else {
                                    // Other types, and later like pages, are passed through as
                                    // returned.
                                    actionSuccess(page, response.data)
                                }
                            }

                            // The base handling runs first, then the delegate is told which page
                            // failed.
                            override fun onCallError(error: String?) {
                                super.onCallError(error)
                                actionError(page, error)
                            }
                        })
                }
            }
        }
    }

    /**
     * Loads one page of products for a limit-discount window, sending the window's id and status
     * together with the paging parameters. The result goes back through the same callbacks the
     * delegate passed in.
     */
    private fun loadLimitPage(
        page: Int,
        time: LimitDiscountTabEntity,
        actionSuccess: (Int, List<Any>?) -> Unit,
        actionError: (Int, String?) -> Unit,
    ) {
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/discountLimit")
            .tag(this@HomeInnerListFragment)
            .params("discountLimitId", time.id)
            .params("status", time.status)
            .params("pageSize", Constants.PAGE_SIZE)
            .params("pageNum", page)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    actionSuccess(page, response.data)
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    actionError(page, error)
                }
            })
    }

    override fun initView(view: View) {
        super.initView(view)
        // The views must be bound before any line below touches the lateinit fields.
        initViews(view)
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = HomeProductAdapter(lifecycle)
        recyclerView.adapter = mAdapter
        // An 8dp padding on every side, with clipping turned off, lets items scroll through the
        // padded edge.
        val space = 8.dp
        recyclerView.setPadding(space, space, space, space)
        recyclerView.clipToPadding = false
        // Pull-to-refresh is off, so pages come from load-more or from requestRefresh.
        smartRefreshLayout.setEnableRefresh(false)
        // The delegate is initialised last, after the layout manager and adapter are attached.
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)
    }

    /**
     * Forwards to the delegate so it runs its own refresh handling.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshLayoutDelegate.onRefresh(refreshLayout)
    }

    override fun setupArguments(arguments: Bundle?) {
        // Defaults to 0 when the arguments or the key are missing.
        mPosition = arguments?.getInt("type") ?: 0
        // Keeps the current productType when the arguments are null or lack the key.
        productType = arguments?.getInt("productType", productType) ?: productType
    }

    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        // The first resume is skipped; each later resume asks the delegate to refresh the list.
        if (first) return
        refreshLayoutDelegate.requestRefresh(false)
    }

    /**
     * Binds the two lateinit views from the fragment_refresh_list layout.
     */
    private fun initViews(view: View) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_refresh_list
    }

    companion object {
        /**
         * Packs position and productType into the arguments under the keys setupArguments reads,
         * then sets lazy inflation on the new instance.
         */
        fun newInstance(position: Int, productType: Int) =
            HomeInnerListFragment()
                .apply {
                    arguments = Bundle().apply {
                        putInt("type", position)
                        putInt("productType", productType)
                    }
                }
                .also {
                    it.setInflateLazy(true)
                }
    }
}
