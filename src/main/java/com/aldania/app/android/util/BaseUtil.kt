/*
 * Extension helpers shared across screens: an app-update check that fetches version data over OkGo
 * and hands it to UpdateAppManager, JSON-body helpers for OkGo requests, bounds-checked list
 * access, Glide image loading for views and list holders, MagicIndicator tab strips bound to a
 * ViewPager, and builders that fill containers with product tag chips or comment thumbnails.
 * Outside textPlaceHolder's drawable cache, the helpers keep no state of their own and act only on
 * their receiver. Both container builders call removeAllViews first, so calling them again on a
 * recycled row replaces its content instead of appending to it.
 */
package com.aldania.app.android.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.lzy.okgo.request.PostRequest
import com.lzy.okgo.request.PutRequest
import com.lzy.okgo.request.DeleteRequest
import com.vector.update_app.Action
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.UpdateCallback
import com.aldania.app.android.App
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ProductCommentImagesActivity
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductLableInfo
import com.aldania.app.android.entity.UpdateDto
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.view.ColorTransitionAndBoldPagerTitleView
import com.aldania.app.android.view.layout.wrap_content
import com.aldania.app.android.view.show
import com.yanzhenjie.album.Album
import java.util.Locale
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

//<editor-fold desc="general">

fun BaseActivity.updateApp(silentUpdate: Boolean, noNewAppAction: (() -> Unit)? = null) {
    // Starts an update check whose version data comes from requestHttp below. With silentUpdate
    // true, no loading dialog and no toast appear. noNewAppAction runs whenever noNewApp is
    // reported, silent or not, so callers can chain their next step after the check.
    UpdateAppManager.Builder()
        .setActivity(this)
        .setThemeColor(Color.parseColor("#FA8A28"))
        .setUpdateUrl("https://raw.githubusercontent.com/WVector/AppUpdateDemo/master/json/json.txt")
        .setTopOffset(14.dp)
        .setTopPic(R.mipmap.ic_update_app_top_bg)
        .setHttpManager(OkGoUpdateHttpUtil())
        .build()
        .checkNewApp2(object : UpdateCallback() {
            override fun onBefore() {
                // The loading dialog is shown only for a user-started check, and onAfter hides it
                // under the same condition, so the show and hide calls stay paired.
                if (!silentUpdate) showLoadingDialog()
            }

            override fun onAfter() {
                if (!silentUpdate) hideLoadingDialog()
            }

            override fun noNewApp(error: String?) {
                // The message is shown only for non-silent checks. The optional action on the next
                // line runs in both modes.
                if (!silentUpdate) Toaster.show(error)
                noNewAppAction?.invoke()
            }

            // Fetches the latest version record with type=android and converts it into the
            // UpdateAppBean the update library expects. Exactly one of success or error is called
            // for each request. The request is tagged with this callback object, so it can be
            // cancelled through that tag.
            override fun requestHttp(success: Action<UpdateAppBean>, error: Action<String>) {
                OkGo.get<LzyResponse<UpdateDto>>("http://203.0.113.10:8585/app/appVersion/getLast")
                    .params("type", "android")
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<UpdateDto>>(false) {
                        override fun onCallSuccess(response: LzyResponse<UpdateDto>) {
                            // A response with null data yields a null result, which is reported
                            // through error rather than success.
                            val result = response.data?.let {
                                UpdateAppBean().apply {
                                    // The update flag is derived by comparing the installed
                                    // versionName with the server version through
                                    // Common.isNewVersion. For example, if isNewVersion("1.2.0",
                                    // "1.3.0") is true, the flag is "Yes"; otherwise it is "No".
                                    setUpdate(if (Common.isNewVersion(packageManager.getPackageInfo(packageName, 0).versionName, it.version)) "Yes" else "No")
                                    newVersion = it.version
                                    apkFileUrl = it.downloadUrl
                                    updateLog = it.description
                                    // Only an updateType of exactly 1 sets isConstraint. Any other
                                    // value, including 0, leaves it false.
                                    isConstraint = it.updateType == 1
                                }
                            }
                            if (result == null) {
                                error.onAction("获取版本信息失败")
                            } else {
                                success.onAction(result)
                            }
                        }

                        override fun onCallError(e: String?) {
                            super.onCallError(e)
                            // A null error text falls back to the same fixed failure message used
                            // for missing data, so error always receives a non-null string.
                            error.onAction(e ?: "获取版本信息失败")
                        }
                    })
            }
        })
}
//</editor-fold>

