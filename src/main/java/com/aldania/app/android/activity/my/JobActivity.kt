/*
 * Shows a list of job postings from the server and opens a posting's detail screen when a row is
 * tapped. The anonymous refresh delegate is handed the refresh layout and list in initView, and
 * its loadPage fetches the posting list and passes the result or error message back through the
 * supplied callbacks. Load-more is turned off, so only pull-to-refresh triggers loading.
 */
package com.aldania.app.android.activity.my

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.littlejerk.rvdivider.builder.XLinearBuilder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.HireAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.JobDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.view.layout.dp
import com.lzy.okgo.OkGo

class JobActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_refresh_list

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("招聘")
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = HireAdapter()
        recyclerView.adapter = mAdapter
        smartRefreshLayout.setEnableLoadMore(false)
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false)
        // Sets vertical padding first; the next line reads paddingTop and paddingBottom back, so
        // swapping these two lines would keep the old vertical values instead of 8dp.
        recyclerView.setPadding(recyclerView.paddingLeft, 8.dp, recyclerView.paddingRight, 8.dp)
        recyclerView.setPadding(12.dp, recyclerView.paddingTop, 12.dp, recyclerView.paddingBottom)
        // Without this, items scrolling past the list edge would be cut off at the padding instead
        // of drawing into it.
        recyclerView.clipToPadding = false
        recyclerView.addItemDecoration(XLinearBuilder(this)
                .setSpacing(8f).build())
        mAdapter.setOnItemClickListener { _, _, position ->
            val job = mAdapter.getItem(position) ?: return@setOnItemClickListener
            JobDetailActivity.start(this, job.id)
        }
    }

    private val smartRefreshLayout: SmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }

    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }

    private lateinit var mAdapter: HireAdapter

    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            /**
             * Gives the delegate this activity to run its block against.
             */
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block.invoke(this@JobActivity)
            }

            override fun loadPage(page: Int, actionSuccess: (Int, List<Any>) -> Unit, actionError: (Int, String) -> Unit) {
                // Tagging with the activity lets OkGo cancel this request by that tag.
                OkGo.get<LzyResponse<List<JobDto>>>("http://203.0.113.10:8585/app/recruitment/list")
                        .tag(this@JobActivity)
                        .execute(object : SimpleHttpCallback<LzyResponse<List<JobDto>>>(false) {
                            override fun onCallSuccess(response: LzyResponse<List<JobDto>>) {
                                // Echoes back the page number it was asked for, with the list from
                                // the response body.
                                actionSuccess.invoke(page, response.data)
                            }

                            override fun onCallError(error: String) {
                                // Keeps the base callback's error handling before forwarding the
                                // page and message to the delegate.
                                super.onCallError(error)
                                actionError.invoke(page, error)
                            }
                        })
            }
        }
    }

}
