/*
 * Supplies discount product paging to the shared refresh and load-more listener, fetching each
 * requested page over HTTP and reporting the result through the success or error callback it is
 * given.
 */
package com.aldania.app.android.activity.main

import com.lzy.okgo.OkGo
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener

class DiscountLoadMoreListener(private val activity: MjDiscountActivity) : SimpleOnRefreshLoadMoreListener() {

    override fun invokeActivity(block: (activity: BaseActivity) -> Unit) {
        block.invoke(activity)
    }

    /**
     * Asks for one page of Constants.PAGE_SIZE items; tagging the request with the activity lets
     * OkGo cancel it by that tag.
     */
    override fun loadPage(page: Int, actionSuccess: (Int, List<Any>) -> Unit, actionError: (Int, String?) -> Unit) {
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/discountReduce")
                .tag(activity)
                .params("pageSize", Constants.PAGE_SIZE)
                .params("pageNum", page)
                .execute(DiscountLoadPageCallback(actionSuccess, page, actionError))
    }
}
