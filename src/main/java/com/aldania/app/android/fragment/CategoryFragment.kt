/*
 * Shows a shopping category screen: a horizontal row of top-level categories, a vertical list of
 * their child categories, a banner and a paged product list with three sort buttons. Category data
 * and banners arrive from fetchPageInfo. Picking a top category fills the child list and resets
 * the selection. Setting either observable property, currentPosition or sortType, resets paging
 * and UI highlights, and a change of currentPosition triggers loadProducts, which queries by the
 * selected child (or the top category when no child is selected). Pulling down or up on the
 * product list moves the selection to the previous or next child category instead of reloading the
 * same one.
 */
package com.aldania.app.android.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.littlejerk.rvdivider.builder.XLinearBuilder
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.SearchActivity
import com.aldania.app.android.adapter.CategoryPrimayAdapter
import com.aldania.app.android.adapter.CategoryProductAdapter
import com.aldania.app.android.adapter.CategoryTopAdapter
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.CategoryDropDownDialog
import com.aldania.app.android.entity.BannerDto
import com.aldania.app.android.entity.CategoryDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.util.findViewById
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.CategoryRefreshFooter
import com.aldania.app.android.view.CategoryRefreshHeader
import com.aldania.app.android.view.bindAdapter
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.show

import kotlin.properties.Delegates

/**
 * Both observable properties touch productAdapter, smartRefreshLayout and primaryAdapter in their
 * callbacks, so neither may be assigned before initView has created the adapters.
 */
class CategoryFragment : BaseLazyLoadFragment() {

