/*
 * Searches products by the text typed in searchEt, keeping a cached search history and showing a
 * paged product list from the server. Empty text shows the history panel; non-empty text records a
 * history entry, shows the results panel and asks RefreshLayoutDelegate to refresh. For page 1
 * with no categories loaded, the delegate first fetches categories for the current text, then
 * loads products for the chosen category, sort type and business type. Each text change clears the
 * categories, so the next first page fetches them again for the new text. The delegate reads all
 * filter state when it builds each request, so changing sortType or the category only needs a
 * refresh.
 */
package com.aldania.app.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.SearchCategoryAdapter
import com.aldania.app.android.adapter.SearchHistoryAdapter
import com.aldania.app.android.adapter.SearchProductAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.CategoryDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.ACacheIn
import com.aldania.app.android.util.ObservableArrayList
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.getDp
import com.aldania.app.android.view.FixFlexboxLayoutManager
import com.aldania.app.android.view.ListFloatView
import com.aldania.app.android.view.SpacingItemDecoration
import com.aldania.app.android.view.bindAdapter
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.textChange
import com.xw.repo.XEditText
import kotlin.properties.Delegates

class SearchActivity : BaseActivity() {

    companion object {
        /**
         * Puts keyword only when it is non-null, under the same keys that setupArguments reads
         * back.
         */
        fun start(context: Context, keyword: String? = null,
                  businessType: String = Constants.BusinessType.RETAIL) {
            val intent = Intent(context, SearchActivity::class.java)
            keyword?.let {
                intent.putExtra("keyword", keyword)
            }
            intent.putExtra("businessType", businessType)
            context.startActivity(intent)
        }
    }

