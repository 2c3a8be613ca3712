/*
 * Keeps one in-memory copy of the shopping cart, fills it from the server, and changes it through
 * add, reduce and delete requests. After each successful response it updates the local list, tells
 * the registered OnShopCartChangeListener objects, and redraws the views bound to that product id.
 * Views register through bindView and are held weakly in cartViewMap, grouped by product id and
 * tagged with an optional sku id, which notifyView later uses to work out their counts. Edits go
 * through the public addProduct, which sorts the product kind and may open a specification dialog,
 * then through the private addProduct, which picks the request. The shared instance comes from
 * getInstance, and init fills the cart only for a logged-in user.
 */
package com.aldania.app.android.manager

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.BargainingDetailActivity
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.ChooseProductSpecificationDialog
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.CartProductInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.OnProductListener
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.entity.SkuInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.FlyAnimUtil
import com.aldania.app.android.util.ObservableArrayList
import com.aldania.app.android.util.OnLifecycleObserver
import com.aldania.app.android.view.button.AnimShopButton
import com.aldania.app.android.view.button.IOnAddDelListener
import com.aldania.app.android.view.show
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * Acts as the change listener of its own cart list, so list-level changes reach listeners as
 * onCartDataChange.
 */
class ShopCartManager : ObservableArrayList.OnListChangedListener {
    private val tag = "ShopCartManager"
    /**
     * The list is created on first use and registers this manager as its listener at that moment,
     * so onListChanged works only through this instance.
     */
    private val productCarts by lazy {
        ObservableArrayList<CartProductInfo>().also {
            it.addOnListChangedListener(this)
        }
    }
    /**
     * Product id maps to the views showing it. Each pair holds a sku id, or null when the bound
     * product was not a CartProductInfo, plus a weak view reference. notifyView uses the sku to
     * choose between a per-sku count and the product total.
     */
    private val cartViewMap = hashMapOf<String, ArrayList<Pair<String?, WeakReference<View>>>>()
    /**
     * Holds at most one observer per FragmentActivity, found by context, and held weakly. Each one
     * purges that activity's views from cartViewMap when the activity is destroyed.
     */
    private val lifecycleObservers = arrayListOf<WeakReference<OnLifecycleObserver>>()
    /**
     * Listeners are held strongly, so each one stays until removeOnListChangedListener is called.
     */
    private val listeners = arrayListOf<OnShopCartChangeListener>()
    /**
     * When true, request callbacks get the context as BaseActivity (if it is one) as their
     * activity argument; otherwise they get null.
     */
    private var isShowLoadingDialog = false

    fun init() {
        //登录情况下，刷新购物车
        if (UserManager.isLogin()) {
            // Without a login nothing is loaded and the cart stays empty until reload is called.
            reload()
        }
    }

    //region 购物车缓存
    fun reload() {
        OkGo.get<LzyResponse<List<CartProductInfo>>>("http://203.0.113.1:8585/app/product/cart/list").execute(object :
            SimpleHttpCallback<LzyResponse<List<CartProductInfo>>>() {
            override fun onCallSuccess(response: LzyResponse<List<CartProductInfo>>) {
                // The list is cleared before filling, so lines missing from the server's answer
                // are dropped; a null data field leaves an empty cart.
                productCarts.clearEx()
                response.data?.let {
                    productCarts.addAllEx(it)
                }
                // Called explicitly after clearEx and addAllEx, so listeners get one
                // onCartDataChange for the whole reload.
                onListChanged()
            }
        })
    }

    fun getCartCount(
        product: ProductInfo,
        skuInfo: SkuInfo? = null,
        chooseRemarks: String? = null
    ): Int {
        // A given sku narrows the count to that sku; without one, every sku of the product is
        // summed.
        return if (skuInfo != null) {
            getCartCount(product.id, skuInfo.id, chooseRemarks)
        } else {
            getCartCount(product.id, null, chooseRemarks)
        }
    }

    /**
     * A cart line counts only its own sku, while any other product counts all its cart lines.
     */
    private fun getCartCount(product: OnProductListener): Int {
        return if (product is CartProductInfo) {
            getCartCount(product.productId(), product.productSkuId)
        } else {
            getCartCount(product.productId(), null)
        }
    }

