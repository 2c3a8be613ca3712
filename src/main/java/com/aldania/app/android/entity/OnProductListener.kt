/*
 * Exposes a product's id, available stock and sku id, and whether specs must be chosen.
 */
package com.aldania.app.android.entity

interface OnProductListener {
    fun productId() : String

    fun productVol() : Int

    fun productSkuIdVal() : String?

    fun isMultipleChoose(isAll : Boolean) : Boolean
}
