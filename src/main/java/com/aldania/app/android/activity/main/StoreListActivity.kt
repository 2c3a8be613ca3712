/*
 * Shows a list of stores and lets the user pick one, returning the choice to whoever opened the
 * screen. `initView` sets up the list and hands the refresh layout to `refreshLayoutDelegate`. On
 * refresh, the delegate's `loadPage` fetches the whole list in one GET request and passes the
 * result or the error back through its callbacks. `start` launches the screen through a headless
 * `GhostFragment`, which delivers the chosen `StoreInfo` to an optional callback.
 */
package com.aldania.app.android.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.StoreListAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.StoreInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.util.messenger.GhostFragment

/**
 * 门店列表页
 */
class StoreListActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_refresh_list

    /**
     * Both views are looked up lazily on first access, so they must not be touched before the
     * layout is inflated.
     */
    private val smartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private lateinit var mAdapter: StoreListAdapter
    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("门店列表")
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = StoreListAdapter()
        recyclerView.adapter = mAdapter.apply {
            // Tapping a row returns that store under the "info" extra with RESULT_OK and closes
            // the screen; if `getItem` yields null, the tap does nothing.
            setOnItemClickListener { baseQuickAdapter, view, position ->
                mAdapter.getItem(position)?.let {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("info", it)
                    })
                    finish()
                }
            }
        }

        // The store list arrives in a single response, so only pull-to-refresh is enabled and each
        // refresh reloads the full list.
        smartRefreshLayout.setEnableLoadMore(false)

        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false)
    }

    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block.invoke(this@StoreListActivity)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (page: Int, dataList: List<*>) -> Unit,
                actionError: (page: Int, errorMsg: String) -> Unit
            ) {
                // Tagging the request with this activity lets OkGo find or cancel it by that tag.
                OkGo.get<LzyResponse<List<StoreInfo>>>("http://203.0.113.10:8585/app/store/list")
                    .tag(this@StoreListActivity)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<StoreInfo>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<StoreInfo>>) {
                            // The page number is passed back unchanged, together with the whole
                            // `data` list.
                            actionSuccess.invoke(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            // The base class handles the error first, then the delegate is told of
                            // the failure for the same page.
                            super.onCallError(error)
                            actionError.invoke(page, error)
                        }
                    })
            }

        }
    }


    companion object {
        fun start(context: Activity, call: ((StoreInfo) -> Unit)? = null) {
            val intent = Intent(context, StoreListActivity::class.java)
            // 通过无界面的 GhostFragment 启动页面并接收返回结果
            val fragment = GhostFragment()
            // The shared counter is incremented first, so each launch gets a new request code.
            ActivityMessenger.sRequestCode++
            fragment.init(ActivityMessenger.sRequestCode, intent) { result ->
                (result?.getSerializableExtra("info") as? StoreInfo)?.let {
                    call?.invoke(it)
                }
                context.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
            // `commitAllowingStateLoss` lets the transaction commit even after the host has saved
            // its state.
            context.fragmentManager.beginTransaction()
                .add(fragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
        }

    }
}
