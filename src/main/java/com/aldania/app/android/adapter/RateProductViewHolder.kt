/*
 * Binds one CartProductInfo to a product-review row that has an expandable body, an image grid, a
 * star rating, label choices and a text box. bindData writes every user change straight back into
 * the item, so the review survives when the row is recycled and bound again. Before it shows the
 * stored values, it detaches the listeners left by the previous bind, so that loading one item's
 * values cannot write into another item. The image list keeps a RateOrderActivity.addImageData
 * placeholder as its last entry while there is still room for more photos.
 */
package com.aldania.app.android.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.RateOrderActivity
import com.aldania.app.android.entity.CartProductInfo
import com.aldania.app.android.entity.MediaInfo
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.SimpleTextWatcher
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.CommonKt.albumPick
import com.aldania.app.android.view.MultiLineRadioGroup
import com.xw.repo.XEditText
import per.wsj.library.AndRatingBar
import java.util.Locale

class RateProductViewHolder(private val view: View) : BaseViewHolder(view) {

    private val imageRecyclerView: RecyclerView by lazy { view.findViewById<RecyclerView>(R.id.imageRecyclerView) }
    internal val productNumTxt: TextView by lazy { view.findViewById<TextView>(R.id.productNumTxt) }
    internal val productEt: XEditText by lazy { view.findViewById<XEditText>(R.id.productEt) }
    private val productRadioGroup: MultiLineRadioGroup by lazy { view.findViewById<MultiLineRadioGroup>(R.id.productRadioGroup) }
    private val productRatingTxt: TextView by lazy { view.findViewById<TextView>(R.id.productRatingTxt) }
    private val productRatingBar: AndRatingBar by lazy { view.findViewById<AndRatingBar>(R.id.productRatingBar) }

    fun bindData(item: CartProductInfo) {
        // The product name and quantity share one line, for example "Shoes x2".
        setText(R.id.productName, String.format("%s x%d", item.name.parseEmpty(), item.num))
        showImage(R.id.productImageView, item.image)
        setGone(R.id.expandView, item.isExpand)

        val expandIcon = getView<View>(R.id.rateExpandIcon)
        // The activated state drives the expand icon's look; the header click below keeps this
        // state and the body visibility in step with item.isExpand.
        expandIcon.isActivated = item.isExpand

        getView<View>(R.id.productHeadView).setOnClickListener {
            item.isExpand = !item.isExpand
            setGone(R.id.expandView, item.isExpand)
            expandIcon.isActivated = item.isExpand
        }

        //构建图片
        val data = item.data
        // A new layout manager and adapter are built on each bind, so the grid always shows the
        // current item's own list, three per row.
        imageRecyclerView.layoutManager = GridLayoutManager(view.context, 3)
        val adapter = FeedbackImageAdapter(data)
        adapter.setOnItemChildClickListener { _, imageView, position ->
            when (imageView.id) {
                // The picker is asked only for the room that is left: if maxImageCount were 6 and
                // data held two photos plus the placeholder, getCurrentImage returns 2 and the
                // picker may return up to 4.
                R.id.addImageBtn -> imageView.context.albumPick(
                    0,
                    RateOrderActivity.maxImageCount - getCurrentImage(data)
                ) { dataList ->
                    data.addAll(0, dataList.map { MediaInfo(it.path) })
                    // Picked photos go in at index 0, so the placeholder stays last; once the
                    // limit is reached, the placeholder is removed so no add button shows.
                    if (getCurrentImage(data) >= RateOrderActivity.maxImageCount) {
                        data.remove(RateOrderActivity.addImageData)
                    }
                    adapter.notifyDataSetChanged()
                }
                R.id.deleteBtn -> {
                    data.remove(adapter.getItem(position))
                    // A delete always frees a slot, so the placeholder is added back at the end if
                    // it had been removed at the limit.
                    if (data.contains(RateOrderActivity.addImageData).not()) {
                        data.add(RateOrderActivity.addImageData)
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
        imageRecyclerView.adapter = adapter

        //评价星级
        productRatingBar.setOnRatingChangeListener(null)
        // The listener was cleared first, so any callback fired by setting the stored rating
        // cannot reach a listener still bound to the previous item.
        productRatingBar.setRating(item.rating.toFloat())
        productRatingTxt.text = Common.ratingText(item.rating.toFloat())
        productRatingBar.setOnRatingChangeListener { _, rating, _ ->
            productRatingTxt.text = Common.ratingText(rating)
            // The float rating is cut to an Int before it is stored, so 3.5 is saved as 3.
            item.rating = rating.toInt()
        }

        //评价标签
        productRadioGroup.setOnCheckedChangeListener(null)
        // The stored labels are restored while no listener is attached; after that, every change
        // rebuilds chooseLables from the text of all checked buttons.
        productRadioGroup.selectLabels(item.chooseLables)
        productRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            item.chooseLables = productRadioGroup.getCheckedRadioButtons().map { it.text.toString() }
        }

        (productEt.getTag() as? SimpleTextWatcher)?.let {
            // The tag holds the watcher added by the last bind; removing it keeps a single watcher
            // on the recycled EditText.
            productEt.removeTextChangedListener(it)
        }
        val textChange = object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                item.inputContent = productEt.getTextEx()
                productNumTxt.setText(
                    String.format(Locale.getDefault(), "%d/%d", productEt.getTextEx().length, RateOrderActivity.maxLength)
                )
            }
        }
        // The text is loaded before the watcher is attached, so loading does not write back; for
        // that reason the counter is filled in by hand just below.
        productEt.setText(item.inputContent.parseEmpty())
        productNumTxt.setText(
            String.format(Locale.getDefault(), "%d/%d", productEt.getTextEx().length, RateOrderActivity.maxLength)
        )
        productEt.tag = textChange
        productEt.addTextChangedListener(textChange)
    }

    /**
     * Counts real photos by leaving out the placeholder: [a, b, add] gives 2, and [a, b] gives 2.
     */
    private fun getCurrentImage(list: ArrayList<MediaInfo>): Int {
        return if (list.contains(RateOrderActivity.addImageData)) list.size - 1 else list.size
    }
}
