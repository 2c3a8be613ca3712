/*
 * Shows a partly shadowed drop-down that lists categories in a five-column grid, with the item at
 * choosePosition marked when it opens. categoryList, choosePosition and chooseCall are read when
 * onCreate builds the adapter, so they must be set first. Tapping a cell reports the item and its
 * index to chooseCall and then moves the adapter's mark. The popup stays open until expandBtn is
 * tapped.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.littlejerk.rvdivider.builder.XGridBuilder
import com.lxj.xpopup.impl.PartShadowPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.R
import com.aldania.app.android.adapter.CategoryTopAdapter
import com.aldania.app.android.entity.CategoryDto
import com.aldania.app.android.view.onClick
import kotlin.math.roundToInt

/**
Function 选择分类 dialog
 */
class CategoryDropDownDialog(context: Context) : PartShadowPopupView(context) {
    private lateinit var recyclerView: RecyclerView
    private lateinit var expandBtn: View
    /**
     * Used only as the first mark; later taps do not write back to it.
     */
    var choosePosition = 0
    var categoryList: List<CategoryDto>? = null
    var chooseCall: (item: CategoryDto, position: Int) -> Unit = { _, _ -> }

    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        expandBtn = view.findViewById(R.id.expandBtn)
    }

    override fun onCreate() {
        super.onCreate()
        initViews(this)
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        expandBtn.onClick { dismiss() }
        val adapter = CategoryTopAdapter(R.layout.item_drop_category, categoryList, choosePosition)
        adapter.setOnItemClickListener { _, _, i ->
            val item = adapter.getItem(i) ?: return@setOnItemClickListener
            chooseCall(item, i)
            adapter.putChoose(i)
        }
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            XGridBuilder(context)
                .setVLineSpacing(12f)
                .setHLineSpacing(16f)
                .build()
        )
    }

    /**
     * Caps the popup at 68% of the screen height, for example 1360px on a 2000px screen.
     */
    override fun getMaxHeight() = (XPopupUtils.getScreenHeight(context) * 0.68f).roundToInt()

    override fun getImplLayoutId() = R.layout.dialog_category_drop_down

}
