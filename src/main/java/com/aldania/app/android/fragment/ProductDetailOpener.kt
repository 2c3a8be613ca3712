/*
 * A no-argument function object that opens the product detail screen using the product's
 * productId(); when the product is null, invoking it does nothing.
 */
package com.aldania.app.android.fragment

import com.aldania.app.android.activity.product.ProductDetailActivity
import com.aldania.app.android.entity.ProductInfo

internal class ProductDetailOpener(
    val product: ProductInfo?,
    val fragment: MineFragment
) : () -> Unit {
    override fun invoke() {
        product?.let {
            ProductDetailActivity.start(
                fragment.requireContext(), it.productId()
            )
        }
    }
}
