/*
 * Shows a paged list of bargaining records filtered by a status chosen when the fragment is
 * created. newInstance stores that status under "type", and setupArguments copies it into
 * mPosition, which each page request sends as the "status" parameter. The lazily built
 * refresh/load-more delegate asks loadPage for a page number, and the OkGo callback hands the page
 * back with either its list or an error text. Besides the initial fetch, the list is refreshed
 * when a row's countdown ends and whenever the fragment resumes after its first resume.
 */
package com.aldania.app.android.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.MyBargainingRecordAdapter
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.BargainingRecordInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.view.count.CountdownView
import com.lzy.okgo.OkGo

class BargainingRecordFragment : BaseLazyLoadFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: MyBargainingRecordAdapter
    /**
     * Record status sent with every request; it stays 0 when no "type" argument was given.
     */
    private var mPosition = 0

    /**
     * Built on first use, which in practice is init() from initView, so the refresh layout and
     * list are bound once.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(false) {
            override fun invokeFragment(block: BaseFragment.() -> Unit) {
                block(this@BargainingRecordFragment)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: Function2<Int, List<*>, Unit>,
                actionError: Function2<Int, String, Unit>
            ) {
                // pageSize is fixed by Constants.PAGE_SIZE while pageNum follows the page the
                // delegate asks for, e.g. page 2 with the same status.
                OkGo.get<LzyResponse<List<BargainingRecordInfo>>>("http://203.0.113.10:8585/app/activity/bargainUser/page")
                    .tag(this@BargainingRecordFragment)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .params("status", mPosition)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<BargainingRecordInfo>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<BargainingRecordInfo>>) {
                            // The requested page number goes back together with the list so the
                            // delegate can match the result to its request.
                            actionSuccess.invoke(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            // The base error handling runs first, then the delegate is told which
                            // page failed.
                            super.onCallError(error)
                            actionError.invoke(page, error)
                        }
                    })
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_refresh_list

    override fun initView(view: View) {
        super.initView(view)
        initViews(view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // When any row's countdown reaches zero the whole list is reloaded, so records pick up
        // their changed state.
        mAdapter = MyBargainingRecordAdapter().also { adapter ->
            adapter.mOnCountdownEndListener = CountdownView.OnCountdownEndListener {
                // 倒计时完成，刷新
                refreshLayoutDelegate.requestRefresh(false)
            }
        }
        recyclerView.adapter = mAdapter
        // Called after the layout manager and adapter are set, so the delegate works with a fully
        // set-up RecyclerView.
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)
    }

    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
    }

    companion object {

        fun newInstance(position: Int): BargainingRecordFragment {
            return BargainingRecordFragment().apply {
                val bundle = Bundle()
                bundle.putInt("type", position)
                arguments = bundle
                // Marks the fragment for lazy inflation; the first load then comes through
                // fetchPageInfo.
                setInflateLazy(true)
            }
        }
    }

    override fun fetchPageInfo() {
        refreshLayoutDelegate.requestRefresh()
    }

    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        // The first resume is skipped here, and only later returns to the page trigger a refresh.
        if (!firstResume) {
            // 页面再次回来刷新数据
            refreshLayoutDelegate.requestRefresh(false)
        }
    }

    override fun showLoadingView(wrapperView: View, emptyText: String, emptyImageResId: Int) {
        // Ignores the passed empty text and image and always shows this fragment's own empty-state
        // text and image.
        super.showLoadingView(wrapperView, "暂无记录", R.mipmap.ic_my_coupon_empty)
    }

    override fun setupArguments(args: Bundle?) {
        // A null bundle gives 0, and Bundle.getInt also returns 0 when "type" is missing.
        mPosition = args?.getInt("type") ?: 0
    }
}
