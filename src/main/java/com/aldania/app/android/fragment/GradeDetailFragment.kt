/*
 * Shows a paged list of point records for one chosen month, under a header that holds a total and
 * the month label. initView sets up the list, adapter and header, writes the current year and
 * month into dateTxt, then calls fetchPageInfo to start a refresh and fetch the total. Every page
 * request reads dateTxt's text as its month filter, so that label is the state shared between the
 * picker and the loader. Both requests are tagged with this fragment.
 */
package com.aldania.app.android.fragment

import android.view.View
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.MyGradeDetailAdapter
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.PointDto
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.view.bindAdapter
import com.aldania.app.android.view.formatTwo
import com.aldania.app.android.view.onClick

import java.util.Locale

class GradeDetailFragment : BaseLazyLoadFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: MyGradeDetailAdapter
    /**
     * Inflated against recyclerView without attaching, so the first access must come after
     * initViews assigns that lateinit field.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.item_my_grade_header, recyclerView, false)
    }
    /**
     * Header lookups search headerView, not the fragment's root view.
     */
    private val totalGradeTxt by lazy { findHeaderViewById<TextView>(R.id.totalGradeTxt) }
    /**
     * Holds the "%d-%s" text of year and formatTwo(month), which loadPage sends as the query
     * value.
     */
    val dateTxt by lazy { findHeaderViewById<TextView>(R.id.dateTxt) }

    override fun initView(view: View) {
        super.initView(view)
        // Must run before the first headerView access below, or recyclerView is still
        // uninitialized.
        initViews(view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mAdapter = MyGradeDetailAdapter()
        recyclerView.bindAdapter(mAdapter)
        mAdapter.addHeaderView(headerView)
        mAdapter.setHeaderAndEmpty(true)

        val currentDate = DateEntity.today()
        dateTxt.text = String.format(Locale.getDefault(), "%d-%s", currentDate.year, formatTwo(currentDate.month))
        dateTxt.onClick {
            this.datePicker.show()
        }

        // The delegate is set up before fetchPageInfo, which asks it to refresh.
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false, false)
        fetchPageInfo()
    }

    /**
     * Turns each page number into a request and reports back through actionSuccess or actionError,
     * always with that same page number.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(false) {
            override fun invokeFragment(block: (BaseFragment) -> Unit) {
                block(this@GradeDetailFragment)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>) -> Unit,
                actionError: (Int, String) -> Unit
            ) {
                // Page size is fixed at 10, and the month is read from dateTxt when each page is
                // requested, not when the delegate is built.
                OkGo.get<LzyResponse<List<PointDto>>>("http://203.0.113.10:8585/app/points/list")
                    .tag(this@GradeDetailFragment)
                    .params(
                        mapOf(
                            "pageSize" to "10",
                            "pageNum" to "$page",
                            "queryMonthDate" to dateTxt.text.toString()
                        )
                    )
                    .execute(object : SimpleHttpCallback<LzyResponse<List<PointDto>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<PointDto>>) {
                            // Hands the delegate the requested page together with the returned
                            // list.
                            actionSuccess(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            // Keeps the base callback's error handling, then tells the delegate
                            // which page failed.
                            super.onCallError(error)
                            actionError(page, error)
                        }
                    })
            }
        }
    }

    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
    }

    override fun fetchPageInfo() {
        // Refreshes the list and fetches the total as two independent requests.
        refreshLayoutDelegate.requestRefresh()
        OkGo.get<LzyResponse<String>>("http://203.0.113.10:8585/app/points/pointTotalCount")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<String>>(false) {
                override fun onCallSuccess(response: LzyResponse<String>) {
                    // Passes "0" as the fallback argument to Common.parseEmpty for the total shown
                    // in the header.
                    totalGradeTxt.text = Common.parseEmpty(response.data, "0")
                }
            })
    }

    /**
     * Built on the first tap of dateTxt, with a range from a hundred years back up to today.
     */
    private val datePicker by lazy {
        DatePicker(requireActivity()).apply {
            wheelLayout.setRange(DateEntity.yearOnFuture(-100), DateEntity.today())
            // Year and month only
            wheelLayout.setDateMode(1)
            wheelLayout.setDefaultValue(DateEntity.today())
            // The day argument is ignored; the label is rewritten in the same format as initView,
            // so loadPage keeps sending the same shape. Only the list is refreshed here, not the
            // total.
            setOnDatePickedListener { year, month, _ ->
                dateTxt.text = String.format(
                    Locale.getDefault(),
                    "%d-%s",
                    year,
                    formatTwo(month)
                )
                refreshLayoutDelegate.requestRefresh()
            }
        }
    }

    private fun <T : View> findHeaderViewById(@IdRes id: Int): T {
        return headerView.findViewById(id)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_refresh_list
    }

    /**
     * Overridden empty so the base class shows nothing while this page loads.
     */
    override fun showLoadingView(wrapperView: View, emptyText: String, emptyImageResId: Int) {
        // No loading view on this page
    }

    companion object {

        fun newInstance(): GradeDetailFragment {
            val fragment = GradeDetailFragment()
            // Set before the fragment is returned to any caller.
            fragment.isInflateLazy = true
            return fragment
        }
    }


}
