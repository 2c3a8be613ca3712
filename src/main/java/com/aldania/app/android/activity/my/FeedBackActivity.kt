/*
 * Collects written feedback and picked images, uploads the images, then posts the feedback with
 * the user's details and closes the screen on success. initView binds a three-column grid to
 * mData, a list shared by the adapter and by the add and delete handlers. A single placeholder
 * item sits at the end of that list as the add cell while there is room for more images. Pressing
 * the button shows a loading dialog, uploads any real images through CommonKt.uploadFile, and
 * hands the resulting strings to submit.
 */
package com.aldania.app.android.activity.my

import android.os.Bundle
import android.widget.EditText

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allen.library.SuperButton
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.FeedbackImageAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.MediaInfo
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.AndroidBug5497Workaround
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.Common
import com.aldania.app.android.view.CommonKt
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.textChange
import com.hjq.toast.Toaster
import com.yanzhenjie.album.Action

class FeedBackActivity : BaseActivity() {
    override fun getLayoutId(): Int
        = R.layout.activity_feedback

    private val okBtn: SuperButton by lazy {
        findViewById<SuperButton>(R.id.okBtn)
    }
    private val imageRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.imageRecyclerView)
    }
    private val editText: EditText by lazy {
        findViewById<EditText>(R.id.editText)
    }
    private val maxLength = 200
    private val maxImageCount = 12
    /**
     * Placeholder for the add cell. Contains and remove calls match it against this one instance,
     * so it must be kept rather than recreated.
     */
    private val addImageData = MediaInfo()
    /**
     * Backing list handed to the adapter. Every edit here is followed by notifyDataSetChanged so
     * the grid stays in step.
     */
    private val mData = ArrayList<MediaInfo>()
    private lateinit var mAdapter: FeedbackImageAdapter

    override fun initView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        setActivityTitle("意见反馈")

        mData.clear()
        mData.add(addImageData)
        imageRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mAdapter = FeedbackImageAdapter(mData).apply {
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.addImageBtn -> {
                        // Asks only for the free slots. For example, with 5 images already picked,
                        // multipleCount is 12 − 5 = 7.
                        CommonKt.albumPick(this@FeedBackActivity, multipleCount = maxImageCount - getCurrentImage(), action = Action { result ->
                            val newItems = result.map { MediaInfo(it.path) }
                            // Inserting at index 0 keeps the placeholder, if present, as the last
                            // cell.
                            mData.addAll(0, newItems)
                            // Hide the "add" placeholder once the image limit is reached
                            if (getCurrentImage() >= maxImageCount) {
                                mData.remove(addImageData)
                            }
                            notifyDataSetChanged()
                        })
                    }
                    R.id.deleteBtn -> {
                        val item = getItem(position)
                        mData.remove(item)
                        // After a delete there is room again, so the placeholder is restored if
                        // the limit had removed it. For example, 12 images with no placeholder
                        // becomes 11 images plus the add cell.
                        if (!mData.contains(addImageData)) {
                            mData.add(addImageData)
                        }
                        notifyDataSetChanged()
                    }
                }

            }
        }
        imageRecyclerView.adapter = mAdapter
        editText.textChange { checkBtn() }
        checkBtn()
        okBtn.onClick {
            showLoadingDialog()
            // Drops the placeholder so only picked images are uploaded. With no images, submit
            // gets null and the urls field is sent without uploading.
            val list = mData.filter { !it.isAddImageType() }
            if (list.isEmpty()) {
                submit(null)
            } else {
                CommonKt.uploadFile(this, list) {
                    submit(it)
                }
            }
        }
    }

    /**
     * Reads the current text at send time, not when the button was pressed. The request is tagged
     * with this activity, and a successful response shows a toast and finishes the screen.
     */
    fun submit(images: List<String>?) {
        val info = UserManager.userInfo()
        OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/feedback/app/add")
                .paramEx(mapOf(
                        "userId" to info.uid,
                        "nickName" to info.nickname,
                        "content" to editText.text.toString(),
                        "urls" to images,
                        "port" to Common.parseInt("1"),
                        "status" to 1
                ))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Any>>(activity = this@FeedBackActivity) {
                    override fun onCallSuccess(response: LzyResponse<Any>) {
                        Toaster.show("提交成功")
                        finish()
                    }
                })
    }

    // Number of picked images, not counting the "add" placeholder item
    private fun getCurrentImage(): Int {
        // For example, 3 images plus the placeholder gives a size of 4 and returns 3, while 12
        // images with no placeholder returns 12.
        return if (mData.contains(addImageData)) mData.size - 1 else mData.size
    }

    private fun checkBtn() {
        // Only the text decides whether the button is enabled, so images alone cannot enable it.
        okBtn.isEnabled = !editText.text.isNullOrEmpty()
    }
}
