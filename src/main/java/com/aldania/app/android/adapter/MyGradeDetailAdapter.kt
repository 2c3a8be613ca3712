/*
 * Shows PointDto entries as plain rows of title, creation time and points earned, each passed
 * through Common.parseEmpty. There is no click handling, so convert on each bind is all the
 * adapter does.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.entity.PointDto
import com.aldania.app.android.util.Common

class MyGradeDetailAdapter : BaseQuickAdapter<PointDto, BaseViewHolder>(R.layout.item_my_grade_detail) {

    override fun convert(helper: BaseViewHolder, item: PointDto) {
        helper
            .setText(R.id.titleTxt, Common.parseEmpty(item.title))
            .setText(R.id.timeTxt, Common.parseEmpty(item.createTime))
            .setText(R.id.valueTxt, Common.parseEmpty(item.pointsEarned))
    }
}
