/*
 * Turns the HTTP response for one page into the load-more success or error callback, passing along
 * the page number it was built with.
 */
package com.aldania.app.android.activity.main

import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback

class DiscountLoadPageCallback(
        private val actionSuccess: (Int, List<Any>) -> Unit,
        private val page: Int,
        private val actionError: (Int, String?) -> Unit
) : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {

    override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
        actionSuccess(page, response.data)
    }

    override fun onCallError(error: String?) {
        // The base error handling runs before the page-specific error callback.
        super.onCallError(error)
        actionError(page, error)
    }
}
