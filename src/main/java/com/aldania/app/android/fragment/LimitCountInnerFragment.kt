/*
 * Shows one tab of limited-discount products as a paged list, with a subscribe action on each row.
 * newInstance stores the tab and position in the arguments, and setupArguments reads them back
 * into mTab and mPosition. initView wires the list, the adapter and the paging delegate. The
 * delegate's loadPage builds its query from mTab, so the tab has to be set before any page is
 * requested.
 */
package com.aldania.app.android.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.aldania.app.android.R
import com.aldania.app.android.adapter.LimitDiscountAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LimitDiscountTabEntity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.paramEx

class LimitCountInnerFragment : BaseLazyLoadFragment(), OnRefreshListener {

    private var mPosition: Int = 0
    var mTab: LimitDiscountTabEntity? = null

    lateinit var mAdapter: LimitDiscountAdapter

    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * The paging delegate is created lazily on first use, which is after mTab is available. It
     * forwards each page request to the discount-limit endpoint and reports the result back with
     * the same page number.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(false) {
            override fun invokeFragment(block: (BaseFragment) -> Unit) {
                block(this@LimitCountInnerFragment)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (page: Int, data: List<Any>?) -> Unit,
                actionError: (page: Int, error: String?) -> Unit
            ) {
                val discountLimitId = mTab?.id
                // With no tab, the id is sent as null and status falls back to 0.
                val status = mTab?.status ?: 0
                // Tagging the request with the fragment ties it to this screen, so OkGo can find
                // it by that tag.
                OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/discountLimit")
                    .tag(this@LimitCountInnerFragment)
                    .params(
                        "discountLimitId",
                        discountLimitId
                    )
                    .params("status", status)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                            actionSuccess(page, response.data)
                        }

                        // The base error handling runs first, then the delegate is told which page
                        // failed so it can update its own state.
                        override fun onCallError(error: String?) {
                            super.onCallError(error)
                            actionError(page, error)
                        }
                    })
            }
        }
    }

    companion object {

        fun newInstance(position: Int, tab: LimitDiscountTabEntity): LimitCountInnerFragment {
            val fragment = LimitCountInnerFragment()
            val bundle = Bundle()
            // The keys "info" and "type" must match the ones read in setupArguments; renaming one
            // side alone leaves mTab null or mPosition 0.
            bundle.putSerializable("info", tab)
            bundle.putInt("type", position)
            fragment.arguments = bundle
            fragment.setInflateLazy(true)
            return fragment
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        initViews(view)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mAdapter = LimitDiscountAdapter()
        recyclerView.adapter = mAdapter

        // A click is ignored when UserManager.toLogin returns true or when the position has no
        // item.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            if (UserManager.toLogin(requireContext())) {
                return@setOnItemChildClickListener
            }
            val item = mAdapter.getItem(position) ?: return@setOnItemChildClickListener
            // Only items in the needSubscribe state send a request; clicks on items in any other
            // state do nothing.
            when (item.discountLimitStatus) {
                // Subscribe to the discount and mark the item as subscribed
                Constants.ProductLimitDiscountStatus.needSubscribe -> {
                    // The request body combines the tab's id and status with the clicked product's
                    // id.
                    OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/app/activity/discountLimit/subscribe")
                        .paramEx(
                            mapOf(
                                "discountLimitId" to mTab?.id,
                                "status" to mTab?.status,
                                "productId" to item.id
                            )
                        )
                        .tag(this)
                        .execute(object : SimpleHttpCallback<LzyResponse<Any>>(activity = mContext as? BaseActivity) {
                            override fun onCallSuccess(response: LzyResponse<Any>) {
                                // On success the item is changed in place and only its row is
                                // redrawn, so the list is not reloaded. For example, a click at
                                // position 3 updates the item at index 3 and calls
                                // notifyItemChanged(3).
                                item.discountLimitStatus = Constants.ProductLimitDiscountStatus.subscribed
                                mAdapter.notifyItemChanged(position)
                            }
                        })
                }
            }
        }

        // Pull-to-refresh is turned off, so the list is reloaded only through the delegate, for
        // example from onFragmentResume.
        smartRefreshLayout.setEnableRefresh(false)
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshLayoutDelegate.onRefresh(refreshLayout)
    }

    /**
     * The first resume asks for nothing here. Each later resume, such as returning from another
     * screen, asks the delegate to refresh so subscription states stay current.
     */
    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        if (!firstResume) {
            refreshLayoutDelegate.requestRefresh(false)
        }
    }

    override fun setupArguments(args: Bundle?) {
        // Missing arguments leave mPosition at 0, and mTab becomes null when "info" is absent or
        // not a LimitDiscountTabEntity.
        mPosition = args?.getInt("type") ?: 0
        mTab = args?.getSerializable("info") as? LimitDiscountTabEntity
    }

    override fun getLayoutId(): Int = R.layout.fragment_refresh_list

    private fun initViews(view: View) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
    }
}
