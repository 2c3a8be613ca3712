/*
 * Cart callbacks: count changes and full data changes must be implemented; add and remove default
 * to no-ops.
 */
package com.aldania.app.android.manager

import com.aldania.app.android.entity.CartProductInfo

open interface OnShopCartChangeListener {
    fun onCartCountChange(isFormCart:Boolean, dataDto:CartProductInfo)
    fun onCartDataChange()
    fun onProductAdd(product:CartProductInfo){}
    fun onProductRemove(product:CartProductInfo){}
}
