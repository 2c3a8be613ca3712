package com.aldania.app.android.entity

import java.io.Serializable

/**
 * One SKU of a product, or (isRemark) one remark option of a spec group.
 */
class SkuInfo : Serializable {
    var id: String = ""
    var spec: String? = null
    var name: String? = null
    var price: String? = null
    var marketPrice: String? = null
    var stock: Int = 0
    var isRemark: Boolean = false
}