    /**
     * A null or empty skuId matches every line of the product, and empty chooseRemarks skips the
     * remark filter. Example: lines sku A num 2 and sku B num 3 give 5 for a null sku and 2 for A.
     * No match gives 0.
     */
    fun getCartCount(productId: String, skuId: String?, chooseRemarks: String? = null): Int {
        val isSkuEmpty = skuId.isNullOrEmpty()
        return productCarts.filter {
            val isEqual = if (isSkuEmpty) {
                it.productId == productId
            } else {
                it.productId == productId && it.productSkuId == skuId
            }
            val isRemarksEqual =
                if (chooseRemarks.isNullOrEmpty()) true else it.specRemarks == chooseRemarks
            isEqual && isRemarksEqual
        }.sumBy {
            it.num
        }
    }

    /**
     * 获取购物车对应项
     */
    fun getCartProduct(productId: String, skuId: String?): CartProductInfo? {
        // Returns the first match in list order; with no sku, a product with several sku lines
        // yields whichever line comes first.
        val isSkuEmpty = skuId.isNullOrEmpty()
        return productCarts.firstOrNull {
            if (isSkuEmpty) {
                it.productId == productId
            } else {
                it.productId == productId && it.productSkuId == skuId
            }
        }
    }

    /**
     * Returns the manager's own list instance, not a separate list.
     */
    val products: ObservableArrayList<CartProductInfo> get() {
        return productCarts
    }
    //endregion

    fun convertView(
        cartBtn: AnimShopButton,
        item: OnProductListener,
        isCartPage: Boolean = false
    ) {
        val mContext = cartBtn.context
        // The button starts from the cart's count for this item: its own sku for a cart line, all
        // skus otherwise.
        cartBtn.setCount(getCartCount(item))
        // A productVol of zero or less is treated as no upper limit on the button.
        cartBtn.setMaxCount(if (item.productVol() > 0) item.productVol() else Int.MAX_VALUE)
        cartBtn.setOnAddDelListener(object : IOnAddDelListener {
            override fun onAddSuccess(count: Int) {
                // Each step the button accepts is sent as a single add or reduce, one unit,
                // through the public addProduct.
                addProduct(mContext, item, HandleType.add, isCartPage, cartBtn)
            }

            override fun onDelSuccess(count: Int) {
                addProduct(mContext, item, HandleType.reduce, isCartPage, cartBtn)
            }

            // Returning false stops the button from changing its own count; in those cases the new
            // count comes back later through notifyView after the server answers.
            override fun checkCount(oldCount: Int, newCount: Int): Boolean {
                // When UserManager.toLogin returns true, the change is refused.
                if (UserManager.toLogin(mContext)) {
                    return false
                }
                // Bargain products never change the count here; they open the bargaining detail
                // page instead.
                if (item is ProductInfo && item.productType == Constants.ProductType.bargain) {
                    //砍价
                    BargainingDetailActivity.start(mContext, item)
                    return false
                }
                // On the cart page, going down to zero asks for confirmation first. The line is
                // removed only on OK, and the button keeps its old count meanwhile.
                if (isCartPage && newCount == 0) {
                    //删除
                    MessageInfoDialog.Builder(mContext).content("是否从购物车删除？")
                        .cancleText("取消").okText("确定").okClick {
                            addProduct(mContext, item, HandleType.remove)
                        }.build().show()
                    return false
                }
                // Multi-spec items always return false. An increase goes through the public
                // addProduct, which opens the specification dialog for a ProductInfo.
                if (item.isMultipleChoose(true)) {
                    //主页/分类页点击增减按钮
                    if (oldCount < newCount) {
                        //增加
                        addProduct(mContext, item, HandleType.add, isCartPage, cartBtn)
                    } else if (!item.isMultipleChoose(false) || oldCount <= 1) {
                        //减少
                        val skuId: String? = if (item.isMultipleChoose(false)) {
                            //购物车那边多规格
                            productCarts.firstOrNull {
                                // The first cart line of this product supplies the sku to reduce,
                                // so with several sku lines only that first one is affected.
                                it.productId == item.productId()
                            }?.productSkuId
                        } else {
                            item.productSkuIdVal()
                        }
                        // With no sku found nothing is sent, and the button stays unchanged.
                        if (!skuId.isNullOrEmpty()) {
                            // Dropping to zero removes the line; any other decrease reduces it by
                            // the difference, for example 3 to 2 sends a count of 1.
                            if (newCount == 0) {
                                addProduct(
                                    mContext,
                                    item,
                                    skuId = skuId,
                                    specRemarks = "",
                                    handleType = HandleType.remove,
                                    handleCount = 0,
                                    isFromCart = isCartPage,
                                    fromView = cartBtn
                                )
                            } else {
                                addProduct(
                                    mContext,
                                    item,
                                    skuId = skuId,
                                    specRemarks = "",
                                    handleType = HandleType.reduce,
                                    handleCount = abs(newCount - oldCount),
                                    isFromCart = isCartPage,
                                    fromView = cartBtn
                                )
                            }
                        }
                    } else {
                        //购物车那边多规格
                        addProduct(mContext, item, HandleType.add, isCartPage, cartBtn)
                    }
                    // Every multi-spec path ends here, so the button itself never applies the new
                    // count.
                    return false
                } else if (newCount > oldCount && newCount > item.productVol()) {
                    // Single-spec items cannot be raised past productVol; for example with vol 5,
                    // going from 5 to 6 is refused.
                    return false
                }
                // Any other change falls back to the default check of IOnAddDelListener.
                return super.checkCount(oldCount, newCount)
            }
        })
    }

