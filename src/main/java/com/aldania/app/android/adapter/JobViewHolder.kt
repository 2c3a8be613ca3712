/*
 * Binds a job entry onto a reusable row: name and wage, a "region | education" line, and a row of
 * tag chips built from a comma-separated labels string. The tag container is rebuilt on every
 * load, so a holder reused for another job shows only that job's tags.
 */
package com.aldania.app.android.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.aldania.app.android.R
import com.aldania.app.android.entity.JobDto
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.view.layout.dp
import com.aldania.app.android.view.layout.wrap_content
import java.util.Locale

class JobViewHolder(view: View) : BaseViewHolder(view) {

    fun load(data: JobDto) {
        setText(R.id.nameTxt, data.jobName.parseEmpty())
            .setText(R.id.salaryTxt, data.jobWage.parseEmpty())
            .setText(
                R.id.descTxt,
                String.format(
                    Locale.getDefault(),
                    "%s | %s",
                    data.region.parseEmpty(),
                    data.education.parseEmpty()
                )
            )

        val tagLayout: FlexboxLayout = getView(R.id.tagLayout)
        val tags = data.labels?.split(",")
        // Cleared before the empty check so a recycled row drops old tags even when the new job
        // has none; for labels "A,B" two chips are added.
        tagLayout.removeAllViews()
        if (tags.isNullOrEmpty()) {
            return
        }
        tags.forEach { label ->
            val tag = TextView(tagLayout.context)
            // Only positive sizes are dp values; wrap_content stays as it is
            tag.layoutParams =
                ViewGroup.MarginLayoutParams(
                    if (wrap_content > 0) wrap_content.dp else wrap_content,
                    tag.layoutParams?.height ?: 0
                )
            // Keeps the width from the params set just above and fixes the height at 21dp.
            tag.layoutParams = ViewGroup.MarginLayoutParams(tag.layoutParams?.width ?: 0, 21.dp)
            tag.setPadding(8.dp, tag.paddingTop, 8.dp, tag.paddingBottom)
            tag.setBackgroundResource(R.drawable.shape_f4f4f4_4)
            tag.gravity = Gravity.CENTER
            tag.text = label
            tag.textSize = 10f
            tag.setTextColor(
                ContextCompat.getColorStateList(
                    tag.context,
                    R.color.c_999999
                )
            )
            (tag.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // An 8dp end margin spaces each chip from the next one in the flexbox.
                MarginLayoutParamsCompat.setMarginEnd(it, 8.dp)
            }
            tagLayout.addView(tag)
        }
    }

}