//<editor-fold desc="网络">
fun <T> PostRequest<T>.paramEx(params: Map<String, Any?>): PostRequest<T> {
    // Serializes the map with Convert.toJson and sends it as a JSON request body through upJson.
    // The overloads below differ only in the accepted argument type, and Kotlin picks the most
    // specific one at each call site.
    return upJson(Convert.toJson(params))
}

fun <T> PostRequest<T>.paramEx(params: Any): PostRequest<T> {
    return upJson(Convert.toJson(params))
}

fun <T> PostRequest<T>.paramEx(params: List<Any?>): PostRequest<T> {
    return upJson(Convert.toJson(params))
}

fun <T> PutRequest<T>.paramEx(params: Map<String, Any?>): PutRequest<T> {
    return upJson(Convert.toJson(params))
}

fun <T> DeleteRequest<T>.paramEx(params: Map<String, Any?>): DeleteRequest<T> {
    return upJson(Convert.toJson(params))
}
//</editor-fold>

//<editor-fold desc="BaseFragment">

fun <T : View> BaseFragment.id(viewId: Int) = lazy<T?> {
    rootView?.findViewById(viewId)
}

/**
 * 查找View
 * 在调用之前必须先初始化布局
 */
fun <T : View> BaseFragment.findViewById(viewId: Int): T {
    // rootView!! throws a NullPointerException when the layout has not been created yet, unlike
    // the lazy id helper above, which yields null.
    return rootView!!.findViewById(viewId)
}
//</editor-fold>

//<editor-fold desc="扩展类">
fun <T> List<T>?.safeGet(position: Int): T? {
    // Returns null instead of throwing for a null list, an empty list or an out-of-range index.
    // For a 3-item list, positions 0 to 2 return items, while 3 and -1 return null.
    if (isNullOrEmpty()) {
        return null
    }
    return if (position in 0..lastIndex) {
        get(position)
    } else {
        null
    }
}

@JvmName("safeGetOf") fun <T> safeGet(list: List<T>?, position: Int) = list.safeGet(position)

fun <T> List<T>?.getSpan(length: Int): List<T>? {
    // Null or empty input gives null. For a list of 5, a length of 2 gives a subList view of the
    // first 2 items, backed by the original list, while a length of 7 returns the same list
    // unchanged. A negative length makes subList throw.
    return when {
        this == null || isEmpty() -> null
        length < size -> subList(0, length)
        else -> this
    }
}

fun <T> Collection<T>?.safeGet(position: Int): T? {
    if (this.isNullOrEmpty()) return null
    // elementAt follows the collection's iteration order, so for non-list collections the index
    // depends on that order and the lookup walks the elements.
    return if (position in 0 until size) {
        elementAt(position)
    } else {
        null
    }
}
//</editor-fold>

//<editor-fold desc="单独的方法">
fun ImageView.showImage(url: String?, placeholder: Int = R.drawable.shape_c1c8d7_10) {
    // The same drawable is used both while loading and when loading fails, so a failed load leaves
    // the placeholder visible.
    Glide.with(this)
        .load(url)
        .placeholder(placeholder)
        .error(placeholder)
        .into(this)
}

/**
 * This needs its own JVM name for the same reason as safeGetOf. The ImageView extension compiles
 * to an identical static showImage(ImageView, String, int).
 */
@JvmName("showImageOf") fun showImage(view: ImageView, url: String?, placeholder: Int = R.drawable.shape_c1c8d7_10) = view.showImage(url, placeholder)

fun BaseViewHolder.showImage(viewId: Int, url: String?, placeholder: Int = R.drawable.shape_c1c8d7_10): BaseViewHolder {
    // Returns the holder so calls can be chained with other BaseViewHolder setters.
    getView<ImageView>(viewId).showImage(url, placeholder)
    return this
}

fun BaseViewHolder.setActivated(viewId: Int, isActivated: Boolean): BaseViewHolder {
    getView<View>(viewId).isActivated = isActivated
    return this
}

/*
只设置文本样式，空了就是隐藏
*/
fun BaseViewHolder.formatHtmlAndGone(viewId: Int, value: String?): BaseViewHolder {
    // For a null or empty value, Common.formatHtml is not called, so the view keeps its previous
    // text and only its visibility changes.
    if (value.isNullOrEmpty()) {
        setGone(viewId, false)
    } else {
        getView<TextView>(viewId).run {
            Common.formatHtml(this, value)
            // setGone is called with true only after the HTML text has been applied.
            setGone(viewId, true)
        }
    }
    return this
}
//</editor-fold>