    fun bindView(item: OnProductListener?, floatView: View?) {
        // Binds under the item's product id; a null item leaves the id null, and the overload
        // below then does nothing.
        bindView(item?.productId(), item, floatView)
    }

    /**
     * Draws the view at once from the cart, then registers it so later cart changes redraw it.
     */
    fun bindView(id: String?, product: OnProductListener?, view: View?) {
        if (view == null) {
            return
        }
        if (id.isNullOrEmpty()) {
            return
        }
        if (product == null) {
            // With no product given, the first cart line for the id is drawn with the total over
            // all skus. If the id is not in the cart, nothing is drawn but the view is still
            // registered.
            productCarts.firstOrNull {
                it.productId == id
            }?.let { data ->
                handleView(view, data, getCartCount(id, null))
            }
        } else {
            // With a product, handleView works out the count itself through getCartCount(product).
            handleView(view, product)
        }
        //记录生命周期
        (view.context as? FragmentActivity)?.also { activity ->
            lifecycleObservers.firstOrNull {
                it.get()?.context == activity
            } ?: let {
                val observer = OnLifecycleObserver(activity).apply {
                    setOnDestroyAction {
                        // On destroy, the observer and every bound view whose context is that
                        // activity are dropped, so the map holds no views from finished screens.
                        lifecycleObservers.removeIf { it.get()?.context == activity }
                        cartViewMap.forEach { entry ->
                            entry.value.removeIf { pair ->
                                (pair.second.get()?.context == context).also { isEqual ->
                                    if (isEqual) {
                                        Log.e(
                                            tag,
                                            "回收 view " + "id:${entry.key} view:${pair.second.get()}"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // The observer is held weakly, like the views.
                lifecycleObservers.add(WeakReference(observer))
            }
        }
        Log.e(tag, "bind view " + "id:$id view:${view}")
        // A view already bound under this id is not added again and keeps the sku tag from its
        // first bind.
        cartViewMap[id]?.also {
            if (!it.any { pair ->
                    pair.second.get() == view
                }) {
                it.add(
                    Pair(
                        if (product is CartProductInfo) product.productSkuId else null,
                        WeakReference(view)
                    )
                )
            }
            cartViewMap[id] = it
        } ?: let {
            // The first view for an id starts a new list.
            cartViewMap[id] = arrayListOf(
                Pair(
                    if (product is CartProductInfo) product.productSkuId else null,
                    WeakReference(view)
                )
            )
        }
        debugBind()
    }

    private fun debugBind() {
        // Logs how many view entries are bound across all ids.
        Log.e("ShopCartManager count", "${cartViewMap.entries.sumBy { it.value.size }}")
    }

    fun unBindView(item: OnProductListener?, floatView: View?) {
        unBindView(item?.productId(), item, floatView)
        debugBind()
    }

    /**
     * With an id, the view is removed only from that id's list; without one, every id's list is
     * searched.
     */
    fun unBindView(id: String?, product: OnProductListener?, view: View?) {
        if (view == null) {
            return
        }
        if (!id.isNullOrEmpty()) {
            cartViewMap[id]?.also {
                it.removeIf { pair ->
                    (pair.second.get() == view).also { isEqual ->
                        if (isEqual) {
                            Log.e(tag, "unBind view " + "id:$id view:${view}")

                        }
                    }
                }
            }
        } else {
            cartViewMap.forEach { entry ->
                entry.value.removeIf { pair ->
                    (pair.second.get() == view).also { isEqual ->
                        if (isEqual) {
                            Log.e(tag, "unBind view " + "id:$id view:${view}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws every live view bound to the product. Sku-tagged views show that sku's count and the
     * rest show the product total; for example lines A=2 and B=3 show 2 on an A-tagged view and 5
     * on an untagged one.
     */
    private fun notifyView(product: CartProductInfo) {
        cartViewMap[product.productId]?.forEach {
            it.second.get()?.also { view ->

                product.productId.also { productId ->
                    if (it.first.isNullOrEmpty()) {
                        handleView(view, product, getCartCount(productId, null))
                    } else {
                        handleView(view, product, getCartCount(productId, it.first))
                    }
                }
            }
        }
    }

    /**
     * A null count is worked out from the product itself. Views of other types are left untouched.
     */
    private fun handleView(view: View, product: OnProductListener, count: Int? = null) {
        val mCartCount = count ?: getCartCount(product)
        Log.e(tag, "notify view " + "id:${product.productId()} view:${view}")
        if (view is ImageView) {
            // Activated only while the count is below productVol; with vol 5, a count of 4
            // activates it and 5 does not. The countTxt sibling inside the same parent shows the
            // number and is hidden at zero.
            view.isActivated = mCartCount < product.productVol()
            (view.parent as? View)?.also {
                it.findViewById<TextView>(R.id.countTxt)?.also { tv ->
                    tv.show(mCartCount > 0)
                    tv.text = "$mCartCount"
                }
            }
        } else if (view is AnimShopButton) {
            view.setCount(mCartCount)
        } else if (view is TextView) {
            // A plain TextView is hidden at zero and otherwise shows the count.
            view.show(mCartCount > 0)
            view.text = "$mCartCount"
        }
    }

    /**
     * The JvmName keeps this getter from clashing with getTotalCount() in the JVM signatures.
     */
    val totalCount @JvmName("totalCountOf") get() = getTotalCount()

    /**
     * 获取总数量
     */
    fun getTotalCount(): Int {
        // Sums num over every cart line, across all products and skus.
        var count = 0
        productCarts.forEach {
            count += it.num
        }
        return count
    }

    //region 购物车操作
    fun removeCart(context: Context, cartId: String) {
        // Looks the line up by its cart id; an unknown id sends nothing.
        productCarts.firstOrNull {
            it.id == cartId
        }?.let {
            addProduct(context, it, HandleType.remove, false, null)
        }
    }

    /**
     * Passes view as fromView, and falls back to anchor only when view is null.
     */
    fun addProduct(context: Context, item: OnProductListener, handleType: HandleType, isFromCart: Boolean = false, view: View? = null, anchor: View? = null) =
        addProduct(context, item, handleType, isFromCart, fromView = view ?: anchor)

    /**
     * Returns true only when the private overload sent a request; the dialog, bargain and login
     * paths return false.
     */
    fun addProduct(
        context: Context, info: OnProductListener, handleType: HandleType,
        isFromCart: Boolean = false, fromView: View? = null
    ): Boolean {
        if (UserManager.toLogin(context)) {
            return false
        }
        when (info) {
            is ProductInfo -> {
                if (info.productType == Constants.ProductType.bargain) {
                    //砍价
                    BargainingDetailActivity.start(context, info)
                    return false
                }
                // For multi-spec products the dialog picks a sku and a target quantity, and OK
                // sends only the difference from the cart. Example: with 2 in the cart, choosing 5
                // adds 3, choosing 1 reduces by 1, choosing 0 removes the line, and choosing 2
                // sends nothing.
                return if (info.isMultipleChoose(true)) {
                    XPopup.Builder(context).isDestroyOnDismiss(true).asCustom(
                        ChooseProductSpecificationDialog(context).also {
                            it.setShowProductInfo(info)
                            it.setOkAction { product, sku, remarks, num ->
                                val mCartCount = getCartCount(product.id, sku.id)
                                val mNum = abs(num - mCartCount)
                                if (num != mCartCount) {
                                    if (num == 0) {
                                        addProduct(
                                            context,
                                            info,
                                            skuId = sku.id,
                                            specRemarks = remarks,
                                            handleType = HandleType.remove,
                                            handleCount = 0,
                                            isFromCart = isFromCart,
                                            fromView = fromView
                                        )
                                    } else if (mCartCount < num) {
                                        addProduct(
                                            context,
                                            info,
                                            skuId = sku.id,
                                            specRemarks = remarks,
                                            handleType = HandleType.add,
                                            handleCount = mNum,
                                            isFromCart = isFromCart,
                                            fromView = fromView
                                        )
                                    } else {
                                        addProduct(
                                            context,
                                            info,
                                            skuId = sku.id,
                                            specRemarks = remarks,
                                            handleType = HandleType.reduce,
                                            handleCount = mNum,
                                            isFromCart = isFromCart,
                                            fromView = fromView
                                        )
                                    }
                                }
                            }
                        }
                    ).show()
                    // Returns false at once, because any change happens later in the dialog's OK
                    // action.
                    false
                } else {
                    // Single-spec products use their first sku's id, or the product id when there
                    // are no skus.
                    addProduct(
                        context,
                        info,
                        skuId = info.skus?.getOrNull(0)?.id ?: info.productId(),
                        specRemarks = "",
                        handleType,
                        1,
                        isFromCart,
                        fromView
                    )
                }
            }
            is CartProductInfo -> {
                // A cart line is changed by its own sku, one unit at a time.
                return addProduct(
                    context, info, skuId = info.productSkuId, specRemarks = "",
                    handleType, 1, isFromCart, fromView
                )
            }
            else -> {
                // Any other product kind uses its product id as the sku.
                return addProduct(
                    context,
                    info,
                    skuId = info.productId(),
                    specRemarks = "",
                    handleType,
                    1,
                    isFromCart,
                    fromView
                )
            }
        }
    }

    /**
     * @param skuId 必传，如果没有规格集合,传商品id
     * @param specRemarks 规格已经选好的备注
     * @param isFromCart 是否来自购物车
     */
    private fun addProduct(
        context: Context,
        info: OnProductListener,
        skuId: String,
        specRemarks: String,
        handleType: HandleType,
        handleCount: Int,
        isFromCart: Boolean = false,
        fromView: View? = null
    ): Boolean {
        // productVol is the purchase limit checked by the add branch.
        val productVol = info.productVol()
        // A cart line is used directly. Otherwise the matching line is looked up by product and
        // sku for multi-spec items, and by product only for the rest; null means the item is not
        // in the cart yet.
        val data = if (info is CartProductInfo) {
            info
        } else {
            productCarts.firstOrNull {
                if (info.isMultipleChoose(true)) {
                    it.productId == info.productId() && it.productSkuId == skuId
                } else {
                    it.productId == info.productId()
                }
            }
        }
        // A reduce that would reach zero or less becomes a remove; with num 1, reducing by 1
        // removes the line, while with num 3 it stays a reduce. Add and remove keep their type.
        val mType = if (data != null && handleType == HandleType.reduce) {
            if (data.num - handleCount <= 0) {
                HandleType.remove
            } else {
                HandleType.reduce
            }
        } else {
            handleType
        }
        when (mType) {
            HandleType.add -> {
                // 当前总数
                val currentCount = data?.num ?: 0
                //所购总数
                val allCount = currentCount + handleCount
                //----- 判断购买数量大于限购数量 -----
                if (allCount > productVol) {
                    // The limit uses only this line's current num plus the added amount. For
                    // example, vol 5, num 4, adding 2 gives 6, so it is refused and no request is
                    // sent.
                    Toaster.show("已达限购数量，无法加购更多啦")
                    return false
                }
                // The request carries the sku, the amount added and the chosen spec remarks.
                OkGo.get<LzyResponse<CartProductInfo>>("http://203.0.113.1:8585/app/product/cart/add").params(
                    mapOf(
                        "productSkuId" to skuId,
                        "num" to "$handleCount",
                        "specRemarks" to specRemarks
                    )
                ).also {
                    // Requests are tagged with this manager instance.
                    it.tag(this)
                }.execute(object :
                    SimpleHttpCallback<LzyResponse<CartProductInfo>>(activity = (if (isShowLoadingDialog) context as? BaseActivity else null)) {
                    // A new line is appended from the response and listeners get onProductAdd. An
                    // existing line has its num raised locally by the amount sent rather than read
                    // from the response.
                    override fun onCallSuccess(response: LzyResponse<CartProductInfo>) {
                        if(data == null){
                            response.data.also { resultData ->
                                productCarts.add(resultData)
                                notifyListener {
                                    it.onProductAdd(resultData)
                                }
                                onCartCountChange(isFromCart, resultData)
                            }
                        }else{
                            data.num += handleCount
                            onCartCountChange(isFromCart, data)
                        }
                        // The fly animation plays only outside the cart page and needs a fromView
                        // plus a target view in the activity; the main tab text is tried first,
                        // then shopCartView.
                        if (!isFromCart) {
                            //----- 添加动画 -----
                            fromView?.also {
                                (context as? Activity)?.also { activity ->
                                    (activity.findViewById(R.id.mainTab3Txt)
                                        ?: activity.findViewById<View?>(R.id.shopCartView))?.also { toView ->
                                        FlyAnimUtil(context).setFromView(fromView).setToView(toView)
                                            .setDrawableId(R.drawable.ball_round_bg)
                                            .playAnimation(null)
                                    }
                                }
                            }
                        }
                    }

                    // On failure, fromView is redrawn from the unchanged cart, so a button that
                    // already moved its count shows the cart's value again.
                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        if(fromView != null){
                            handleView(fromView, info)
                        }
                    }
                })
            }
            HandleType.reduce -> {
                // Reduce and remove need an existing cart line; without one nothing is sent and
                // the result is false.
                data ?: return false
                OkGo.get<LzyResponse<CartProductInfo>>("http://203.0.113.1:8585/app/product/cart/reduce").params(
                    mapOf(
                        "id" to data.id,
                        "num" to "$handleCount"
                    )
                ).also {
                    it.tag(this)
                }.execute(object :
                    SimpleHttpCallback<LzyResponse<CartProductInfo>>(activity = (if (isShowLoadingDialog) context as? BaseActivity else null)) {
                    override fun onCallSuccess(response: LzyResponse<CartProductInfo>) {
                        // The local num drops by the amount sent once the server accepts, then
                        // listeners and views are updated.
                        data.num -= handleCount
                        onCartCountChange(isFromCart, data)
                    }
                })
            }
            HandleType.remove -> {
                data ?: return false
                // Delete sends the cart line id as idsStr.
                OkGo.get<LzyResponse<String>>("http://203.0.113.1:8585/app/product/cart/delete")
                    .params(mapOf("idsStr" to data.id)).also {
                        it.tag(this)
                    }.execute(object :
                        SimpleHttpCallback<LzyResponse<String>>(activity = (if (isShowLoadingDialog) context as? BaseActivity else null)) {
                        override fun onCallSuccess(response: LzyResponse<String>) {
                            // The line is removed before the count callbacks, so notifyView
                            // redraws bound views with counts that no longer include it.
                            productCarts.remove(data)
                            notifyListener {
                                it.onProductRemove(data)
                            }
                            onCartCountChange(isFromCart, data)
                        }
                    })
            }
        }
        // Reached only after a request was sent, so true means a request was issued, not that the
        // server accepted it.
        return true
    }

    /**
     * 添加数据变化监听
     */
    fun addOnListChangedListener(listener: OnShopCartChangeListener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * 移除数据变化监听
     */
    fun removeOnListChangedListener(listener: OnShopCartChangeListener) {
        listeners.remove(listener)
    }

    /**
     * 数据集合发生变化
     */
    override fun onListChanged() {
        // Forwards any list-level change to every listener as onCartDataChange.
        notifyListener {
            it.onCartDataChange()
        }
    }

    //region 数量变化
    internal fun onCartCountChange(isFormCart: Boolean, dataDto: CartProductInfo) {
        // Listeners are told first, then the bound views for the product are redrawn.
        notifyListener {
            it.onCartCountChange(isFormCart, dataDto)
        }
        notifyView(dataDto)
    }

    internal fun notifyListener(block: (OnShopCartChangeListener) -> Unit) {
        // Listeners are called in the order they were added.
        listeners.forEach {
            block.invoke(it)
        }
    }

    fun clean() {
        // Clears only the local cart and sends no request. Each line is reported as removed and
        // the data change is announced while the lines are still present, then the list is
        // emptied; bound views are not redrawn here.
        productCarts.forEach {
            notifyListener { changeListener ->
                changeListener.onProductRemove(it)
            }
        }
        notifyListener {
            it.onCartDataChange()
        }
        productCarts.clear()
    }

    companion object {
        private var cachedInstance: ShopCartManager? = null
        val instance @JvmName("instanceOf") get() = getInstance()

        @JvmStatic
        fun getInstance(): ShopCartManager {
            if (cachedInstance == null) // 第一次判断
            {
                synchronized(ShopCartManager::class) {
                    if (cachedInstance == null) // 第二次判断
                    {
                        cachedInstance =
                            ShopCartManager()
                    }
                }
            }
            return cachedInstance!!
        }
    }
}
