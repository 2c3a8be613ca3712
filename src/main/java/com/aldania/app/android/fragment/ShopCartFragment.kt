/*
 * Shows the user's shopping cart as a header above a two-column grid of recommended products, with
 * a manage mode for deleting items and a checkout path. Cart data comes from ShopCartManager:
 * resetData groups its products into shopCarts, and two ShopCartAdapter instances, one for normal
 * mode and one for manage mode, render that same list. Change callbacks from ShopCartManager and
 * UserManager regroup the list, recompute the total or refresh the address label. Both listeners
 * are registered at the end of initView and removed in onDestroy. The refresh delegate regroups
 * the cart on each page load before fetching recommendations.
 */
package com.aldania.app.android.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.allen.library.SuperButton
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.littlejerk.rvdivider.builder.XLinearBuilder
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.LocationActivity
import com.aldania.app.android.activity.my.MyCouponActivity
import com.aldania.app.android.activity.product.FrequentPurchaseActivity
import com.aldania.app.android.activity.product.SubmitOrderActivity
import com.aldania.app.android.adapter.HomeProductAdapter
import com.aldania.app.android.adapter.ShopCartAdapter
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.base.BaseLazyLoadFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.entity.CartProductInfo
import com.aldania.app.android.entity.CouponDto
import com.aldania.app.android.entity.GroupProductInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.entity.SubmitOrderIntent
import com.aldania.app.android.manager.HandleType
import com.aldania.app.android.manager.OnDataChangeListener
import com.aldania.app.android.manager.OnShopCartChangeListener
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.util.findViewById
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.view.bindAdapter
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.parseBigDecimal
import com.aldania.app.android.view.scaleFormat
import com.aldania.app.android.view.show
import java.math.BigDecimal
import java.util.Locale

/**
 * Listens to cart changes through OnShopCartChangeListener and to the chosen delivery address
 * through OnDataChangeListener.
 */
