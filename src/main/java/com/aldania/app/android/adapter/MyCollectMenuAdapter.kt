/*
 * Shows FoodMenuInfo entries in item_my_collect_menu rows and opens FoodMenuActivity for the
 * tapped row. The click listener is set once in init, and convert fills each bound row's image,
 * title and ingredient count.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.FoodMenuActivity
import com.aldania.app.android.entity.FoodMenuInfo
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.showImage

class MyCollectMenuAdapter : BaseQuickAdapter<FoodMenuInfo, BaseViewHolder>(R.layout.item_my_collect_menu) {

    init {
        // A tap passes the item's id to FoodMenuActivity.start, and the ?.let skips the tap when
        // getItem yields null.
        onItemClickListener = OnItemClickListener { adapter, view, position ->
            getItem(position)?.let { FoodMenuActivity.start(mContext, it.id) }
        }
    }

    override fun convert(helper: BaseViewHolder, item: FoodMenuInfo) {
        // String.format with %d needs an integral productTotal, so a value of 5 renders as 共5种食材.
        helper
            .showImage(R.id.productImageView, item.pic)
            .setText(R.id.nameTxt, Common.parseEmpty(item.title))
            .setText(R.id.descTxt, String.format("共%d种食材", item.productTotal))
    }
}
