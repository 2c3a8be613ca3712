/*
 * Each banner page holds a list of products shown as a three-column grid inside the page's
 * RecyclerView.
 */
package com.aldania.app.android.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.android.R
import com.aldania.app.android.entity.ProductInfo
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class MainMaterialsBannerAdapter : BaseBannerAdapter<List<ProductInfo>>() {

    override fun bindData(
        holder: BaseViewHolder<List<ProductInfo>>,
        data: List<ProductInfo>,
        position: Int,
        pageSize: Int
    ) {
        val recyclerView: RecyclerView = holder.findViewById(R.id.recyclerView)
        // A new grid layout manager and HomeNewUserProductAdapter are created on every bind, so a
        // reused page shows only the data for its current position.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        recyclerView.adapter = HomeNewUserProductAdapter(true, data)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_main_materials_banner
    }

    override fun getViewType(position: Int): Int {
        return position
    }

}
