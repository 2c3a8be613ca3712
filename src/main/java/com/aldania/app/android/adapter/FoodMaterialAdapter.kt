package com.aldania.app.android.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.ProductInfo

class FoodMaterialAdapter : BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.item_food_material) {

    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        // Each bind gives the inner list a new layout manager and a new SearchProductAdapter with
        // the item's products, so nothing carries over from a previous item.
        helper.getView<RecyclerView>(R.id.innerRecyclerView).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = SearchProductAdapter(item.productList?.toMutableList())
        }
    }
}
