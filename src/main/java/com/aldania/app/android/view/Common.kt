/*
 * Gathers shared helpers in one object: BigDecimal string formatting, view and keyboard utilities,
 * album picking, and file download and upload through OkGo. Picking and downloading first check
 * storage permission with XXPermissions and only then call the inner worker (realAlbumPick,
 * innerDownloadFile). The batch uploads wrap each single upload in an RxJava Observable and merge
 * them so they run at the same time. They then rebuild the results in input order from an
 * index-keyed SparseArray and call the caller's action on completion. Network requests are tagged
 * with the calling activity.
 */
package com.aldania.app.android.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.text.format.Formatter
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.dialog.LoadingDialog
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.FileDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.MediaInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

object CommonKt {

/**
 * Rounds HALF_UP to the given scale, then either keeps the padded zeros or strips them. For
 * example, 2.5 at scale 2 becomes 2.50, giving "2.50" with isForceZero and "2.5" without it; 1.005
 * at scale 2 gives "1.01".
 */
fun BigDecimal.scaleFormat(scale: Int, isForceZero: Boolean = false): String = setScale(scale, RoundingMode.HALF_UP).let { if (isForceZero) it.toString() else it.stripTrailingZeros().toPlainString() }


/**
 * Concatenates the lists in argument order, so groupListOf(listOf(1), listOf(2, 3)) gives [1, 2,
 * 3]; with no arguments it returns an empty list.
 */
fun <T> groupListOf(vararg elements: List<T>): List<T> {
    return if (elements.isEmpty()) emptyList() else elements.asList().flatten()
}


/**
 * 自身不为空时才转为BigDecimal
 */
fun String?.parseBigDecimal(): BigDecimal {

    // Null and "" both map to zero, but any other non-numeric text reaches the BigDecimal
    // constructor and throws NumberFormatException.
    return if (this.isNullOrEmpty()) {

        BigDecimal("0")

    } else {

        BigDecimal(this)

    }

}


/**
 * 自身int型字符串除以单位int型
 */
fun String?.divideToString(unit: Int): String? {

    // Null or empty input is returned unchanged rather than converted, so callers can get null
    // back.
    if (this.isNullOrEmpty()) {
        return this
    }
    val amount = BigDecimal(this)

    val unitValue = BigDecimal(unit.toString())

    // DECIMAL64 keeps the division from throwing on non-terminating results such as 1/3, and scale
    // 0 rounds to a whole number. For example, "12345" divided by 100 gives 123.45, which becomes
    // "123". A unit of 0 throws ArithmeticException.
    return amount.divide(unitValue, MathContext.DECIMAL64).scaleFormat(0)

}

/**
 * Same as divideToString but keeps `scale` decimals; for example, "12345" with unit 100 and scale
 * 1 gives 123.45, which rounds to "123.5".
 */
fun String?.divideToString2(unit: Int, scale: Int): String? {
    if (this.isNullOrEmpty()) {
        return this
    }
    val amount = BigDecimal(this)

    val unitValue = BigDecimal(unit.toString())

    return amount.divide(unitValue, MathContext.DECIMAL64).scaleFormat(scale)
}

/**
 * Hides the cursor and blocks both kinds of focus, so the field cannot be typed into, while click
 * listeners can still be attached.
 */
fun setEditTextNonInput(editText: EditText) {
    editText.run {
        isCursorVisible = false
        isFocusable = false
        isFocusableInTouchMode = false
    }
}


fun convertViewToBitmap(view: View): Bitmap {

    // UNSPECIFIED lets the view size itself to its content with no parent limit, which suits views
    // that have not been attached to a window yet.
    view.measure(

            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),

            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

    )

    // Laying out at the origin with the measured size sets getWidth/getHeight, which the bitmap
    // size below reads. A view measuring 0 in either dimension makes Bitmap.createBitmap throw
    // IllegalArgumentException.
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)

    //必须调用measure和layout方法才能成功保存可视组件的截图
    //获取可视组件的截图

    val bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)

    val canvas = Canvas(bitmap)

    view.draw(canvas)

    return bitmap

}


/**
 * Titles are matched to pages by list index, so `titles` must hold an entry for every page index.
 * The selected title is marked activated, enlarged and bolded; the others get the normal size and
 * typeface.
 */
