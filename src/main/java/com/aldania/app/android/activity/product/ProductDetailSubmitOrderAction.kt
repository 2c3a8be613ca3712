/*
 * A callable that is invoked with a product, the chosen SKU, the spec remarks and a quantity; it
 * opens SubmitOrderActivity with a SubmitOrderIntent holding the SKU id, quantity and remarks.
 */
package com.aldania.app.android.activity.product

import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.entity.SkuInfo
import com.aldania.app.android.entity.SubmitOrderIntent

class ProductDetailSubmitOrderAction(private val activity: ProductDetailActivity) : ((ProductInfo, SkuInfo, String, Int) -> Unit) {

    override fun invoke(product: ProductInfo, sku: SkuInfo, remarks: String, number: Int) {
        SubmitOrderActivity.start(activity, SubmitOrderIntent().setProductSkuId(sku.id).setNum(number).setSpecRemarks(remarks))
    }
}
