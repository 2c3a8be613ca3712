/*
 * Collects a real name, an ID number and two ID card photos picked from the album, then submits
 * them for real-name verification. Each photo is kept as a path paired with a flag that says
 * whether it is already a server URL. uploadFile either passes a URL straight through or uploads
 * the local file and returns its URL. The submit button chains the front upload, the back upload
 * and the final post, so the post runs only once both URLs are known. A loading dialog covers the
 * whole chain and is hidden on success or on any failure.
 */
package com.aldania.app.android.activity.my

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.FileDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.CommonKt
import com.aldania.app.android.view.onClick
import com.xw.repo.XEditText
import java.io.File

class RealNameActivity : BaseActivity() {
    var bottomFile: Pair<String, Boolean>? = null // null:未上传，true:网络图，false本地图
    /**
     * Uses the same pair convention as bottomFile, but for the front photo, as the prompt in the
     * submit handler shows.
     */
    var topFile: Pair<String, Boolean>? = null

    override fun getLayoutId() = R.layout.activity_realname

    private val okBtn by lazy { findViewById<SuperButton>(R.id.okBtn) }
    internal val codeEt by lazy { findViewById<XEditText>(R.id.codeEt) }
    internal val nameEt by lazy { findViewById<XEditText>(R.id.nameEt) }
    private val bottomImage by lazy { findViewById<ImageView>(R.id.bottomImage) }
    private val topImage by lazy { findViewById<ImageView>(R.id.topImage) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("实名认证")
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        topImage.onClick {
            CommonKt.albumPick(this) { list ->
                list.safeGet(0)?.let {
                    // A newly picked image is flagged false, so the next submit uploads it even if
                    // an earlier pick was already uploaded.
                    topFile = it.path to false
                    topImage.showImage(it.path)
                }
            }
        }
        bottomImage.onClick {
            CommonKt.albumPick(this) { list ->
                list.safeGet(0)?.let {
                    bottomFile = it.path to false
                    bottomImage.showImage(it.path)
                }
            }
        }

        okBtn.onClick {
            // Checks run in this order: front photo, back photo, name, then ID number. The elvis
            // branches at the end show the prompt for whichever photo pair is still null.
            topFile?.let { top ->
                bottomFile?.let { bottom ->
                    if (nameEt.textEx.isNullOrEmpty()) {
                        Toaster.show("请输入真实姓名")
                        return@onClick
                    }
                    if (codeEt.textEx.isNullOrEmpty()) {
                        Toaster.show("请输入身份证号码")
                        return@onClick
                    }
                    // The dialog is hidden only by the callbacks in this chain or in uploadFile.
                    showLoadingDialog()
                    // Upload front photo, then back photo, then submit both URLs
                    uploadFile(top) { top ->
                        topFile = top to true
                        // The front URL is stored with true before this step, so a retry after a
                        // failed back upload or submit reuses it instead of uploading again.
                        uploadFile(bottom) { bottom ->
                            bottomFile = bottom to true

                            // This runs only after both uploads have returned URLs. Tagging the
                            // request with this activity lets OkGo cancel it by tag.
                            OkGo.post<LzyResponse<String>>("http://203.0.113.1:8585/user/app/realNameAuth")
                                .paramEx(
                                    mapOf(
                                        "realName" to nameEt.textEx,
                                        "cardId" to codeEt.textEx,
                                        "idCard1" to top,
                                        "idCard2" to bottom
                                    )
                                )
                                .tag(this@RealNameActivity)
                                .execute(object : SimpleHttpCallback<LzyResponse<String>>() {
                                    override fun onCallSuccess(response: LzyResponse<String>) {
                                        hideLoadingDialog()
                                        Toaster.show("提交成功")
                                        finish()
                                    }

                                    override fun onCallError(error: String?) {
                                        super.onCallError(error)
                                        hideLoadingDialog()
                                    }
                                })
                        }
                    }
                } ?: Toaster.show("请上传身份证反面照")
            } ?: Toaster.show("请上传身份证正面照")
        }
    }

    /**
     * Calls action with a usable URL. If the flag is true, the path is already a URL and action
     * runs at once with no request. Otherwise the file is posted as multipart, with its file name
     * as path, and action receives the url from the response.
     */
    internal fun uploadFile(file: Pair<String, Boolean>, action: (String) -> Unit) {
        if (file.second) {
            action(file.first)
        } else {
            File(file.first).let {
                OkGo.post<LzyResponse<FileDto>>("http://203.0.113.1:8585/user/oss/update")
                    .isMultipart(true)
                    .params("file", it)
                    .params("path", it.name)
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<FileDto>>(false) {
                        override fun onCallSuccess(response: LzyResponse<FileDto>) {
                            // A missing or empty url ends the chain here: the dialog is hidden and
                            // action is never called, so nothing later runs.
                            if (response.data?.url.isNullOrEmpty()) {
                                hideLoadingDialog()
                                Toaster.show("上传图片失败")
                            } else {
                                action(response.data.url!!)
                            }
                        }

                        override fun onCallError(error: String?) {
                            super.onCallError(error)
                            hideLoadingDialog()
                            // Upload errors also put the error text in a toast after the base
                            // handling.
                            Toaster.show("上传图片失败：$error")
                        }
                    })
            }
        }
    }
}