//<editor-fold desc="Activity">

/**
 * 查找View
 * 在调用之前必须先初始化布局
 */
fun <T : View> Activity.id(viewId: Int) = lazy<T> { findViewById(viewId) }
//</editor-fold>

//<editor-fold desc="MagicIndicator">

fun MagicIndicator.createAndBind(
    viewPager: ViewPager,
    titles: List<String>,
    normalColor: Int = R.color.c_999999,
    selectedColor: Int = R.color.c_333333,
    selectedTextSize: Float = 16f,
    normalTextSize: Float = 16f,
    autoFixTitle: Boolean = false,
    warpperColor: Int? = null
) {
    // Builds a navigator whose adapter creates one title view per entry in titles, installs it on
    // this indicator and then binds it to the pager. Both builders in this section run that same
    // install-then-bind sequence. The color parameters are color resource ids, resolved through
    // ContextCompat.getColor inside each title view.
    CommonNavigator(viewPager.context).apply {
        // Adjust mode spreads the titles across the indicator's width, and the title weights below
        // decide each title's share.
        isAdjustMode = true
        adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return if (autoFixTitle) {
                    // With autoFixTitle, each title's width share is proportional to its character
                    // count. Titles of 3 and 7 characters split the width 3:7.
                    titles[index].length.toFloat()
                } else {
                    super.getTitleWeight(context, index)
                }
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionAndBoldPagerTitleView(context).apply {
                    this.normalColor = ContextCompat.getColor(context, normalColor)
                    this.selectedColor = ContextCompat.getColor(context, selectedColor)
                    this.text = titles[index]
                    // Tapping a title switches the pager page, and the bind at the end of this
                    // function keeps the indicator in step with swipes.
                    this.setOnClickListener { viewPager.currentItem = index }
                    this.setNormalTextSize(normalTextSize)
                    this.setSelectedTextSize(selectedTextSize)
                }

            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // A non-null warpperColor draws a tall rounded block (32dp high, 8dp corners, no
                // vertical offset) in that color, in place of the thin underline below.
                if (warpperColor != null) {
                    return LinePagerIndicator(context).apply {
                        lineHeight = 32.dp.toFloat()
                        roundRadius = 8.dp.toFloat()
                        yOffset = 0f
                        setColors(warpperColor)
                    }
                }
                return LinePagerIndicator(context).apply {
                    // MODE_EXACTLY gives the underline a fixed width of 20dp instead of the
                    // title's width.
                    setMode(LinePagerIndicator.MODE_EXACTLY)
                    lineWidth = 20f.dp2px.toFloat()
                    lineHeight = 3f.dp2px.toFloat()
                    roundRadius = 3f.dp2px.toFloat()
                    setColors(Color.parseColor("#FD5D4A"))
                }
            }
        }
    }.run {
        // The outer receiver must be named explicitly, because inside run the plain this is the
        // navigator.
        this@createAndBind.navigator = this
    }
    // Binding forwards the pager's scroll and selection events to the indicator. Without it, the
    // titles would not follow swipes.
    ViewPagerHelper.bind(this, viewPager)
}

fun MagicIndicator.createAndBindForOrder(
    viewPager: ViewPager,
    titles: List<String>
) {
    // Order-page variant: adjust mode is left unset, 8dp padding is added on both sides, and each
    // title is inflated from a custom layout with no indicator line.
    CommonNavigator(viewPager.context).apply {
        setRightPadding(8.dp)
        setLeftPadding(8.dp)
        adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return CommonPagerTitleView(context).apply {
                    val contentView: View =
                        LayoutInflater.from(context).inflate(R.layout.view_my_order_pager, null)
                    val titleTxt: TextView = contentView.findViewById(R.id.titleTxt)
                    titleTxt.text = titles[index]
                    // The inflated layout becomes the title's content, and titleTxt is captured by
                    // the listener below to toggle its state.
                    setContentView(contentView)
                    setOnPagerTitleChangeListener(object :
                        CommonPagerTitleView.OnPagerTitleChangeListener {
                        override fun onSelected(index: Int, totalCount: Int) {
                            // Selection is shown only through the activated state of titleTxt, so
                            // the layout's drawables or colors must respond to that state.
                            titleTxt.isActivated = true
                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            titleTxt.isActivated = false
                        }

                        // onEnter and onLeave are left empty, so the style changes only when a
                        // selection completes, not gradually during a swipe.
                        override fun onEnter(
                            index: Int,
                            totalCount: Int,
                            enterPercent: Float,
                            leftToRight: Boolean
                        ) {

                        }

                        override fun onLeave(
                            index: Int,
                            totalCount: Int,
                            leavePercent: Float,
                            leftToRight: Boolean
                        ) {

                        }

                    })
                    setOnClickListener {
                        viewPager.currentItem = index
                    }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // Returning null means no indicator line is drawn under these titles.
                return null
            }
        }
    }.run {
        this@createAndBindForOrder.navigator = this
    }
    ViewPagerHelper.bind(this, viewPager)
}

