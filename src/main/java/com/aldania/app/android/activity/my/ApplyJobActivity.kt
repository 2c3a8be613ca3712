/*
 * Shows one job and a form for applying to it. start puts the job id into the "id" extra, and
 * setupArguments reads it back into jobId. initView wires the birthday picker and the submit
 * button, puts the content area into a loading state, then calls fetchPageInfo. That call loads
 * the job by id and either fills JobViewHolder, shows the empty view, or shows the error view.
 * Submitting checks four fields and posts the application with the same jobId.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import android.widget.TextView
import com.allen.library.SuperButton
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.JobViewHolder
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.JobDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.view.formatTwo
import com.aldania.app.android.view.onClick
import com.xw.repo.XEditText
import java.util.Locale

class ApplyJobActivity : BaseActivity() {
    companion object {
        /**
         * A null id is still stored as the extra, so setupArguments reads it back as null.
         */
        fun start(context: Context, id: String?) {
            val intent = Intent(context, ApplyJobActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Null until setupArguments runs. fetchPageInfo passes it through Common.parseEmpty before
     * putting it in the URL, while the submit map sends it unchanged.
     */
    private var jobId: String? = null

    private val layoutId: Int = R.layout.activity_apply_job

    private val jobInfoHolder by lazy { JobViewHolder(findViewById(R.id.jobInfoView)) }

    private val okBtn by lazy { findViewById<SuperButton>(R.id.okBtn) }
    private val phoneEt by lazy { findViewById<XEditText>(R.id.phoneEt) }
    private val birthDayTxt by lazy { findViewById<TextView>(R.id.birthDayTxt) }
    private val sexGroup by lazy { findViewById<RadioGroup>(R.id.sexGroup) }
    private val nameEt by lazy { findViewById<XEditText>(R.id.nameEt) }

    /**
     * Built on the first tap of the birthday label and reused by later taps. It allows dates from
     * 100 years back up to today and starts at today. A picked date is written as year-month-day,
     * with the month passed through formatTwo and the day through Common.parseTwo.
     */
    private val datePicker: DatePicker by lazy {
        DatePicker(this).apply {
            this.wheelLayout.setRange(
                DateEntity.yearOnFuture(-100), DateEntity.today()
            )
            this.wheelLayout.setDateMode(0)
            this.wheelLayout.setDefaultValue(DateEntity.today())
            this.setOnDatePickedListener { year, month, day ->
                birthDayTxt.text = String.format(
                    Locale.getDefault(),
                    "%d-%s-%s",
                    year,
                    month.formatTwo(),
                    Common.parseTwo(day)
                )
            }
        }
    }

    override fun getLayoutId(): Int = layoutId

    override fun fetchPageInfo() {
        // Tagging the request with the activity lets OkGo requests be cancelled by that tag.
        OkGo.get<LzyResponse<JobDto>>(String.format("http://203.0.113.1:8585/app/recruitment/%s", Common.parseEmpty(jobId)))
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<JobDto>>(false) {
                override fun onCallSuccess(response: LzyResponse<JobDto>) {
                    val data = response.data
                    // A successful reply without data shows the empty view rather than the error
                    // view.
                    if (data != null) {
                        hideLoadingView()
                        jobInfoHolder.load(data)
                    } else {
                        showEmptyView()
                    }
                }

                override fun onCallError(error: String?) {
                    // The base callback's handling runs first, then the error view replaces the
                    // loading state.
                    super.onCallError(error)

                    showErrorView(error)
                }
            })
    }

    override fun initView(savedInstanceState: Bundle?) {
        birthDayTxt.onClick {
            this@ApplyJobActivity.datePicker.show()
        }

        okBtn.onClick {
            // The checks run in form order: name, sex, birthday, phone. Only the first missing
            // field is toasted, and the tap ends there without sending anything.
            val realName = nameEt.textEx
            if (realName.isNullOrEmpty()) {
                Toaster.show("请填写真实姓名")
                return@onClick
            }

            val checkedSexId = sexGroup.checkedRadioButtonId
            // RadioGroup reports -1 when no button is checked.
            if (checkedSexId == -1) {
                Toaster.show("请选择性别")
                return@onClick
            }

            val birthDay = birthDayTxt.text
            // In this code only the date picker writes this label, so empty text means no date has
            // been chosen yet.
            if (birthDay.isNullOrEmpty()) {
                Toaster.show("请选择出生日期")
                return@onClick
            }

            val phone = phoneEt.textEx
            if (phone.isNullOrEmpty()) {
                Toaster.show("请填写联系电话")
                return@onClick
            }

            val request = OkGo.post<LzyResponse<Any>>("http://203.0.113.1:8585/app/applyJob").apply {
                // Fields are read again here rather than taken from the checked locals. Sex is 1
                // for the R.id.man button and 2 for any other checked button.
                val param = mapOf<String, Any?>(
                    "jobId" to jobId,
                    "userId" to UserManager.userInfo().uid,
                    "realName" to nameEt.textEx,
                    "sex" to if (sexGroup.checkedRadioButtonId == R.id.man) 1 else 2,
                    "birth" to birthDayTxt.text.toString(),
                    "phone" to phoneEt.textEx,
                )

                this.paramEx(param)
            }
            request
                .tag(this@ApplyJobActivity)
                .execute(object : SimpleHttpCallback<LzyResponse<Any>>(activity = this@ApplyJobActivity) {
                    override fun onCallSuccess(response: LzyResponse<Any>) {
                        Toaster.show("提交并投递成功")
                        // The screen closes only on success; after a failed post the filled-in
                        // form stays open.
                        this@ApplyJobActivity.finish()
                    }
                })
        }

        // The loading state stays until fetchPageInfo's callback hides it or switches to the empty
        // or error view.
        showLoadingView(findViewById(R.id.contentLayout))

        fetchPageInfo()
    }

    override fun setupArguments(args: Bundle?) {
        jobId = args?.getString("id")
    }
}
