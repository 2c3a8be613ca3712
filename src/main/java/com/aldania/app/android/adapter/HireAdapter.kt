/*
 * Shows job postings in a list, passing each JobDto to JobViewHolder.load for all row binding.
 */
package com.aldania.app.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.aldania.app.android.R
import com.aldania.app.android.entity.JobDto

class HireAdapter : BaseQuickAdapter<JobDto, JobViewHolder>(R.layout.item_hire) {

    override fun convert(helper: JobViewHolder, item: JobDto) {
        helper.load(item)
    }
}
