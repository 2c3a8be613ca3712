/*
 * A cart or order line that is also a list item, with GroupProductInfo as the group row: itemType
 * 0 marks a line and 1 a group. As an OnProductListener it returns productId, stock as the volume
 * and productSkuId, and always answers false to multiple choice.
 */
package com.aldania.app.android.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * One cart or order line: a chosen SKU of a product with its count. Rating fields are filled
 * on the rate-order screen.
 */
class CartProductInfo : Serializable, MultiItemEntity, OnProductListener {
    var id: String = ""
    var orderSkuId: String = ""
    var productId: String = ""
    var productSkuId: String = ""
    var specRemarks: String? = null
    var num: Int = 0
    var stock: Int = 0
    var productType: Int = 0
    var businessType: String? = null
    var name: String? = null
    var image: String? = null
    var price: String? = null
    var marketPrice: String? = null
    var subName: String? = null
    var amount: String? = null
    var totalAmount: String? = null
    var refundStatus: Int = 0
    var isSelected: Boolean = false
    var rating: Int = 0
    var chooseLables: List<String>? = null
    var inputContent: String? = null
    @Transient var data: ArrayList<MediaInfo> = arrayListOf(com.aldania.app.android.activity.product.RateOrderActivity.addImageData)
    var isExpand: Boolean = false

    override val itemType: Int
        get() = 0

    override fun productId() = productId

    override fun productVol() = stock

    override fun productSkuIdVal(): String? = productSkuId

    override fun isMultipleChoose(isAll: Boolean) = false
}

class GroupProductInfo(val products: MutableList<CartProductInfo>, val groupType: Int) : MultiItemEntity {
    override val itemType: Int
        get() = 1
}
