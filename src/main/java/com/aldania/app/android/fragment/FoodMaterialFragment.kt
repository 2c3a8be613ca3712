/*
 * Shows one product list of a food menu, either main or assist products, depending on the position
 * passed at creation. Nothing is fetched over the network: initView reads the menu holder from the
 * hosting FoodMaterialActivity, shows its current value if there is one, and subscribes to its
 * observable so each later menu redraws the list. Pull-to-refresh and load-more are switched off,
 * and the delegate is set up without auto refresh, so it only wires the layout and list together.
 */
package com.aldania.app.android.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.FoodMaterialActivity
import com.aldania.app.android.adapter.SearchProductAdapter
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.entity.FoodMenuInfo
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.view.ListFloatView

class FoodMaterialFragment : BaseLazyLoadFragment() {
    private lateinit var floatView: ListFloatView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private var mPosition = 0
    private var menuId = ""
    private lateinit var mAdapter: SearchProductAdapter

    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(false) {
            override fun invokeFragment(block: BaseFragment.() -> Unit) {
                block(this@FoodMaterialFragment)
            }

            // Data comes from the hosting activity, so there is nothing to load here
            override fun loadPage(
                page: Int,
                actionSuccess: Function2<Int, List<*>, Unit>,
                actionError: Function2<Int, String, Unit>
            ) {
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_refresh_list_with_float

    override fun initView(view: View) {
        super.initView(view)
        initViews(view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mAdapter = SearchProductAdapter()
        // Links the floating view to the list before the adapter is attached.
        floatView.bindRecyclerView(recyclerView)
        recyclerView.adapter = mAdapter
        // Both gestures are disabled because the list only changes when the activity publishes a
        // new menu.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setEnableRefresh(false)
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, autoRefresh = false)
        (activity as? FoodMaterialActivity).also { activity ->
            activity?.getInfo()?.let { info->
                info.value?.let { loadPageInfo(it) }
                // Registering the subscription through addDisposable ties it to the fragment's
                // disposables. Null emissions are skipped, so the list keeps its last data.
                addDisposable(
                    info.observable
                        .subscribe { menuInfo -> menuInfo?.let { loadPageInfo(it) } }
                )
            }
        }
    }

    private fun loadPageInfo(info: FoodMenuInfo) {
        // Position 0 shows mainProducts, and any other value shows assistProducts. For example,
        // newInstance(1, id) lists the assist products.
        mAdapter.setNewData(if (mPosition == 0) info.mainProducts else info.assistProducts)
    }

    override fun setupArguments(args: Bundle?) {
        mPosition = args?.getInt("type") ?: 0
        // menuId is only overwritten when an "id" string is present; otherwise it stays "".
        args?.getString("id")?.let { menuId = it }
    }

    private fun initViews(view: View) {
        floatView = view.findViewById(R.id.floatView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
    }

    companion object {
        fun newInstance(position: Int, menuId: String): FoodMaterialFragment {
            return FoodMaterialFragment().apply {
                val bundle = Bundle()
                bundle.putInt("type", position)
                bundle.putString("id", menuId)
                arguments = bundle
                // Uses lazy inflation like the other list fragments, with the position and menu id
                // packed in the same bundle.
                setInflateLazy(true)
            }
        }
    }
}