//</editor-fold>

//<editor-fold desc="数据填充">

fun ViewGroup.appendProductTag(tags: List<ProductLableInfo>?, maxShowCount: Int = 2) {
    // Existing children are cleared before the empty check, so a null or empty list leaves the
    // container empty.
    removeAllViews()
    if (tags.isNullOrEmpty()) return
    tags.forEachIndexed { index, productLableInfo ->
        if (index < maxShowCount) {
            // Tags without an icon become a single text chip. Tags with an icon become a
            // horizontal row of a 19dp image plus blue text.
            if (productLableInfo.icon.isNullOrEmpty()) {
                val view = TextView(context).also { view ->
                    view.layoutParams = ViewGroup.MarginLayoutParams(
                        wrap_content.let {
                            // A positive wrap_content value is treated as a dp size and converted,
                            // while zero or negative values pass through unchanged.
                            if (it > 0) {
                                it.dp
                            } else {
                                it
                            }
                        },
                        view.layoutParams?.height ?: 0
                    )
                    // Replaces the params built just above, keeping their width and setting an
                    // 18dp height. A new view has no params, so the first object's height was 0.
                    view.layoutParams = ViewGroup.MarginLayoutParams(
                        view.layoutParams?.width ?: 0,
                        18.dp
                    )
                    view.setPadding(8.dp, view.paddingTop, 8.dp, view.paddingBottom)
                    view.text = Common.parseEmpty(productLableInfo.name)
                    view.textSize = 12f
                    view.setTextColor(
                        ContextCompat.getColorStateList(
                            view.context,
                            R.color.c_fd3f3f
                        )
                    )
                    view.setBackgroundResource(R.drawable.shape_category_pdt_yh_bg)
                    view.gravity = Gravity.CENTER
                    // The first chip gets no start margin and later chips get 8dp, which spaces
                    // the chips without a leading gap.
                    if (index == 0) {
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                            MarginLayoutParamsCompat.setMarginStart(this, 0.dp)
                        }
                    } else {
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                            MarginLayoutParamsCompat.setMarginStart(this, 8.dp)
                        }
                    }
                }
                addView(view)
            } else {
                // Width and height are set in two steps, as for the text chip. Each new
                // MarginLayoutParams keeps the dimension set by the previous step.
                val layout = LinearLayout(context).also { layout ->
                    layout.layoutParams = ViewGroup.MarginLayoutParams(
                        wrap_content.let {
                            if (it > 0) {
                                it.dp
                            } else {
                                it
                            }
                        },
                        layout.layoutParams?.height ?: 0
                    )
                    layout.layoutParams = ViewGroup.MarginLayoutParams(
                        layout.layoutParams?.width ?: 0,
                        wrap_content.let {
                            if (it > 0) {
                                it.dp
                            } else {
                                it
                            }
                        }
                    )

                    // A LinearLayout is horizontal by default, so the icon and text sit side by
                    // side, centered vertically.
                    layout.gravity = Gravity.CENTER_VERTICAL
                }
                layout.apply {

                    val imageView = ImageView(context).apply {
                        layoutParams = ViewGroup.MarginLayoutParams(
                            19.dp,
                            layoutParams?.height ?: 0
                        )
                        // The second assignment keeps the 19dp width from the first and adds a
                        // 19dp height, giving a square icon.
                        layoutParams = ViewGroup.MarginLayoutParams(
                            layoutParams?.width ?: 0,
                            19.dp
                        )
                        showImage(productLableInfo.icon)
                        layout.addView(this)
                    }
                    val textView = TextView(context).also { view ->
                        view.layoutParams = ViewGroup.MarginLayoutParams(
                            wrap_content.let {
                                if (it > 0) {
                                    it.dp
                                } else {
                                    it
                                }
                            },
                            view.layoutParams?.height ?: 0
                        )
                        view.layoutParams = ViewGroup.MarginLayoutParams(
                            view.layoutParams?.width ?: 0,
                            wrap_content.let {
                                if (it > 0) {
                                    it.dp
                                } else {
                                    it
                                }
                            }
                        )
                        view.text = Common.parseEmpty(productLableInfo.name)
                        view.textSize = 12f
                        view.setTextColor(Color.parseColor("#4B9DFE"))
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                            // A 1dp start margin separates the text from the icon.
                            MarginLayoutParamsCompat.setMarginStart(this, 1.dp)
                        }
                        layout.addView(view)
                    }

                    // Inside apply, layoutParams refers to the row itself, so the row gets the
                    // same spacing rule as the text chips.
                    if (index == 0) {
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                            MarginLayoutParamsCompat.setMarginStart(this, 0.dp)
                        }
                    } else {
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                            MarginLayoutParamsCompat.setMarginStart(this, 8.dp)
                        }
                    }
                }
                addView(layout)
            }
        }
    }
}

