/*
 * Zero-argument action that opens ProductDetailActivity for the captured product's id, using the
 * captured HomeFragment's context when invoked.
 */
package com.aldania.app.android.fragment

import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.ProductInfo

class OpenProductDetail(private val fragment: HomeFragment, private val product: ProductInfo): () -> Unit {
    override fun invoke() {
        ProductDetailActivity.start(fragment.requireContext(), product.id)
    }
}