    private val smartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }
    private val searchLayout by lazy { findViewById<LinearLayout>(R.id.searchLayout) }
    private val searchRecyclerView by lazy { findViewById<RecyclerView>(R.id.searchRecyclerView) }
    private val discountSortBtn by lazy { findViewById<TextView>(R.id.discountSortBtn) }
    private val xlSortBtn by lazy { findViewById<TextView>(R.id.xlSortBtn) }
    private val priceSortBtn by lazy { findViewById<FrameLayout>(R.id.priceSortBtn) }
    private val priceSortTxt by lazy { findViewById<TextView>(R.id.priceSortTxt) }
    private val historyLayout by lazy { findViewById<LinearLayout>(R.id.historyLayout) }
    private val historyRecyclerView by lazy { findViewById<RecyclerView>(R.id.historyRecyclerView) }
    private val searchEt by lazy { findViewById<XEditText>(R.id.searchEt) }
    private val historyTitleLayout by lazy { findViewById<View>(R.id.historyTitleLayout) }
    private val deleteHistoryBtn by lazy { findViewById<View>(R.id.deleteHistoryBtn) }
    private val categoryRecyclerView by lazy { findViewById<RecyclerView>(R.id.categoryRecyclerView) }
    private val floatView by lazy { findViewById<ListFloatView>(R.id.floatView) }

    override fun getLayoutId(): Int = R.layout.activity_search

    /**
     * Launch keyword. It is searched once in initView and is not added to the history.
     */
    private var keyword: String? = null
    private var businessType: String = Constants.BusinessType.RETAIL
    /** The history entry added by the current typing, until the text is cleared. */
    private var typedKeyword: String? = null

    private lateinit var historyAdapter: SearchHistoryAdapter
    private lateinit var searchResultAdapter: SearchProductAdapter
    private lateinit var categoryAdapter: SearchCategoryAdapter

    /**
     * 0 means no sort and is not sent. 1 and 2 are the price button's up and down states, 3 is
     * xlSortBtn and 4 is discountSortBtn. Every assignment, even of the same value, clears all
     * three buttons, activates the one that matches and requests a refresh.
     */
    private var sortType: Int by Delegates.observable(0) { _, _, newValue ->
        priceSortBtn.setActivated(false)
        priceSortTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, R.mipmap.ic_cate_sort_normal_icon, 0
        )
        xlSortBtn.setActivated(false)
        discountSortBtn.setActivated(false)
        when (newValue) {
            1, 2 -> {
                priceSortBtn.setActivated(true)
                priceSortTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0,
                        if (newValue == 1) R.mipmap.ic_cate_sort_up_icon else R.mipmap.ic_cate_sort_down_icon,
                        0
                )
            }
            3 -> xlSortBtn.setActivated(true)
            4 -> discountSortBtn.setActivated(true)
            else -> {
            }
        }
        refreshLayoutDelegate.requestRefresh(true)
    }

    /**
     * 搜索历史
     */
    private var searchHistoryLocal: ArrayList<String> by ACacheIn("search_history", arrayListOf())
    /**
     * Filled from the cached list on first access. The listener is attached after addAll, so
     * loading cached entries does not call it. This matters because the lazy first runs in
     * initView before historyAdapter is assigned.
     */
    private val searchHistory: ObservableArrayList<String> by lazy {
        ObservableArrayList<String>().also {
            it.addAll(searchHistoryLocal)
            it.addOnListChangedListener {
                notifyHistory()
                // Only reassigning the property reaches the ACacheIn delegate's setter; changing
                // the list alone does not.
                searchHistoryLocal = searchHistory
                historyAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The title row, with its delete button, is shown only while history has entries. This runs at
     * the end of initView and after every history change.
     */
    private fun notifyHistory() {
        if (searchHistory.isNotEmpty()) {
            historyTitleLayout.visibility = View.VISIBLE
        } else {
            historyTitleLayout.visibility = View.GONE
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("搜索")
        historyRecyclerView.layoutManager = FixFlexboxLayoutManager(this@SearchActivity)
        historyAdapter = SearchHistoryAdapter(searchHistory)
        // Setting the text here goes through the textChange listener registered later in initView,
        // not through a direct search call.
        historyAdapter.setOnItemClickListener { _, _, position ->
            historyAdapter.getItem(position)?.let {
                searchEt.setText(it)
            }
        }
        historyRecyclerView.bindAdapter(
                historyAdapter,
                R.layout.layout_status_layout_manager_empty,
                R.string.empty_search_history,
                R.mipmap.ic_search_empty_history_icon
        )
        historyRecyclerView.addItemDecoration(SpacingItemDecoration(8.getDp(), 8.getDp()))

        // 搜索列表
        searchRecyclerView.layoutManager = LinearLayoutManager(this@SearchActivity)
        searchResultAdapter = SearchProductAdapter()
        searchRecyclerView.adapter = searchResultAdapter
        floatView.bindRecyclerView(searchRecyclerView)

        // 分类
        categoryRecyclerView.layoutManager = LinearLayoutManager(
                this@SearchActivity, LinearLayoutManager.HORIZONTAL, false
        )
        categoryAdapter = SearchCategoryAdapter()
        // Refreshes only when putChoose returns true. The delegate then reads the choice through
        // getChoose.
        categoryAdapter.setOnItemClickListener { _, _, position ->
            if (categoryAdapter.putChoose(position)) {
                refreshLayoutDelegate.requestRefresh(true)
            }
        }
        categoryRecyclerView.adapter = categoryAdapter

        deleteHistoryBtn.onClick {
            MessageInfoDialog.Builder(this)
                    .content("确认删除全部历史记录？")
                    .cancleText("取消").okText("确定").okClick {
                        // Clearing fires the history listener once, which hides the title, stores
                        // the empty list and redraws.
                        searchHistory.clear()
                    }.build().show()
        }

        // Price button cycle: 0, 3 or 4 goes to 1, 1 goes to 2 and 2 goes back to 0. For example,
        // three taps starting from 3 give 1, 2, 0.
        priceSortBtn.setOnClickListener {
            sortType = if (sortType == 1 || sortType == 2) {
                if (sortType == 1) 2 else 0
            } else {
                1
            }
        }

        // Toggles between 3 and 0. From a price sort (1 or 2) it switches straight to 3.
        xlSortBtn.setOnClickListener {
            sortType = if (sortType == 3) 0 else 3
        }

        discountSortBtn.setOnClickListener {
            sortType = if (sortType == 4) 0 else 4
        }

        // With autoRefresh off, nothing loads until a search, a sort change or a category pick
        // requests a refresh.
        refreshLayoutDelegate.init(
                smartRefreshLayout, searchRecyclerView, autoRefresh = false
        )

        // keyword is non-null here only if setupArguments ran before initView.
        keyword?.let {
            if (it.isNotEmpty()) {
                // textChange is registered only below, so this setText does not reach that
                // listener. search is called with appendHistory false, so the launch keyword stays
                // out of history.
                searchEt.setText(it)
                search(it, false)
            }
        }

        searchEt.textChange {
            // Emptying the categories makes the next first-page load fetch categories for the new
            // text.
            categoryAdapter.setNewData(null)
            search(it, true)
        }

        notifyHistory()
    }

    private fun search(keyword: String?, appendHistory: Boolean) {
        if (keyword.isNullOrEmpty()) {
            // Forgetting the typed entry means the next typing adds a new entry instead of
            // replacing the last one.
            typedKeyword = null
            searchLayout.visibility = View.GONE
            historyLayout.visibility = View.VISIBLE
        } else {
            if (appendHistory) { // 添加搜索历史
                // While typing, the entry added for the shorter text typed before is replaced, so
                // each prefix does not stay as an entry of its own. Duplicates are not added, so
                // each keyword appears only once, at the position it was first added.
                typedKeyword?.takeIf { keyword.startsWith(it) }?.let { searchHistory.remove(it) }
                // Typing "a", "ab", "abc" leaves only "abc": each step removes the previous prefix
                // entry. Deleting back to "ab" does not remove "abc", because "ab" does not start
                // with "abc", so "ab" is added as a new entry. If the keyword is already present,
                // typedKeyword keeps its older value.
                if (!searchHistory.contains(keyword)) {
                    searchHistory.add(keyword)
                    typedKeyword = keyword
                }
            }
            searchLayout.visibility = View.VISIBLE
            historyLayout.visibility = View.GONE

            // The results are reloaded from page 1 for every non-empty keyword, whether or not it
            // was added to history.
            refreshLayoutDelegate.requestRefresh(true)
        }
    }

    /**
     * businessType keeps the retail default when the bundle is null.
     */
    override fun setupArguments(data: Bundle?) {
        keyword = data?.getString("keyword")
        data?.getString("businessType", Constants.BusinessType.RETAIL)?.let {
            businessType = it
        }
    }

    private val refreshLayoutDelegate by lazy { RefreshLayoutDelegate() }

    /**
     * Paging listener. loadPage receives a page number and reports the result through
     * actionSuccess or actionError for that same page.
     */
    inner class RefreshLayoutDelegate : SimpleOnRefreshLoadMoreListener() {
        override fun invokeActivity(block: (BaseActivity) -> Unit) {
            block.invoke(this@SearchActivity)
        }

        override fun loadPage(page: Int, actionSuccess: (page: Int, data: List<*>?) -> Unit, actionError: (page: Int, error: String) -> Unit) {
            // Categories are requested only for page 1 while the adapter is empty, which after a
            // text change is always the case. Later pages and sort changes reuse the current
            // categories.
            if ((page == 1) && categoryAdapter.data.isNullOrEmpty()) { // 载入分类
                OkGo.get<LzyResponse<List<CategoryDto>>>("http://203.0.113.10:8585/app/product/classify")
                        .tag(this@SearchActivity)
                        .params("search", searchEt.getTextEx())
                        .execute(object : SimpleHttpCallback<LzyResponse<List<CategoryDto>>>(showLoading = false) {
                            override fun onCallSuccess(response: LzyResponse<List<CategoryDto>>) {
                                // With no categories the row is hidden, but products still load
                                // with whatever getChoose returns.
                                if (response.data.isNullOrEmpty()) {
                                    categoryRecyclerView.visibility = View.GONE
                                } else {
                                    categoryAdapter.setNewData(response.data)
                                    categoryRecyclerView.visibility = View.VISIBLE
                                }
                                // getChoose is read after setNewData, so the product request uses
                                // the choice from the fresh category list.
                                loadPageByCate(categoryAdapter.getChoose()?.id, page, actionSuccess, actionError)
                            }

                            // A failed category request reports the error for the page, and no
                            // product request is made.
                            override fun onCallError(error: String) {
                                super.onCallError(error)
                                actionError(page, error)
                            }
                        })
            } else {
                loadPageByCate(categoryAdapter.getChoose()?.id, page, actionSuccess, actionError)
            }
        }

        private fun loadPageByCate(
                categoryId: String?,
                page: Int,
                actionSuccess: (page: Int, data: List<*>?) -> Unit,
                actionError: (page: Int, error: String) -> Unit
        ) {
            // The text is read once, so the request and the lastSearchKeyword check use the same
            // value.
            val search = searchEt.getTextEx()
            val request = OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/listByClassify")
                    .tag(this@SearchActivity)
                    .params("classifyId", categoryId)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .params("businessType", businessType)
                    .params("search", search)
            // Sort 0 sends no sortType parameter at all.
            if (sortType != 0) {
                request.params("sortType", sortType)
            }
            request.execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(showLoading = false) {
                override fun onCallSuccess(  response: LzyResponse<List<ProductInfo>>) {
                    // lastSearchKeyword changes only on a first page that returned at least one
                    // product.
                    if (page == 1) {
                        if (!response.data.isNullOrEmpty()) {
                            if (search != UserManager.lastSearchKeyword) {
                                UserManager.lastSearchKeyword = search
                            }
                        }
                    }
                    // The data is passed on even when null, and the listener decides how an empty
                    // page ends paging.
                    actionSuccess(page, response.data)
                }

                override fun onCallError(error: String) {
                    super.onCallError(error)
                    actionError(page, error)
                }
            })
        }
    }
}
