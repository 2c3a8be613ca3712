/*
 * Lays out a product's option groups, each row a title over a flex-wrapped child list of SkuInfo
 * choices. A group marked isSpec holds the product's sku choices, and the rest are remark groups.
 * Each group's choosedPosition is the shared state: child clicks and the setters write it,
 * chooseSku and chooseRemark read it, and every rebind hands it to a child adapter for
 * highlighting.
 */
package com.aldania.app.android.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.SkuInfo
import com.aldania.app.android.entity.SpecRemarkInfo
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.dp
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.view.FixFlexboxLayoutManager
import com.aldania.app.android.view.SpacingItemDecoration

class ProductSpecifitionAdapter(val list: List<SpecRemarkInfo>?) : BaseQuickAdapter<SpecRemarkInfo, BaseViewHolder>(
    R.layout.item_product_specification, list) {

    private var onSkuItemClickListener : OnItemClickListener? = null
    private var onRemarkItemClickListener : ((parentPosition:Int, childPosition:Int) -> Unit)? = null

    /**
     * Null when there is no list, no spec group or no skuInfos; otherwise whatever safeGet returns
     * for the spec group's choosedPosition.
     */
    val chooseSku : SkuInfo?
        get() {
            val info = list?.firstOrNull { it.isSpec } ?: return null
            val skuInfos = info.skuInfos ?: return null
            return skuInfos.safeGet(info.choosedPosition)
        }

    fun setChoosedSkuPosition(position: Int){
        // Only the first group is checked, so this acts only when the spec group sits at index 0.
        // The payload on row 0 routes the rebind to convertPayloads, which moves the highlight in
        // the existing child list.
        val info = list?.firstOrNull() ?: return
        if (info.isSpec){
            info.choosedPosition = position
            notifyItemChanged(0, 0)
        }
    }

    fun setChooseRemark(chooseRemarks : List<String>?){
        if (chooseRemarks.isNullOrEmpty()){
            return
        }

        // In each remark group the last matching sku wins: specs [A, B, C] with chooseRemarks [A,
        // C] give choosedPosition 2. Groups with no match keep their old choice.
        list?.forEach { remarkInfo ->
            if (!remarkInfo.isSpec){
                remarkInfo.skuInfos?.forEachIndexed { index, skuInfo ->
                    if (chooseRemarks.contains(skuInfo.spec)){
                        remarkInfo.choosedPosition = index
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Joins each remark group's chosen spec with 、 and skips missing or empty ones, so picks X and
     * Y give "X、Y" and no picks give an empty string.
     */
    val chooseRemark : String get() {
        val allChoose = StringBuilder()
        list?.forEach { remarkInfo ->
            if (!remarkInfo.isSpec) {
                val choose = remarkInfo.skuInfos.safeGet(remarkInfo.choosedPosition)?.spec
                if (!choose.isNullOrEmpty()){
                    if (allChoose.isNotEmpty()) allChoose.append("、")
                    allChoose.append(choose)
                }
            }
        }
        return allChoose.toString()
    }

    /**
     * Resolves the given position, not the current choice, so a clicked sku can be read before it
     * is applied.
     */
    fun getItemSku(position: Int) : SkuInfo? {
        val info = list?.firstOrNull { it.isSpec } ?: return null
        val skuInfos = info.skuInfos ?: return null
        return skuInfos.safeGet(position)
    }

    fun setSkuItemClickListener(click : OnItemClickListener){
        onSkuItemClickListener = click
    }

    fun setRemarkItemClickListener(click : ((parentPosition:Int, childPosition:Int) -> Unit)){
        onRemarkItemClickListener = click
    }

    override fun convert(helper: BaseViewHolder, item: SpecRemarkInfo) {
        val recyclerView = helper.getView<RecyclerView>(R.id.childRecyclerView)
        recyclerView.layoutManager = FixFlexboxLayoutManager(mContext)
        // The row's RecyclerView is reused across binds, so the spacing is added only once to keep
        // gaps from stacking.
        if (recyclerView.itemDecorationCount == 0){
            recyclerView.addItemDecoration(SpacingItemDecoration(16.dp, 8.dp))
        }
        val childAdapter = ProductSpecitionChildAdapter(item.skuInfos, item.choosedPosition)
        recyclerView.adapter = childAdapter
        // Spec clicks go only to the sku listener and leave choosedPosition unchanged. Remark
        // clicks store the choice on the item first, so later binds and chooseRemark see it.
        childAdapter.setOnItemClickListener { adapter, view, position ->
            if (item.isSpec){
                onSkuItemClickListener?.onItemClick(adapter, view, position)
            }else {
                item.choosedPosition = position
                childAdapter.setChoosedPosition(position)
                onRemarkItemClickListener?.invoke(helper.adapterPosition, position)
            }
        }
        helper.setText(R.id.nameTxt, Common.parseEmpty(item.title))
    }

    override fun convertPayloads(
        helper: BaseViewHolder,
        item: SpecRemarkInfo,
        payloads: MutableList<Any>
    ) {
        super.convertPayloads(helper, item, payloads)
        val recyclerView = helper.getView<RecyclerView>(R.id.childRecyclerView)
        val adapter = recyclerView.adapter
        if (adapter is ProductSpecitionChildAdapter){
            adapter.setChoosedPosition(item.choosedPosition)
        }
    }

}
