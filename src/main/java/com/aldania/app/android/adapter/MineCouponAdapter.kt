/*
 * Binds coupon offers into cells with a fixed width, sized so three fit across the screen. Each
 * cell shows a styled amount-and-count line, the buy price, the market price and the title. Taps
 * on the buy button are passed on as item child clicks.
 */
package com.aldania.app.android.adapter

import android.graphics.Color
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.App
import com.aldania.app.android.R
import com.aldania.app.android.entity.CouponDto
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.ComplexSpannableStringUtils
import com.aldania.app.android.util.dp2px

class MineCouponAdapter : BaseQuickAdapter<CouponDto, BaseViewHolder>(R.layout.item_mine_coupon) {
    /**
     * Computed once on first bind and then reused: the screen width minus 24dp and 36dp, plus
     * 22dp, split in three with integer division. At 1080px wide and density 3 that is
     * (1080-72-108+66)/3 = 322px.
     */
    private val itemWidth by lazy {
        (XPopupUtils.getScreenWidth(App.getContext()) - 24.dp2px - 36.dp2px + 22.dp2px) / 3
    }

    override fun convert(helper: BaseViewHolder, item: CouponDto) {
        val linearLayout = helper.getView<View>(R.id.itemLayout)
        val layoutParams = linearLayout.layoutParams
        layoutParams.width = itemWidth
        linearLayout.layoutParams = layoutParams
        // Reads as price元 × limit张, with "0" as the parseEmpty fallback for both numbers. The
        // proportion and colour calls style the unit and separator segments around them.
        helper.setText(
            R.id.descText,
            ComplexSpannableStringUtils.getBuilder(Common.parseEmpty(item.couponPrice, "0"))
                .append("元")
                .setProportion(0.7f)
                .append(" × ")
                .setProportion(0.6f)
                .setForegroundColor(Color.parseColor("#C4A792"))
                .append(Common.parseEmpty(item.gainLimit, "0"))
                .append("张")
                .setProportion(0.7f)
                .create()
        )
            .setText(R.id.realPriceText, Common.parseEmpty(item.buyPrice))
            .setText(R.id.oldPriceTxt, Common.parseEmpty(item.buyMarketPrice))
            .setText(R.id.limitText, Common.parseEmpty(item.title, " "))
            .addOnClickListener(R.id.buyBtn)

    }
}