fun bindViewPager(viewPager: ViewPager, titles: List<TextView>, normalTextSize: Float = 14f, selectedTextSize: Float = 16f) {

    titles[viewPager.currentItem].run {

        isActivated = true

        textSize = selectedTextSize

        typeface = Typeface.DEFAULT_BOLD

    }
    titles.forEachIndexed { index, textView ->

        textView.setOnClickListener {

            viewPager.currentItem = index

        }

    }
    // `choose` holds the index of the title currently highlighted, so only that one is reset when
    // the page changes. For example, going from page 0 to 2 resets titles[0] and styles titles[2].
    var choose = viewPager.currentItem

    viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageSelected(position: Int) {

            // Reselecting the current page leaves the styles untouched.
            if (choose == position) return

            titles[choose].run {

                isActivated = false

                textSize = normalTextSize

                typeface = Typeface.DEFAULT

            }

            choose = position

            titles[choose].run {

                isActivated = true

                textSize = selectedTextSize

                typeface = Typeface.DEFAULT_BOLD

            }

        }

    })

}


/**
 * When the permissions are already granted the picker opens immediately. Otherwise a dialog
 * explaining the storage use is shown first, and the permission request starts only from its OK
 * button.
 */
fun albumPick(context: Context, albumType: Int = 0, multipleCount: Int = 1, action: Action<List<AlbumFile>>) {

    if (XXPermissions.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        realAlbumPick(context, albumType, multipleCount, action)

    } else {

        MessageInfoDialog.Builder(context)

                .title("提示")

                .content("当使用APP时，会在上传头像、认证时访问相机/相册/存储权限。不授权上述权限，不影响APP其他功能使用")

                .cancleText("取消")

                .okText("确认")

                .okClick {

                    // The picker is started from inside the request callback, so it opens only
                    // after the permission prompt has finished.
                    XXPermissions.with(context).permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

                            .request { permissions, all ->

                                realAlbumPick(context, albumType, multipleCount, action)

                            }
                }

                .build()

                .show()

    }

}


/**
 * The JvmName is needed because this extension compiles to the same JVM signature as the top-level
 * albumPick(Context, Int, Int, Action).
 */
@JvmName("albumPickEx") fun Context.albumPick(albumType: Int = 0, multipleCount: Int = 1, action: Action<List<AlbumFile>>) = albumPick(this, albumType, multipleCount, action)

/**
 * Every branch uses three columns and offers a camera entry. A multipleCount above 1 switches to
 * multiple choice, capped at that count. Cancelling does nothing, so `action` is called only with
 * a result.
 */
internal fun realAlbumPick(context: Context, albumType: Int, multipleCount: Int = 1, action: Action<List<AlbumFile>>) {

    when (albumType) {

        // 除视频(1)和相册(2)以外的类型都按图片处理
        !in 1..2 -> Album.image(context).run {

            if (multipleCount > 1) {

                multipleChoice().columnCount(3).selectCount(multipleCount).camera(true).onResult { files -> action.onAction(files) }.onCancel { }.start()

            } else {

                singleChoice().columnCount(3).camera(true).onResult { files -> action.onAction(files) }.onCancel { }.start()

            }

        }

        1 -> Album.video(context).run {

            if (multipleCount > 1) {

                multipleChoice().columnCount(3).selectCount(multipleCount).camera(true).onResult { files -> action.onAction(files) }.onCancel { }.start()

            } else {

                singleChoice().columnCount(3).camera(true).onResult { files -> action.onAction(files) }.onCancel { }.start()

            }

        }

        2 -> Album.album(context).run {

            if (multipleCount > 1) {

                multipleChoice().columnCount(3).selectCount(multipleCount).camera(true).onResult { files -> action.onAction(files) }.onCancel { }.start()

            } else {

                singleChoice().columnCount(3).camera(true).onResult { files -> action.onAction(files) }.onCancel { }.start()

            }

        }

    }

}


/**
 * A denied permission is reported through errorAction. A granted one, either already held or just
 * requested, goes on to the same download.
 */
fun downloadFile(context: BaseActivity, fileUrl: String?, showLoading: Boolean = true,errorAction: (String)->Unit, action: (File) -> Unit) {

    if (XXPermissions.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        innerDownloadFile(context, fileUrl, showLoading,errorAction,action)

    } else {

        XXPermissions.with(context).permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object : OnPermissionCallback {

            override fun onGranted(permissions: MutableList<String>, all: Boolean) {

                innerDownloadFile(context, fileUrl, showLoading,errorAction,action)

            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {

                errorAction("申请权限失败")

            }

        })

    }

}

/**
 * An empty or null URL returns at once, without calling either callback.
 */