class ShopCartFragment : BaseLazyLoadFragment(), OnShopCartChangeListener,
    OnDataChangeListener<AddressDto> {


    /**
     * Views are bound lazily, so they can only be touched after the layout is inflated, from
     * initView onward.
     */
    private val setLayout: LinearLayout by lazy { findViewById(R.id.setLayout) }
    private val setDeleteBtn: SuperButton by lazy { findViewById(R.id.setDeleteBtn) }
    private val setAllCheckBtn: TextView by lazy { findViewById(R.id.setAllCheckBtn) }
    private val settingRecyclerView: RecyclerView by lazy { findViewById(R.id.settingRecyclerView) }
    private val unManageBtn: TextView by lazy { findViewById(R.id.unManageBtn) }
    private val normalLayout: LinearLayout by lazy { findViewById(R.id.normalLayout) }
    private val buyBtn: SuperButton by lazy { findViewById(R.id.buyBtn) }
    private val priceTxt: TextView by lazy { findViewById(R.id.priceTxt) }
    private val allCheckBtn: TextView by lazy { findViewById(R.id.allCheckBtn) }
    private val smartRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.smartRefreshLayout) }
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val manageBtn: TextView by lazy { findViewById(R.id.manageBtn) }
    private val couponBtn: TextView by lazy { findViewById(R.id.couponBtn) }
    private val commonBuyBtn: TextView by lazy { findViewById(R.id.commonBuyBtn) }
    private val communityBtn: TextView by lazy { findViewById(R.id.communityBtn) }
    /**
     * Inflated with recyclerView as the parent for layout params but not attached; initView adds
     * it to mAdapter as a header.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.item_shop_cart_header,
            recyclerView,
            false
        )
    }

    /**
     * Looked up inside headerView rather than the fragment root, because these views live in the
     * header layout.
     */
    private val shopCartRecyclerView: RecyclerView by lazy { findHeaderViewById(R.id.shopCartRecyclerView) }
    private val recommendTitleIcon: View by lazy { findHeaderViewById(R.id.recommendTitleIcon) }
    private val ivBack: View by lazy { findViewById(R.id.ivBack) }
    private val ivBack2: View by lazy { findViewById(R.id.ivBack2) }

    /**
     * These lateinit adapters are assigned in initView; resetData and calcuTotalPrice read them,
     * so calling either earlier throws.
     */
    private lateinit var shopCartAdapter: ShopCartAdapter
    private lateinit var mAdapter: HomeProductAdapter
    private lateinit var setCartAdapter: ShopCartAdapter
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener(false) {
            override fun invokeFragment(block: (BaseFragment) -> Unit) {
                block.invoke(this@ShopCartFragment)
            }

            /**
             * Each page load first rebuilds the grouped cart from ShopCartManager, so
             * pull-to-refresh also refreshes the cart header.
             */
            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>?) -> Unit,
                actionError: (Int, String) -> Unit
            ) {
                resetData()
                if (UserManager.isShowRecommend) {
                    OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/like")
                        .tag(this@ShopCartFragment)
                        .params("pageSize", Constants.PAGE_SIZE)
                        .params("pageNum", page)
                        .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                            override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                                actionSuccess.invoke(page, response.data)
                            }

                            override fun onCallError(error: String) {
                                super.onCallError(error)
                                actionError.invoke(page, error)
                            }
                        })
                } else {
                    // With recommendations turned off, success is reported with a null list, so
                    // the refresh still completes without a request.
                    actionSuccess.invoke(page, null)
                }

            }
        }
    }

    /**
     * Shared by both cart adapters and only mutated in place, so a clear and refill in resetData
     * is seen by both.
     */
    private val shopCarts: ArrayList<MultiItemEntity> = arrayListOf()
    /**
     * True unless the arguments say otherwise; false shows the back buttons, which close the host
     * activity.
     */
    private var isHomePage = true
    companion object {
        fun newInstance(): ShopCartFragment {
            val cartFragment =
                ShopCartFragment()
            cartFragment.setInflateLazy(true)
            return cartFragment
        }
    }

    override fun setupArguments(args: Bundle?) {
        // A missing bundle or a missing key both fall back to true.
        isHomePage = args?.getBoolean("is_home_key", true) ?: true

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shop_cart

    }

    /**
     * Overridden with an empty body, so this hook draws nothing for the fragment.
     */
    override fun showLoadingView(wrapperView: View, emptyText: String, emptyImageResId: Int) {

    }

    override fun initView(view: View) {
        super.initView(view)
        UIStatusBarHelper.setViewForStatusBarMargin(communityBtn)
        if (isHomePage) {
            ivBack.visibility = View.GONE
            ivBack2.visibility = View.GONE
        } else {
            ivBack.visibility = View.VISIBLE
            ivBack2.visibility = View.VISIBLE
            ivBack.onClick {
                activity?.finish()
            }
            ivBack2.onClick {
                activity?.finish()
            }
        }
        //商品区
        recyclerView.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        //适配器
        mAdapter = HomeProductAdapter(lifecycle)
        recyclerView.adapter = mAdapter
        mAdapter.addHeaderView(headerView)
        // Keeps the cart header visible even when the recommendation grid is empty.
        mAdapter.setHeaderAndEmpty(true)


        shopCartRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        shopCartAdapter = ShopCartAdapter(shopCarts)
        // Only the normal-mode adapter recomputes the price on a check change; manage mode shows
        // no total.
        shopCartAdapter.productCheckAction = {
            calcuTotalPrice()
        }
        shopCartRecyclerView.bindAdapter(shopCartAdapter)
        shopCartRecyclerView.addItemDecoration(
            XLinearBuilder(requireContext())
                .setSpacing(8f)
                .build()
        )

        settingRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        setCartAdapter = ShopCartAdapter(shopCarts)
        settingRecyclerView.addItemDecoration(
            XLinearBuilder(requireContext())
                .setSpacing(8f)
                .build()
        )
        settingRecyclerView.bindAdapter(setCartAdapter)
        // Switches to manage mode and redraws its list, since check changes may have happened
        // while it was hidden.
        manageBtn.setOnClickListener {
            normalLayout.visibility = View.GONE
            setLayout.visibility = View.VISIBLE
            setCartAdapter.notifyDataSetChanged()
        }
        unManageBtn.setOnClickListener {
            normalLayout.visibility = View.VISIBLE
            setLayout.visibility = View.GONE
            shopCartAdapter.notifyDataSetChanged()
        }
        // isActivated holds the select-all state; toggling applies it to every product in
        // ShopCartManager, then recomputes the total.
        allCheckBtn.setOnClickListener {
            val checked = !allCheckBtn.isActivated
            ShopCartManager.instance.products.forEach {
                shopCartAdapter.checkProduct(it, checked)
            }
            calcuTotalPrice()
            allCheckBtn.isActivated = checked
            shopCartAdapter.notifyDataSetChanged()
        }
        // Manage-mode select-all marks items in setCartAdapter only, so it does not change the
        // checkout selection or the price.
        setAllCheckBtn.setOnClickListener {
            val checked = !setAllCheckBtn.isActivated
            ShopCartManager.instance.products.forEach {
                setCartAdapter.checkProduct(it, checked)
            }
            setAllCheckBtn.isActivated = checked
            setCartAdapter.notifyDataSetChanged()
        }
        commonBuyBtn.onClick {
            ActivityMessenger.startActivity(
                requireContext(),
                FrequentPurchaseActivity::class
            )
        }
        communityBtn.onClick {
            LocationActivity.start(requireActivity(), UserManager.chooseAddess) { address ->
                UserManager.putAddress(address)
            }
        }
        // Walks the manage adapter's handleAddMap through an explicit iterator so entries can be
        // removed during the loop without a ConcurrentModificationException.
        setDeleteBtn.onClick {
            val map = setCartAdapter.handleAddMap
            val iterator: MutableIterator<MutableMap.MutableEntry<String, Boolean>> =
                map.iterator()
            while (iterator.hasNext()) {
                val (key, value) = iterator.next()
                // Only entries marked true are dropped from the map and sent to ShopCartManager
                // with HandleType.remove; ids no longer in the cart are just dropped.
                if (value) {
                    iterator.remove()
                    val productInfo = ShopCartManager.instance.products.firstOrNull {
                        it.id == key
                    }
                    if (productInfo != null) {
                        ShopCartManager
                            .instance
                            .addProduct(
                                requireContext(),
                                productInfo,
                                HandleType.remove,
                                true
                            )
                    }
                }
            }
        }
        couponBtn.onClick {
            MyCouponActivity.start(requireContext(), 0)
        }
        // Gathers the checked products, then stops at the first failing check: nothing selected,
        // mixed business types, or a new-user product tip; only then opens SubmitOrderActivity.
        buyBtn.onClick {
            //下单
            val ids = arrayListOf<String>()
            var businessTypeTemp: String? = null
            var checkNum = 0
            var canSubmitOrder = false
            var hasDifferAuthOrder = false
            var canBuyNovicePackage = false
            ShopCartManager.instance.products.forEach { it ->
                if (this.shopCartAdapter.isChecked(it)) {
                    // checkNum sums quantities, not rows; two rows with num 2 and 3 give 5.
                    checkNum += it.num
                    ids.add(it.id)
                    // The infix "or" on Boolean accumulates the flag: it becomes true once any
                    // checked item has the vip product type.
                    canSubmitOrder = canSubmitOrder or (it.productType.compareTo(Constants.ProductType.vip) == 0)
                    canBuyNovicePackage =
                        canBuyNovicePackage or (it.productType.compareTo(Constants.ProductType.newUser) == 0)
                    // The first checked item with a non-empty businessType becomes the reference;
                    // return@forEach skips to the next product. With types A, A, B, the third item
                    // sets hasDifferAuthOrder.
                    if (businessTypeTemp.isNullOrEmpty()) {
                        businessTypeTemp = it.businessType
                        return@forEach
                    }
                    hasDifferAuthOrder =
                        hasDifferAuthOrder or (businessTypeTemp != it.businessType)
                }
            }

            //是否可下单
            if (canSubmitOrder) {
                val isVip = UserManager.userInfo().isVip
            }

            //非新人购买新人商品
            val isNewUser = UserManager.userInfo().isNewUser
            // A new user keeps the flag false, so the tip below only appears when a new-user
            // product is checked by someone who is not a new user.
            if (canBuyNovicePackage && isNewUser) {
                canBuyNovicePackage = false
            }

            // Zero means no checked item, or only checked items with a quantity of 0; a dialog
            // asks the user to pick products first.
            if (checkNum == 0) {
                MessageInfoDialog.Builder(requireContext())
                    .content("请先选择商品")
                    .okText("确定")
                    .build {
                        isDestroyOnDismiss(true)
                    }.show()
                return@onClick
            }

            // Blocks checkout when the checked items span more than one business type and asks the
            // user to place separate orders.
            if (hasDifferAuthOrder) {
                MessageInfoDialog.Builder(requireContext())
                    .title("提示")
                    .content("零售和餐饮采购商品不支持同时下单，请分别下单，感谢理解！")
                    .okText("确定")
                    .build {
                        isDestroyOnDismiss(true)
                    }.show()
                return@onClick
            }

            val tipMessage = if (canBuyNovicePackage) {
                "您的商品中包含新人商品，已购买过新人商品"
            } else null
            if (!tipMessage.isNullOrEmpty()) {
                MessageInfoDialog.Builder(requireContext())
                    .title("提示")
                    .content(tipMessage).apply {
                        okText("确认")
                    }.build().show()
                return@onClick
            }
            // Only the ids of checked cart rows are passed on; the order screen works from those
            // ids.
            SubmitOrderActivity.start(
                requireContext(),
                SubmitOrderIntent().setCartIds(ids)
            )
        }

        // Order matters here: the delegate must be bound before the first load, and fetchPageInfo
        // fills the cart before the listeners start reacting to changes.
        recommendTitleIcon.show(UserManager.isShowRecommend)
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView)
        fetchPageInfo()
        ShopCartManager.instance.addOnListChangedListener(this)
        UserManager.addAddressChangedListener(this)
        this.loadAddress()

    }
    /**
     * On every resume, the label of unused coupons is refreshed. The cart is reloaded only on
     * later resumes, because initView has already built it on the first.
     */
    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        OkGo.get<LzyResponse<List<CouponDto>>>("http://203.0.113.10:8585/app/coupon/storeCouponUser/myList")
            .params("queryFlag", Constants.CouponStatus.not_use)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<CouponDto>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<CouponDto>>) {
                    // A null coupon list shows a count of 0.
                    couponBtn.text = String.format("优惠券(%d)", response.data?.size ?: 0)
                }
            })
        if (!firstResume) ShopCartManager.instance.reload()
    }

    /**
     * Fired by UserManager when the chosen address changes; the label is re-read from UserManager,
     * not from the passed value.
     */
    override fun onDataChange(data: AddressDto) {
        this.loadAddress()
    }

    private fun loadAddress() {
        val address = UserManager.chooseAddess
        // A null or empty address shows the "not set" text.
        if (address.address.isNullOrEmpty()) {
            communityBtn.text = "未设置"
        } else {
            communityBtn.text =
                address.address ?: ""
        }
    }

    /**
     * Totals price times quantity over the items checked in shopCartAdapter; for example, a price
     * of "12.50" with num 2 adds 25.00. BigDecimal avoids floating-point rounding in the sum.
     */
    private fun calcuTotalPrice() {
        var priceTemp = BigDecimal("0")
        var checkNum = 0
        ShopCartManager.instance.products.forEach {
            if (shopCartAdapter.isChecked(it)) {
                checkNum += it.num
                priceTemp += it.price.parseBigDecimal() * it.num.toString().parseBigDecimal()
            }
        }
        priceTxt.text = priceTemp.scaleFormat(2, true)
        // With nothing checked, the button shows the plain label; with 3 units checked, it shows
        // the label followed by "(3)".
        buyBtn.text = if (checkNum == 0) "结算" else String.format(
            Locale.getDefault(),
            "结算(%d)",
            checkNum
        )
    }

    /**
     * Any count change clears the select-all state. The total is recomputed only when the changed
     * item is checked, since unchecked items never add to it.
     */
    override fun onCartCountChange(isFormCart: Boolean, dataDto: CartProductInfo) {
        allCheckBtn.isActivated = false
        if (shopCartAdapter.isChecked(dataDto)) this.calcuTotalPrice()
    }

    /**
     * Rebuilds shopCarts from ShopCartManager. Normal products are keyed by their own id; every
     * other product type is keyed by its type as text, so items of one special type are merged
     * into one group.
     */
    fun resetData() {
        shopCarts.clear()
        val originCarts = ShopCartManager.instance.products
        val temp = linkedMapOf<String, MutableList<CartProductInfo>>()
        for (originCart in originCarts) {
            val key =
                if (originCart.productType == Constants.ProductType.normal) originCart.id else originCart.productType.toString()
            // A linked map keeps keys in first-seen order, so groups appear where their first
            // product was in the cart.
            val cartsTemp= temp.getOrPut(key) { arrayListOf() }
            cartsTemp.add(originCart)
        }
        for ((key, value) in temp) {
            // Length tells the two key kinds apart: a product id such as "1024" is added as a
            // single row, while a one-character type key such as "3" becomes a GroupProductInfo.
            // For a multi-character key, only value[0] is shown.
            if (key.length > 1) {
                shopCarts.add(value[0])

            } else {
                // The type key is turned back into a number for the group.
                shopCarts.add(GroupProductInfo(value, Common.parseInt(key)))
            }
        }
        // Both adapters are notified because either mode's list may be on screen.
        this.calcuTotalPrice()
        setCartAdapter.notifyDataSetChanged()
        shopCartAdapter.notifyDataSetChanged()

    }

    /**
     * Cart contents changed in ShopCartManager, so the grouped list and total are rebuilt.
     */
    override fun onCartDataChange() {
        this.resetData()
    }

    override fun fetchPageInfo() {
        this.resetData()
    }


    /**
     * Clears the per-id state held in both adapters for a product that left the cart.
     */
    override fun onProductRemove(product: CartProductInfo) {
        shopCartAdapter.removeHandle(product.id)
        setCartAdapter.removeHandle(product.id)

    }

    /**
     * The result is cast to whatever view type the caller declares.
     */
    private fun <T : View?> findHeaderViewById(@IdRes id: Int): T {
        return headerView.findViewById(id)
    }

    /**
     * Unregisters the listeners that initView added, so the singletons no longer call back into
     * this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        ShopCartManager.instance.removeOnListChangedListener(this)
        UserManager.removeAddressChangedListener(this)
    }
}