    private val recyclerView: RecyclerView by lazy {
        findViewById(R.id.recyclerView)
    }
    private val discountSortBtn: TextView by lazy {
        findViewById(R.id.discountSortBtn)
    }
    private val xlSortBtn: TextView by lazy {
        findViewById(R.id.xlSortBtn)
    }
    private val priceSortBtn: FrameLayout by lazy {
        findViewById(R.id.priceSortBtn)
    }
    private val priceSortTxt: TextView by lazy {
        findViewById(R.id.priceSortTxt)
    }
    /**
     * Shows bannerList, which the banner request fills in place before notifying this view.
     */
    private val bannerViewPager: ConvenientBanner<BannerDto> by lazy {
        findViewById(R.id.categoryBannerViewPager)
    }
    private lateinit var productAdapter: CategoryProductAdapter
    private val primaryRecyclerView: RecyclerView by lazy {
        findViewById(R.id.primaryRecyclerView)
    }
    private val expandBtn: LinearLayout by lazy {
        findViewById(R.id.expandBtn)
    }
    private lateinit var topAdapter: CategoryTopAdapter
    private val topRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.topRecyclerView)
    }
    private val titleLayout by lazy {
        findViewById<LinearLayout>(R.id.titleLayout)
    }
    private val searchBtn by lazy {
        findViewById<TextView>(R.id.searchBtn)
    }
    private val smartRefreshLayout by lazy {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
    }
    private val ivBack by lazy {
        findViewById<View>(R.id.ivBack)
    }
    /**
     * Custom header and footer for the refresh layout; currentPosition's observer tells them
     * whether the first or last child category is selected.
     */
    private val refreshHeader by lazy {
        CategoryRefreshHeader(requireContext())
    }
    private val refreshFooter by lazy {
        CategoryRefreshFooter(requireContext())
    }

    private lateinit var primaryAdapter: CategoryPrimayAdapter


    companion object {
        const val CHOOSE_CATEGORY_ID = "choose_category_id"
        const val CHOOSE_BUSINESS_TYPE = "choose_business_type"

        const val SORT_DEFAULT = 0
        const val SORT_BY_RPICE_UP = 1
        const val SORT_BY_RPICE_DOWN = 2
        const val SORT_BY_VOL = 3 //销量
        const val SORT_BY_DISCOUNT = 4


        /**
         * Returns a fragment with the home flag stored as true, so the back button stays hidden,
         * and with lazy inflation requested from the base class.
         */
        fun newInstance(): CategoryFragment {
            val fragment = CategoryFragment()
            val bundle = Bundle()
            bundle.putBoolean("is_home_key", true)
            fragment.arguments = bundle
            fragment
                .setInflateLazy(true)
            return fragment
        }
    }

    /**
     * Optional category id from the arguments; fetchPageInfo preselects the matching top category,
     * or index 0 when none matches.
     */
    private var chooseCategoryId: String? = null

    private var isHomePage = true
    /**
     * Sent with every product query and to the search screen; defaults to retail unless the
     * arguments carry another value.
     */
    private var businessType: String = Constants.BusinessType.RETAIL

    /**
     * Missing arguments keep the defaults: home page on, no preselected category, retail business
     * type.
     */
    override fun setupArguments(args: Bundle?) {
        isHomePage = args?.getBoolean("is_home_key", true) ?: true
        chooseCategoryId = args?.getString(CHOOSE_CATEGORY_ID)
        args?.getString(CHOOSE_BUSINESS_TYPE)?.let { businessType = it }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_category
    }

    /**
     * Kept as one list instance because the banner view is handed this exact list once in initView
     * and later only notified of changes.
     */
    val bannerList = arrayListOf<BannerDto>()


    /**
     * The callback runs on every assignment, even of the same value; it turns off both load-more
     * mechanisms, rewinds to page 1, clears every sort highlight and then highlights only the
     * active sort. The caller still has to load page 1 itself.
     */
    private var sortType by Delegates.observable(SORT_DEFAULT) { _, _, newValue ->
        productAdapter.setEnableLoadMore(false)
        smartRefreshLayout.setEnableLoadMore(false)
        currentPage = 1
        priceSortBtn.isActivated = false
        priceSortTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            R.mipmap.ic_cate_sort_normal_icon,
            0
        )
        xlSortBtn.isActivated = false
        discountSortBtn.isActivated = false
        // SORT_DEFAULT matches no branch, so all three buttons stay unhighlighted with the neutral
        // price icon.
        when (newValue) {
            SORT_BY_RPICE_UP, SORT_BY_RPICE_DOWN -> {
                priceSortBtn.isActivated = true
                priceSortTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    if (newValue == SORT_BY_RPICE_UP) {
                        R.mipmap.ic_cate_sort_up_icon
                    } else {
                        R.mipmap.ic_cate_sort_down_icon
                    }, 0
                )
            }
            SORT_BY_VOL -> {
                xlSortBtn.isActivated = true
            }
            SORT_BY_DISCOUNT -> {
                discountSortBtn.isActivated = true

            }
        }
    }





    /**
     * Last page that loaded successfully with a full page of results; load-more asks for
     * currentPage + 1.
     */
    private var currentPage = 1


    override fun initView(view: View) {
        super.initView(view)

        // Back is shown only when the screen is not the home tab, and it finishes the host
        // activity.
        ivBack.show(!isHomePage)

        ivBack.onClick {
            requireActivity().finish()
        }
        // Pads the title bar by the status bar height so its content sits below the status bar.
        UIStatusBarHelper.setStatusBarHeightWithPadding(titleLayout)
        smartRefreshLayout.setRefreshHeader(refreshHeader)
        smartRefreshLayout.setRefreshFooter(refreshFooter)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        productAdapter = CategoryProductAdapter()
        recyclerView.bindAdapter(productAdapter)
        recyclerView.addItemDecoration(
            XLinearBuilder(requireContext())
                .setSpacing(8f)
                .build()
        )

        topRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        topAdapter = CategoryTopAdapter()
        topRecyclerView.adapter = topAdapter
        // Null items are ignored; otherwise the tap goes through the same path as the drop-down
        // dialog.
        topAdapter.setOnItemClickListener { _, _, position ->
            val category = topAdapter.getItem(position) ?: return@setOnItemClickListener
            chooseCategory(category, position)
        }

        primaryRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        primaryAdapter = CategoryPrimayAdapter()
        primaryRecyclerView.adapter = primaryAdapter

        // Cycles default or another sort to price up, then price down, then back to default; e.g.
        // from SORT_BY_VOL one tap gives SORT_BY_RPICE_UP and a second tap SORT_BY_RPICE_DOWN.
        priceSortBtn.setOnClickListener {
            val targetType = when (sortType) {
                SORT_BY_RPICE_UP -> {
                    SORT_BY_RPICE_DOWN
                }
                SORT_BY_RPICE_DOWN -> {
                    SORT_DEFAULT
                }
                else -> {
                    SORT_BY_RPICE_UP
                }
            }
            sortType = targetType
            loadProducts(1)
        }

        searchBtn.onClick {
            SearchActivity.start(requireContext(), businessType = businessType)
        }



        // Toggles between sales-volume sort and default; the discount button below works the same
        // way.
        xlSortBtn.setOnClickListener {
            val targetType = when (sortType) {
                SORT_BY_VOL -> {
                    SORT_DEFAULT
                }
                else -> {
                    SORT_BY_VOL
                }
            }
            sortType = targetType
            loadProducts(1)
        }

        discountSortBtn.setOnClickListener {
            val targetType = when (sortType) {
                SORT_BY_DISCOUNT -> {
                    SORT_DEFAULT
                }
                else -> {
                    SORT_BY_DISCOUNT
                }
            }
            sortType = targetType
            loadProducts(1)
        }

        // Only moves the selection; currentPosition's observer does the highlighting and reload.
        primaryAdapter.setOnItemClickListener { adapter, view, position ->
            currentPosition = position
        }

        // Off at first; loadProducts turns it on only after the last product page of a child
        // category, so an upward pull then moves to the next child.
        smartRefreshLayout.setEnableLoadMore(false)

        // Each banner page binds its picture and forwards a tap with its BannerDto to
        // UserManager.bannerClick.
        bannerViewPager.setPages(object : CBViewHolderCreator {
            override fun getLayoutId(): Int {
                return R.layout.item_category_banner_image
            }

            override fun createHolder(itemView: View?): Holder<*> {
                return object : Holder<BannerDto>(itemView) {
                    private var bannerImage: ImageView? = null

                    override fun initView(itemView: View?) {
                        bannerImage = itemView?.findViewById(R.id.banner_image)
                    }

                    override fun updateUI(data: BannerDto?) {
                        bannerImage?.showImage(data?.bannerPic)
                        bannerImage?.onClick {
                            UserManager.bannerClick(data, requireContext())
                        }
                    }

                }
            }
        }, bannerList)
            .setPageIndicator(
                intArrayOf(
                    R.drawable.shape_rect_unselect,
                    R.drawable.shape_rect_red_select
                )
            )
            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)


        // The adapter's own load-more fetches the next product page within the current category;
        // it starts off and is turned on once a full page arrives.
        productAdapter.setEnableLoadMore(false)
        productAdapter.setOnLoadMoreListener({
            loadProducts(currentPage + 1)
        }, recyclerView)

        // Both callbacks finish at once without loading; they only step currentPosition within the
        // child list bounds, and the observer then reloads.
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (currentPosition > 0) {
                    currentPosition -= 1
                }
                refreshLayout.finishRefresh(0)
            }

            // At the last child the index stays put, yet the assignment still fires the observer,
            // which reloads page 1 of that child.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (currentPosition < primaryAdapter.data.size - 1) {
                    currentPosition += 1
                }
                refreshLayout.finishLoadMore(0)
            }

        })

        // Runs the observer once now that all adapters exist; loadProducts returns early while
        // nothing is chosen yet.
        currentPosition = 0

        // The drop-down gets the current top categories and chosen index, and a pick there goes
        // through chooseCategory.
        expandBtn.onClick {
            XPopup.Builder(requireContext())
                .atView(titleLayout).isLightStatusBar(true)
                .asCustom(CategoryDropDownDialog(requireContext()).apply {
                    this.categoryList = topAdapter.data
                    this.choosePosition = topAdapter.choosePosition
                    this.chooseCall = { data, position ->
                        chooseCategory(data, position)
                    }
                })
                .show()


        }

        // Starts the category and banner requests that fill the empty views set up above.
        fetchPageInfo()
    }

    /**
     * Loads one product page for the chosen category and sort; page 1 replaces the list, later
     * pages append.
     */
    private fun loadProducts(page: Int) {
        // Drops any in-flight product request so a reply for an older category, sort or page
        // cannot land after this one.
        OkGo.getInstance().cancelTag(productAdapter)
        // Prefers the selected child category and falls back to the chosen top category; with
        // neither, nothing is requested.
        val choose = primaryAdapter.current ?: topAdapter.choose ?: return
        val builder = OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/listByCategory")
            .params("pageSize", Constants.PAGE_SIZE)
            .params("pageNum", page)
            .params("businessType", businessType)
            .params("categoryId", choose.id)
        // Default sort is sent as no parameter at all; the other sort codes go as their numbers.
        if (sortType != SORT_DEFAULT) {
            builder.params("sortType", sortType)
        }
        builder.tag(productAdapter)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>() {
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    // An empty or null first page still replaces the list, clearing old products;
                    // an empty later page adds nothing.
                    if (page == 1) {
                        productAdapter.setNewData(response.data)
                    } else if (response.data.isNullOrEmpty().not()) {
                        productAdapter.addData(response.data)
                    }
                    // A short page ends paging: e.g. with a page size of 20, a reply of 12 items
                    // turns off the adapter's load-more and hands the upward pull to the refresh
                    // layout for moving to the next child.
                    if (response.data.isNullOrEmpty() || response.data.size < Constants.PAGE_SIZE) {
                        productAdapter.setEnableLoadMore(false)
                        // Only the refresh layout's load-more is on here, so a further upward pull
                        // steps to the next child instead of asking for more pages.
                        smartRefreshLayout.setEnableLoadMore(true)
                    } else {
                        productAdapter.setEnableLoadMore(true)
                        currentPage = page
                        productAdapter.loadMoreComplete()
                    }

                    // Posted so the jump to the top happens after the list has taken the new data.
                    if (page == 1) {
                        if (response.data.isNullOrEmpty().not()) {
                            recyclerView.post {
                                recyclerView.scrollToPosition(0)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Scrolls the top row to the pick, fills the child list and hides it when there are no
     * children, clears the products, records the choice, and resets to the first child, which
     * reloads.
     */
    private fun chooseCategory(data: CategoryDto, position: Int) {
        topRecyclerView.scrollToPosition(position)
        primaryAdapter.setNewData(data.children)

        if (data.children.isNullOrEmpty()) {
            primaryRecyclerView.visibility = View.GONE
        } else {
            primaryRecyclerView.visibility = View.VISIBLE
        }
        // Cleared right away so products of the previous category do not show while the new ones
        // load.
        productAdapter.setNewData(null)
        topAdapter.putChoose(position)
        // Assigned even when already 0, because only the observer starts the reload for the new
        // category.
        currentPosition = 0
    }

    /**
     * Fires on every assignment: resets the sort (which itself resets paging and highlights),
     * marks the child in primaryAdapter, tells header and footer whether this is the first or last
     * child, toggles the banner and loads page 1.
     */
    private var currentPosition by Delegates.observable(0) { property, oldValue, newValue ->
        sortType = SORT_DEFAULT
        productAdapter.setEnableLoadMore(false)
        smartRefreshLayout.setEnableLoadMore(false)
        currentPage = 1
        primaryAdapter.putCurrent(newValue)
        refreshHeader.setIsTopPage(newValue == 0)
        refreshFooter.setIsBottomPage(newValue == primaryAdapter.data.size - 1)
        // The banner shows only on the first child and only if banners have arrived; the banner
        // callback applies the same rule when it lands later.
        if (newValue == 0) {
            if (bannerList.isNullOrEmpty().not()) {
                bannerViewPager.visibility = View.VISIBLE
            }
        } else {
            bannerViewPager.visibility = View.GONE
        }
        loadProducts(1)
    }

    /**
     * Sends the category and banner requests together; each is tagged with this fragment and only
     * acts on success.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<List<CategoryDto>>>("http://203.0.113.10:8585/app/product/category/list")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<CategoryDto>>>() {
                override fun onCallSuccess(response: LzyResponse<List<CategoryDto>>) {
                    topAdapter.setNewData(response.data)
                    if (response.data.isNullOrEmpty().not()) {
                        if (chooseCategoryId.isNullOrEmpty()) {
                            chooseCategory(response.data.get(0), 0)
                            topRecyclerView.scrollToPosition(0)
                        } else {
                            // When no id matches, find gives null and indexOf returns -1, which is
                            // then clamped to 0; e.g. ids [a, b, c] and a preselected b give index
                            // 1.
                            var defaultPosition = response.data.indexOf(
                                response.data.find {
                                    it.id == chooseCategoryId
                                }
                            )
                            defaultPosition = if (defaultPosition < 0) {
                                0
                            } else {
                                defaultPosition
                            }
                            chooseCategory(response.data.get(defaultPosition), defaultPosition)
                            topRecyclerView.scrollToPosition(defaultPosition)
                        }


                    }
                }
            })

        // Fetches banners of type 2 and copies them into bannerList in place.
        OkGo.get<LzyResponse<List<BannerDto>>>("http://203.0.113.10:8585/app/banner/list")
            .params("type", 2)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<BannerDto>>>() {
                override fun onCallSuccess(response: LzyResponse<List<BannerDto>>) {
                    if (response.data.isNullOrEmpty()) {
                        bannerViewPager.visibility = View.GONE
                    } else {
                        // The child list may already have moved past index 0 by the time banners
                        // arrive, so visibility follows the current selection.
                        bannerViewPager.visibility = if (currentPosition == 0) View.VISIBLE else View.GONE
                        bannerList.clear()
                        bannerList.addAll(response.data)
                        bannerViewPager.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Cancels pending product requests; the check covers a fragment destroyed before initView
     * created the adapter.
     */
    override fun onDestroy() {
        if (this::productAdapter.isInitialized) {
            OkGo.getInstance().cancelTag(productAdapter)
        }
        super.onDestroy()
    }
}