internal fun innerDownloadFile(context: BaseActivity, fileUrl: String?, showLoading: Boolean = true,errorAction: (String)->Unit, action: (File) -> Unit) {

    if (fileUrl.isNullOrEmpty()) {

        return

    }

    // Tagging the request with the activity ties it to that activity for OkGo's tag-based
    // cancellation.
    OkGo.get<File>(fileUrl).tag(context).execute(object : FileCallback() {

        // Stays null when showLoading is false, which is why the dismiss calls below use safe
        // calls.
        private var progressDialog: LoadingDialog? = null

        override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {

            if (showLoading) {

                progressDialog = LoadingDialog(context, "下载文件..").apply { show() }
            }

        }

        @SuppressLint("SetTextI18n")

        override fun onSuccess(response: Response<File>?) {

            progressDialog?.dismiss()

            // The elvis branch runs only when the response or its body is null, because `action`
            // returns Unit, which is non-null.
            response?.body()?.run {

                action(this)

            }?: apply {

                errorAction("下载出错")

            }

        }

        override fun onError(response: Response<File>?) {

            progressDialog?.dismiss()

            errorAction("下载出错")

        }

        @SuppressLint("SetTextI18n")

        override fun downloadProgress(progress: Progress?) {

            progress?.run {

                // Inside its own initializer a new local is not yet in scope, so each right-hand
                // name reads the Progress field. The message looks like "1.2 MB/5.0 MB\n300 KB/s".
                val currentSize = Formatter.formatFileSize(context, currentSize)

                val totalSize = Formatter.formatFileSize(context, totalSize)

                val speed = Formatter.formatFileSize(context, speed)

                progressDialog?.setMessage( "$currentSize/$totalSize\n${speed}/s")

            }

        }

    })

}


/**
 * Uploads all paths at once and hands back the remote URLs in the same order as `files`. An empty
 * list completes straight away with an empty result.
 */
fun uploadFiles(context: BaseActivity,files:List<String>,action: (List<String>)->Unit){


    val observables=files.mapIndexed { index, image ->

        Observable.create<Pair<Int,String>> {
            uploadFile(context,image){remoteUrl->

                if(remoteUrl.isNullOrEmpty()){

                    // An empty URL counts as a failure and carries the local path as the error
                    // message. The onComplete that follows is ignored once the emitter has ended
                    // with an error.
                    it.tryOnError(Throwable(image))

                }else{

                    it.onNext(Pair(index,remoteUrl))
                }
                it.onComplete()
            }

        }
    }

    // merge subscribes to every upload together, so results arrive in completion order, and the
    // first error ends the whole stream.
    Observable.merge(observables).subscribe(object :Observer<Pair<Int,String>>{


        // SparseArray iterates keys in ascending order, so uploads finishing as 2, 0, 1 still
        // yield URLs for indices 0, 1, 2 in order.
        val remoteImage:SparseArray<String> = SparseArray()


        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: Pair<Int, String>) {

            remoteImage.put(t.first,t.second)
        }

        override fun onError(e: Throwable) {
            // A failed upload ends the batch: no partial list is handed on as if complete.
            context.hideLoadingDialog()
        }

        override fun onComplete() {

            handle()
        }

        private fun handle(){

            val data= arrayListOf<String>()
            for (index in 0 until remoteImage.size()) {

                data.add(remoteImage.valueAt(index))
            }

            action(data)
        }

    })
}


fun uploadFile( context: BaseActivity,file: String, action: (String?)->Unit){
    uploadFile(context, File(file),action)
}


/**
 * The single file is sent as multipart field "file". Both an empty URL in the reply and a request
 * error reach `action` as null, so null is the only failure signal.
 */
fun uploadFile(context: BaseActivity,file:File, action: (String?)->Unit){

    OkGo.post<LzyResponse<FileDto>>("http://203.0.113.10:8585/user/oss/update").isMultipart(true).params("file", file).tag(context).execute(object : SimpleHttpCallback<LzyResponse<FileDto>>(false) {

        override fun onCallSuccess(response: LzyResponse<FileDto>) {

            if (response.data?.url.isNullOrEmpty()) {

                action(null)

            } else {

                action(response.data.url)

            }

        }

        override fun onCallError(error: String?) {
            super.onCallError(error)
            action(null)
        }

    })


}


/**
 * The JvmName is needed because this function and the extension below both compile to
 * uploadFile(BaseActivity, List, Function1).
 */
