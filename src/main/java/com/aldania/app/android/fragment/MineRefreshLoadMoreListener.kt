/*
 * Serves as the paging delegate for MineFragment's product list by loading liked products one page
 * at a time. Each request sends a fixed page size and the page number the delegate asks for. The
 * result is passed back with that same page number through actionSuccess or actionError.
 */
package com.aldania.app.android.fragment

import com.lzy.okgo.OkGo
import com.aldania.app.android.base.BaseFragment
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener

internal class MineRefreshLoadMoreListener(
    val fragment: MineFragment
) : SimpleOnRefreshLoadMoreListener(false) {
    override fun invokeFragment(block: (BaseFragment) -> Unit) {
        block(fragment)
    }

    override fun loadPage(
        page: Int,
        actionSuccess: (page: Int, data: List<Any>?) -> Unit,
        actionError: (page: Int, error: String?) -> Unit
    ) {
        // The request is tagged with the fragment, which ties it to that screen in OkGo.
        OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/like")
            .tag(fragment)
            .params("pageSize", Constants.PAGE_SIZE)
            .params("pageNum", page)
            .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                // response.data may be null. It is passed on as is, so the delegate decides how an
                // empty page is handled.
                override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                    actionSuccess(page, response.data)
                }

                override fun onCallError(error: String?) {
                    // Base error handling runs before the delegate is told which page failed.
                    super.onCallError(error)
                    actionError(page, error)
                }
            })
    }
}