/**
 * Cache shared for the whole process, keyed by text plus background color and never cleared.
 */
private val placeHolderCache = hashMapOf<String, Drawable>()
fun textPlaceHolder(text: String = "暂无图片", backgroundColor: String? = null): Drawable {
    // The key is the text followed by the color string. A null color is rendered as the text
    // "null" by the template, so textPlaceHolder("A") uses the key "Anull".
    val result = placeHolderCache["$text$backgroundColor"]
    if (result != null) {
        return result
    }
    // A null or empty color falls back to a white background. A new drawable is built only on a
    // cache miss and is stored before it is returned.
    return BitmapUtils.createRoundedPlaceholder(
        App.getContext(),
        4.dp2px,
        Color.parseColor(if (backgroundColor.isNullOrEmpty()) "#FFFFFF" else backgroundColor),
        10.sp2px.toFloat(),
        Color.parseColor("#999999"),
        text
    ).also {
        placeHolderCache["$text$backgroundColor"] = it
    }
}

/**
 * 附件图片
 * @param imageList 图片数组
 * @param productId 商品id
 */
fun LinearLayout.appendImages(imageList: ArrayList<String>?, productId: String?) {
    removeAllViews()
    if (!imageList.isNullOrEmpty()) {
        // At most 4 thumbnails are shown. With 6 images, indices 0 to 3 are created, and the
        // fourth shows the total count.
        val showCount = 4
        (0 until imageList.size.coerceAtMost(showCount)).forEach { index ->
            val item: String = imageList[index]
            val rootView = LayoutInflater.from(context)
                .inflate(R.layout.item_product_comment_image, null)
                .also { view ->
                    view.layoutParams =
                        LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F)
                }
            val imageView = rootView.findViewById<ImageView>(R.id.imageView).apply {
                showImage(item)
            }
            val balanceTxt = rootView.findViewById<TextView>(R.id.balanceTxt)
            // Only the last possible cell (index 3) shows the count badge. With 3 images, no cell
            // reaches index 3, so no badge appears.
            if (index < showCount - 1) {
                balanceTxt.visibility = View.GONE
            } else {
                balanceTxt.visibility = View.VISIBLE
                // The badge shows the total number of images, not the number left over. With 6
                // images it reads +6.
                balanceTxt.text = String.format(Locale.getDefault(), "+%d", imageList.size)
            }
            rootView.setOnClickListener {
                // The first three cells open a read-only gallery at their own position. The fourth
                // cell opens the full image list screen for this product.
                if (index < showCount - 1) {
                    Album.gallery(rootView.context)
                        .checkedList(imageList)
                        .currentPosition(index)
                        .checkable(false)
                        .start()
                } else {
                    ProductCommentImagesActivity.start(rootView.context, productId, imageList)
                }
            }
            addView(rootView)
        }
    }
    // Passes whether any images existed, so the container's shown state follows the list,
    // including when it is null.
    show(!imageList.isNullOrEmpty())
}
//</editor-fold>

//<editor-fold desc="TextView">
fun TextView.setAutofitWrapContentText(text: CharSequence?) {
    setText(text)
    // Posting defers the measurement until the view's message queue runs, after the current pass.
    // At that point layoutParams must be non-null, or the width assignment throws.
    post {
        // UNSPECIFIED in both directions measures the text at its natural size, and that width is
        // then written into the layout params.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layoutParams.width = measuredWidth
        // requestLayout applies the new width, and invalidate redraws with the new text.
        requestLayout()
        invalidate()
    }
}
//</editor-fold>
