/*
 * Floating column that holds a back-to-top button and a shopping-cart shortcut with a count badge.
 * It inflates its layout into itself, finds the child views in onFinishInflate, and relies on one
 * of the bind methods to feed it scroll distances that animate the back-to-top button in or out.
 * While attached it listens to ShopCartManager, so count changes refresh the badge, and clicking
 * the cart opens ShopCartActivity.
 */
package com.aldania.app.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.ShopCartActivity
import com.aldania.app.android.entity.CartProductInfo
import com.aldania.app.android.manager.OnShopCartChangeListener
import com.aldania.app.android.manager.ShopCartManager
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.dp

/**
 * description:提供列表跳到顶部和购物车跳转
 */
class ListFloatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), OnShopCartChangeListener {
    /**
     * Scroll distance threshold, computed in init from 60F. Any distance above it shows the
     * back-to-top button.
     */
    private val offsetHeightTop: Int
    /**
     * These lateinit views are assigned only in onFinishInflate, so the bind methods,
     * onScrollChange and loadCartCount need that call to have run first.
     */
    private lateinit var shopCartView: FrameLayout
    private lateinit var countTxt: TextView
    private lateinit var backTopBtn: ImageView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_list_float, this, true)
        offsetHeightTop = (60F).dp
    }

    private fun initViews(contentView: View) {
        countTxt = contentView.findViewById(R.id.countTxt)
        shopCartView = contentView.findViewById(R.id.shopCartView)
        backTopBtn = contentView.findViewById(R.id.backTopBtn)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews(this)
        // Both start invisible. The cart view appears once loadCartCount sees a positive count,
        // and the back-to-top button appears once a scroll passes the threshold.
        shopCartView.visibility = INVISIBLE
        backTopBtn.visibility = INVISIBLE
        shopCartView.onClick {
            ShopCartActivity.start(context)
        }
    }

    /**
     * 设置RecyclerView的滚动监听
     *
     * @param recyclerView
     */
    fun bindRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Distance is summed from dy deltas starting at 0, so it assumes the list is at the
            // top when bound. For example, dy 40 then 30 gives 70.
            var totalScrolledDistance = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 累计滚动距离
                totalScrolledDistance = totalScrolledDistance + dy
                onScrollChange(totalScrolledDistance)
            }
        })
        // Replaces any earlier click listener on the button, as setBackTopListener also does, so
        // the last call wins.
        backTopBtn.setOnClickListener { recyclerView.smoothScrollToPosition(0) }
    }

    /**
     * 设置ScrollView的滚动监听
     *
     * @param scrollView
     */
    fun bindScrollView(scrollView: NestedObservableScrollView) {
        // Uses the scroll view's own scrollY instead of summing deltas, so the distance is always
        // absolute.
        scrollView.addOnScrollChangedListener { _, _, _, _, _ ->
            onScrollChange(scrollView.scrollY)
        }
        backTopBtn.setOnClickListener { scrollView.smoothScrollTo(0, 0) }
    }

    /**
     * 滑动距离变化
     *
     * @param distance
     */
    fun onScrollChange(distance: Int) {
        // The visibility checks stop repeated scroll callbacks from restarting the animation. When
        // hiding, the button turns invisible only in the animation's end callback; when showing,
        // it becomes visible right after the animation starts.
        if (distance <= offsetHeightTop) {
            if (backTopBtn.visibility != INVISIBLE) {
                Common.startAnimation(
                    context,
                    backTopBtn,
                    R.anim.dynamic_bottom_out,
                    {
                        //动画结束
                        backTopBtn.visibility = INVISIBLE
                    })
            }
        } else if (distance > offsetHeightTop) {
            if (backTopBtn.visibility != VISIBLE) {
                Common.startAnimation(context, backTopBtn, R.anim.dynamic_bottom_in)
                backTopBtn.visibility = VISIBLE
            }
        }
    }

    /**
     * 设置返回顶部监听
     *
     * @param click 监听
     */
    fun setBackTopListener(click: OnClickListener) {
        backTopBtn.setOnClickListener(click)
    }

    override fun onCartDataChange() {

    }

    override fun onCartCountChange(isFormCart: Boolean, dataDto: CartProductInfo) {
        // Only count changes refresh the badge, since onCartDataChange does nothing.
        loadCartCount()
    }

    private fun loadCartCount() {
        val totalCount: Int = ShopCartManager.getInstance().totalCount
        // A count of 0 or less hides the whole cart view instead of showing an empty badge.
        if (totalCount > 0) {
            countTxt.text = "$totalCount"
            shopCartView.visibility = VISIBLE
        } else {
            shopCartView.visibility = INVISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered on attach and removed on detach, so the manager holds this
        // view only while it is attached. The immediate load syncs the badge with changes made
        // while detached.
        ShopCartManager.getInstance().addOnListChangedListener(this)
        loadCartCount()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ShopCartManager.getInstance().removeOnListChangedListener(this)
    }
}
