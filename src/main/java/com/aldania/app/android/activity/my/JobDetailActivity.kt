/*
 * Loads one job posting by id and shows its summary, responsibilities and requirements, with an
 * apply button. start passes the id as the "id" extra, setupArguments reads it back into jobId,
 * and initView shows a loading view and calls fetchPageInfo. The response then ends in one of
 * three states: content shown with the loading view hidden, an empty view when the body has no
 * data, or an error view with the message.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.allen.library.SuperButton
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.JobViewHolder
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.JobDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.view.onClick

class JobDetailActivity : BaseActivity() {
    companion object {

        fun start(context: Context, id: String?) {
            val intent = Intent(context, JobDetailActivity::class.java)
            // The "id" key must match the one read in setupArguments.
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private var jobId: String? = null

    override fun getLayoutId() = R.layout.activity_job_detail

    override fun setupArguments(arguments: Bundle?) {
        this@JobDetailActivity.jobId = arguments?.getString("id")
    }

    override fun initView(savedInstanceState: Bundle?) {
        okBtn.onClick {
            // With no id the apply button does nothing.
            jobId?.let {
                ApplyJobActivity.start(this, it)
            }
        }
        val loadingTargetView = findViewById<View>(R.id.contentLayout)
        // The loading view stays up until fetchPageInfo succeeds with data; the empty and error
        // branches replace it instead.
        showLoadingView(loadingTargetView)
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // The id goes through Common's parseEmpty before filling the %s in the request path.
        OkGo.get<LzyResponse<JobDto?>>("http://203.0.113.10:8585/app/recruitment/%s".format(with(Common) { jobId.parseEmpty() }))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<JobDto?>>(false) {
                    override fun onCallSuccess(response: LzyResponse<JobDto?>) {
                        val job = response.data
                        if (job != null) {
                            hideLoadingView()
                            jobInfoHolder.load(job)
                            with(Common) {
                                // Responsibility and requirement text are rendered as HTML through
                                // Common's formatHtml.
                                zzTxt.formatHtml(job.jobResponsibility)
                                demandTxt.formatHtml(job.jobRequirements)
                            }
                        } else {
                            showEmptyView()
                        }
                    }

                    override fun onCallError(error: String) {
                        super.onCallError(error)
                        showErrorView(error)
                    }
                })
    }

    private val jobInfoHolder by lazy { JobViewHolder(findViewById(R.id.jobInfoView)) }

    private val okBtn: SuperButton by lazy { findViewById<SuperButton>(R.id.okBtn) }

    private val demandTxt: TextView by lazy { findViewById<TextView>(R.id.demandTxt) }

    private val zzTxt: TextView by lazy { findViewById<TextView>(R.id.zzTxt) }
}
