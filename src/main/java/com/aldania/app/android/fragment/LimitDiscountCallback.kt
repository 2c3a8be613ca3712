/*
 * Fills or hides the limited-discount section of a HomeFragment from a product-list response. With
 * products, it starts a countdown to finishTime, splits the products into banner pages and starts
 * flipping. A null or empty list hides the section and stops flipping.
 */
package com.aldania.app.android.fragment

import android.view.View
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback

class LimitDiscountCallback(
    private val fragment: HomeFragment,
    private val finishTime: Long
) : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {

    override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
        if (response.data.isNullOrEmpty()) {
            fragment.limitDiscountLayout.visibility = View.GONE
            fragment.limitDiscountBannerViewPager.stopFlipping()
        } else {
            fragment.limitDiscountLayout.visibility = View.VISIBLE
            // Remaining milliseconds: a finishTime 10_000 ms after now gives 10_000, and a
            // finishTime in the past gives a negative value.
            fragment.countdownView.start(finishTime - System.currentTimeMillis())
            // chunked(4) makes banner pages of four, so 10 products become pages of 4, 4 and 2.
            fragment.limitDiscountAdapter.setData(response.data?.chunked(4))
            fragment.limitDiscountBannerViewPager.startFlipping()
        }
    }
}