@JvmName("uploadMediaFiles") fun uploadFile(context: BaseActivity, files: List<MediaInfo>, action: (List<String>) -> Unit) = context.uploadFile(files, action)

    fun BaseActivity.uploadFile(files:List<MediaInfo>, action: (List<String>)->Unit){

         val observables=files.mapIndexed { index, info ->

             Observable.create<Pair<Int,MediaInfo>> {
                 // Items already marked remote pass through without a request, so calling this
                 // again after a partial success does not upload them twice.
                 if(info.isRemote){

                     it.onNext(Pair(index,info))
                     it.onComplete()

                 }else {

                     OkGo.post<LzyResponse<FileDto>>("http://203.0.113.10:8585/user/oss/update").isMultipart(true).params("file", File(info.mediaPath)).tag(this).execute(object : SimpleHttpCallback<LzyResponse<FileDto>>(false) {

                         override fun onCallSuccess(response: LzyResponse<FileDto>) {

                             if (!response.data?.url.isNullOrEmpty()) {

                                 // Each MediaInfo is changed in place on success, so the caller's
                                 // own list objects now hold the remote URL. A reply with an empty
                                 // URL still emits the item with its local path.
                                 info.isRemote = true

                                 info.mediaPath = response.data.url

                             }

                             it.onNext(Pair(index,info))
                             it.onComplete()

                         }

                         override fun onCallError(error: String?) {
                             super.onCallError(error)
                             it.tryOnError(Throwable(error))
                             it.onComplete()
                         }

                     })
                 }

             }
         }

        Observable.merge(observables).subscribe(object :Observer<Pair<Int,MediaInfo>>{


            val remoteImage:SparseArray<MediaInfo> = SparseArray()


            override fun onSubscribe(d: Disposable) {

                // Handing the subscription to the activity's addDisposable lets the activity
                // manage it along with its other subscriptions.
                addDisposable(d)
            }

            override fun onNext(t: Pair<Int, MediaInfo>) {

                remoteImage.put(t.first,t.second)
            }

            override fun onError(e: Throwable) {
                // A failed upload ends the batch: no partial list is handed on as if complete.
                hideLoadingDialog()
            }

            override fun onComplete() {

                handle()
            }

            private fun handle(){

                val data= arrayListOf<String>()
                for (index in 0 until remoteImage.size()) {

                    // Reads mediaPath, which holds the remote URL for uploaded or already-remote
                    // items and the local path otherwise.
                    data.add(remoteImage.valueAt(index).mediaPath)
                }

                action(data)
            }

        })

}


@JvmStatic
fun isPasswordValid(password: String?): Boolean {

        return !password.isNullOrEmpty()
}


@JvmStatic
fun isPhoneValid(phone:String?): Boolean {
    // Only the length is checked, so any 11-character string passes, digits or not; the smart cast
    // after isNullOrEmpty allows .length here.
    return !phone.isNullOrEmpty() && phone.length == 11
}

 /**
  * Wraps an HTML fragment in a page with a non-zoomable device-width viewport, full-width images,
  * zero margins and 14px body padding. The fragment is inserted as-is, so it must already be
  * markup.
  */
 fun getHtmlData(bodyHTML: String): String {

        val head = ("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " + "<style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;} body{\n" +

                "     padding: 14px;\n" +

                "word-wrap:break-word;\n" +

                "\n" +

                "font-family:Arial;\n" +

                "\n" +

                "}</style></head><body>")

        val end = "</body></html>"

        return head + bodyHTML + end

}

@JvmStatic
fun isSmsCodeValid(code:String?): Boolean {
   // Accepts any string of exactly six characters; the content is not checked.
   return !code.isNullOrEmpty() && code.length == 6
}

@JvmStatic
fun parserStringToList(value: String?, seprator: String = ","): List<String>? {
    // Returns null for null or empty input. Otherwise it splits without trimming, so "a,,b" gives
    // ["a", "", "b"] and "a," gives ["a", ""].
    return if (value.isNullOrEmpty()) {

        null

    } else {

        value.split(seprator).toList()

    }

}

fun showKeyboard(view:View){
    val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // showSoftInput expects the view that holds input focus, so focus is requested first.
    view.requestFocus()
    inputManager.showSoftInput(view, 0)
}



fun hideKeyboard(view:View){
    val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    inputManager.hideSoftInputFromWindow(view.windowToken,0)
}

fun toggleSoftInput(view: View){
    val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Flags 0 and 0 toggle the keyboard for the current window; the view is used only to reach the
    // service.
    inputManager.toggleSoftInput(0,0)
}


/**
 * Averages the points component-wise; each array must hold at least two values. Null input or
 * fewer than three points returns (0, 0). For example, (0,0), (2,0) and (1,3) give (1,1).
 */
fun calculateCenter(list:List<DoubleArray>?):DoubleArray{

    val center=doubleArrayOf(0.0,0.0)

    list ?: run {
        return center
    }

    if(list.size<3){
        return center
    }

    list.forEach {

        center[0]+=it[0]

        center[1]+=it[1]
    }

    center[0]/=list.size
    center[1]/=list.size

    return center
}

}
