/*
 * Feeds a vertical marquee where every page is one sublist of discount products. Each sublist is
 * laid out as a four-column grid by a nested HomeLimitDiscountAdapter.
 */
package com.aldania.app.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.stx.xmarqueeview.XMarqueeView
import com.stx.xmarqueeview.XMarqueeViewAdapter
import com.aldania.app.android.R
import com.aldania.app.android.entity.ProductInfo

class HomeLimitDiscountVerticalAdapter(
    private val context: Context,
    data: List<MutableList<ProductInfo>>
): XMarqueeViewAdapter<List<ProductInfo>>(data) {

    override fun onCreateView(parent: XMarqueeView): View {
        // No parent is passed to inflate, so the root layout params declared in the XML are not
        // applied.
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_limit_discount_vertical, null)
    }

    override fun onBindView(parent: View, view: View, position: Int) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.limitDiscountRecyclerView)
        // A new layout manager and adapter are built on every bind. A page of 8 products fills two
        // rows of four.
        recyclerView.layoutManager = GridLayoutManager(context,4)
        recyclerView.adapter = HomeLimitDiscountAdapter(mDatas[position] as MutableList<ProductInfo>)
    }
}
