/*
 * A bottom popup where the user picks a product SKU and remarks, sees its price and sets a
 * quantity, then confirms through okAction. The caller sets showProductInfo, handleType and
 * okAction before the popup is created, because onCreate reads them once to build the adapter and
 * the buttons. Every SKU or remark click goes through choose(), which records skuPosition and
 * refreshes the price, name, cart count and stock limit. The confirm button checks the selection
 * and stock, then passes product, SKU, remark and count to okAction and dismisses.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lihang.ShadowLayout
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.R
import com.aldania.app.android.adapter.ProductSpecifitionAdapter
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.entity.SkuInfo
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.dp
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.FixFlexboxLayoutManager
import com.aldania.app.android.view.SpacingItemDecoration
import com.aldania.app.android.view.button.AnimShopButton
import com.aldania.app.android.view.button.IOnAddDelListener
import com.aldania.app.android.view.onClick

class ChooseProductSpecificationDialog(context: Context) : BottomPopupView(context) {

    private lateinit var mAdapter: ProductSpecifitionAdapter

    /**
     * Read during onCreate, so setting it after the popup is created does not rebuild the
     * adapter's SKU list.
     */
    var showProductInfo: ProductInfo? = null

    /**
     * Holds one of the companion constants; it sets the button text, whether the quantity row is
     * shown, whether stock is checked and whether the cart count is preloaded.
     */
    var handleType = 0

    /**
     * The position last passed to choose(); remark clicks and the restored cart remarks reuse it
     * to refresh the view.
     */
    private var skuPosition = 0

    var okAction: ((productInfo: ProductInfo, skuInfo: SkuInfo, remark: String, count: Int) -> Unit)? = null

    /**
     * JvmName avoids a JVM signature clash with the setter Kotlin generates for the var; returning
     * the popup lets calls be chained.
     */
    @JvmName("showProductInfoSet") fun setShowProductInfo(info: ProductInfo?) = apply { showProductInfo = info }
    @JvmName("okActionSet") fun setOkAction(action: (ProductInfo, SkuInfo, String, Int) -> Unit) = apply { okAction = action }

    /**
     * Values for handleType.
     */
    companion object {
        /// 加入购物车
        const val cart = 0

        /// 立即购买
        const val buy = 1

        /// 发起砍价
        const val bargaining = 2
    }

    private lateinit var btTopBarrier: Barrier

    private lateinit var productImageView: ImageView

    private lateinit var productImageLayout: ShadowLayout

    private lateinit var nameTxt: TextView

    private lateinit var priceTxt: TextView

    private lateinit var normalPriceTxt: TextView

    private lateinit var priceLayout: LinearLayout

    private lateinit var topLayout: ConstraintLayout

    private lateinit var line1: View

    private lateinit var specifRecyclerView: RecyclerView

    private lateinit var cartBtn: AnimShopButton

    private lateinit var numberLayout: LinearLayout

    private lateinit var line2: View

    private lateinit var okBtn: SuperButton

    /**
     * Binds every lateinit view field, so it must run before any of them are touched; onCreate
     * passes the popup itself as the root.
     */
    private fun initViews(rootView: View) {
        btTopBarrier = rootView.findViewById(R.id.btTopBarrier)
        productImageView = rootView.findViewById(R.id.productImageView)
        productImageLayout = rootView.findViewById(R.id.productImageLayout)
        nameTxt = rootView.findViewById(R.id.nameTxt)
        priceTxt = rootView.findViewById(R.id.priceTxt)
        normalPriceTxt = rootView.findViewById(R.id.normalPriceTxt)
        priceLayout = rootView.findViewById(R.id.priceLayout)
        topLayout = rootView.findViewById(R.id.topLayout)
        line1 = rootView.findViewById(R.id.line1)
        specifRecyclerView = rootView.findViewById(R.id.specifRecyclerView)
        cartBtn = rootView.findViewById(R.id.cartBtn)
        numberLayout = rootView.findViewById(R.id.numberLayout)
        line2 = rootView.findViewById(R.id.line2)
        okBtn = rootView.findViewById(R.id.okBtn)
    }

    override fun onCreate() {
        super.onCreate()

        initViews(this)

        specifRecyclerView.layoutManager = FixFlexboxLayoutManager(context)
        specifRecyclerView.addItemDecoration(SpacingItemDecoration(16.dp, 8.dp))

        // The adapter is built once from skuList(), which may be null.
        mAdapter = ProductSpecifitionAdapter(showProductInfo?.skuList())
        specifRecyclerView.adapter = mAdapter

        mAdapter.setSkuItemClickListener { _, _, position ->
            choose(position)
        }

        // Rerunning choose() on the current position makes the cart count follow the new remark
        // combination.
        mAdapter.setRemarkItemClickListener { _, _ ->
            choose(skuPosition)
        }

        cartBtn.setOnAddDelListener(object : IOnAddDelListener {
            override fun onAddSuccess(count: Int) {}

            override fun onDelSuccess(count: Int) {}

            // Refuses every count change until a SKU can be resolved.
            override fun checkCount(oldCount: Int, newCount: Int): Boolean {
                return getChooseSku() != null
            }
        })

        // Limit the list height so the dialog never exceeds its max height
        specifRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                specifRecyclerView.layoutParams?.also {
                    if (it is ConstraintLayout.LayoutParams) {
                        val top = line1.top + line1.height
                        // Caps the list so everything above and below it fits in maxHeight. With
                        // maxHeight 1600, line1 ending at 400, a parent 1000 high and the barrier
                        // at 800, the bottom part takes 200 and the cap is 1600 - 400 - 200 =
                        // 1000.
                        it.matchConstraintMaxHeight = maxHeight - top - ((specifRecyclerView.parent as View).height - btTopBarrier.top)
                        specifRecyclerView.layoutParams = it
                    }
                }
                // Removed after the first pass, so the cap is computed only once.
                specifRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        productImageView.showImage(showProductInfo?.image)
        nameTxt.text = Common.parseEmpty(showProductInfo?.name)
        priceTxt.text = Common.parseEmpty(showProductInfo?.price)
        normalPriceTxt.text = Common.parseEmpty(showProductInfo?.marketPrice)

        okBtn.onClick {
            val product = showProductInfo ?: return@onClick
            val chooseSkuInfo = getChooseSku() ?: run {
                Toaster.show("请选择规格")
                return@onClick
            }

            val count = cartBtn.count
            // Bargaining hides the quantity row, so it skips this check. In the other modes, a
            // count of 3 against a stock of 2 shows the toast and stops.
            if (handleType != bargaining && count > chooseSkuInfo.stock) {
                Toaster.show("库存不足")
                return@onClick
            }

            okAction?.invoke(product, chooseSkuInfo, mAdapter.chooseRemark, count)
            dismiss()
        }

        // With no SKUs the list is collapsed to zero height.
        if (showProductInfo?.skuList().isNullOrEmpty()) specifRecyclerView.layoutParams.height = 0

        if (handleType == bargaining) {
            numberLayout.visibility = GONE
        }

        okBtn.setText(when (handleType) {
            buy -> "立即购买"
            bargaining -> "开始砍价"
            else -> "加入购物车"
        })

        // Preselects position 0; for a single-spec product choose() uses skus[0] whatever the
        // position.
        choose(0)

        showProductInfo?.also {
            val sku = when {
                it.isMultipleSpec -> mAdapter.getItemSku(skuPosition)
                else -> it.skus?.safeGet(0)
            } ?: return@also

            // When this product and SKU are already in the cart with remarks, those remarks, split
            // on "、", are restored as the adapter's selection.
            ShopCartManager.instance.getCartProduct(it.id, sku.id)?.also {
                it.specRemarks?.also {
                    mAdapter.setChooseRemark(it.split("、"))
                    // The cart count depends on the chosen remarks, so it is read again.
                    choose(skuPosition)
                }
            }
        }
    }

    /**
     * Multi-spec products return the adapter's current selection; other products return their
     * first SKU. Returns null when there is no product or no SKU.
     */
    fun getChooseSku(): SkuInfo? {
        val product = showProductInfo ?: return null
        return when {
            product.isMultipleSpec -> mAdapter.chooseSku
            else -> product.skus?.safeGet(0)
        }
    }

    /**
     * Resolves the SKU for a position the same way getChooseSku() does, but by index instead of
     * the adapter's selection.
     */
    private fun choose(position: Int) {
        skuPosition = position

        val product = showProductInfo ?: return
        val chooseSkuInfo: SkuInfo? = when {
            product.isMultipleSpec -> mAdapter.getItemSku(position)
            else -> product.skus?.safeGet(0)
        }
        // When no SKU resolves, the price, name and counter keep their earlier values.
        chooseSkuInfo ?: return
            mAdapter.setChoosedSkuPosition(position)
            priceTxt.text = Common.parseEmpty(chooseSkuInfo.price)
            normalPriceTxt.text = Common.parseEmpty(chooseSkuInfo.marketPrice)
            val shopCartCount = when {
                // Only cart mode starts from the amount already in the cart; takeIf turns any
                // non-positive result into 0.
                handleType == cart -> ShopCartManager.instance.getCartCount(product, chooseSkuInfo, mAdapter.chooseRemark).takeIf { it > 0 } ?: 0
                else -> 0
            }
        // The product name is passed as the second argument for when the SKU name is empty.
        nameTxt.text = Common.parseEmpty(chooseSkuInfo.name, Common.parseEmpty(product.name))
        cartBtn.setCount(shopCartCount)
        // The counter's maximum follows the chosen SKU's stock.
        cartBtn.setMaxCount(chooseSkuInfo.stock).invalidate()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_product_specification
    }

    /**
     * 80% of the screen height; the global layout listener subtracts from this value.
     */
    override fun getMaxHeight(): Int {
        return (XPopupUtils.getScreenHeight(context) * 0.8f).toInt()
    }

    override fun getPopupHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
