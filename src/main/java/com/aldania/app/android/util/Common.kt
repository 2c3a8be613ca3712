/*
 * Collects app-wide helpers that turn raw values into display text and back: integer amounts into
 * two-decimal strings, date strings between the shared SimpleDateFormat instances, and free-form
 * strings into numbers that fall back to zero instead of throwing. Several helpers chain into one
 * another: parseInt goes through parseFloat, getAge(String) parses with yymmdd2 before handing off
 * to the Date overload, and isNewVersion relies on compareVersion. The date formats are public
 * vars shared by every caller. The Android ID is cached in a private field after its first
 * successful read.
 */
package com.aldania.app.android.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.hjq.toast.Toaster
import com.aldania.app.android.App
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.floor
import kotlin.math.min

object Common {
    /**
     * Default pattern used by parseTimestamp; the locale of all four formats is fixed when the
     * object is first initialised.
     */
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    var yymmdd: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    var yymmdd2: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    var yymmdd3: SimpleDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())

    /**
     * Divisor of 100 for parseMoney; dividing by 100 always terminates, so the unbounded
     * BigDecimal.divide cannot throw.
     */
    private val yuanBigDecimal = BigDecimal("100")
    private val twoDecimalFormat = DecimalFormat("0.00")
    private val decimal_format_1dp = DecimalFormat("#.#")

    fun Int?.parseMoney(isForceZero: Boolean = false): String {
        return if (this == null || this == 0) {
            "0"
        } else {
            // Example: 1234 becomes 12.34, and 1235 becomes 12.35; null and 0 return "0" even when
            // isForceZero is set.
            val decimal = BigDecimal(this.toString())
                .divide(yuanBigDecimal)
                .setScale(2, RoundingMode.HALF_UP)
            if (isForceZero) {
                twoDecimalFormat.format(decimal)
            } else {
                // Without forcing, 1200 gives "12" and 1000 gives "10"; toPlainString keeps the
                // stripped value out of exponent form.
                decimal.stripTrailingZeros().toPlainString()
            }
        }
    }

    fun parseFormat(
        date: String?,
        paramFormat: SimpleDateFormat,
        targetFormat: SimpleDateFormat
    ): String = if (date.isNullOrEmpty())
        ""
    else
        try {
            // Returns the input unchanged when it cannot be parsed, or when parsing or formatting
            // yields nothing, so callers always get some text back.
            paramFormat.parse(date)?.let {
                targetFormat.format(it)
            }.run { if (isNullOrEmpty()) date else this }
        } catch (e: Exception) {
            date
        }

    fun compareDate(start: String?, end: String?, format: SimpleDateFormat = yymmdd3): Boolean {
        // True only when start is strictly earlier; equal dates, null or unparseable input give
        // false.
        return runCatching { format.parse(start) < format.parse(end) }.getOrDefault(false)
    }

    fun parseFormat(date: String?, paramFormat: SimpleDateFormat): Calendar? = if (date.isNullOrEmpty())
        null
    else
        try {
            // Null for empty or unparseable input; otherwise a fresh Calendar set to the parsed
            // instant.
            paramFormat.parse(date)?.let { calendarDate ->
                Calendar.getInstance().apply {
                    time = calendarDate
                }
            }
        } catch (e: Exception) {
            null
        }

    fun TextView.formatHtml(value: String?) {
        if (value.isNullOrEmpty()) {
            text = ""
        } else {
            // Custom tags named in the markup go to HtmlTagHandler, which is built with this
            // view's context.
            text = HtmlCompat.fromHtml(
                value,
                HtmlCompat.FROM_HTML_MODE_COMPACT,
                null,
                HtmlTagHandler("newSpan", context)
            )
        }
    }

    /**
     * Pads to two digits for display, e.g. 5 gives "05" and 12 stays "12".
     */
    fun Int.parseTwo(): String = if (this <= 9) "0$this" else "$this"

    fun String?.parseEmpty(empty: String = ""): String = if (isNullOrEmpty()) empty else this

    fun String?.parseInt(): Int = try {
        // Goes through parseFloat, so "3.9" gives 3 and "-2.5" gives -3 because of floor; text
        // that is not numeric gives 0.
        floor(parseFloat().toDouble()).toInt()
    } catch (e: Exception) {
        0
    }

    fun String?.parseLong(): Long = try {
        // Unlike parseInt, a decimal string such as "3.9" fails toLong and gives 0.
        this?.toLong() ?: 0L
    } catch (e: Exception) {
        0L
    }

    fun String?.parseFloat(): Float = this?.let {
        try {
            it.toFloat()
        } catch (e: Exception) {
            0f
        }
    } ?: 0f

    fun String?.parseDouble(): Double = this?.let {
        try {
            it.toDouble()
        } catch (e: Exception) {
            0.0
        }
    } ?: 0.0

    fun String?.parseTimestamp(): Long = try {
        // Epoch milliseconds for text in the sdf pattern; null or mismatched text gives 0.
        sdf.parse(this).time
    } catch (e: Exception) {
        0L
    }

    fun getAge(birthDay: String?): Int = try {
        // Expects a yyyy-MM-dd string; any parse failure gives age 0.
        getAge(yymmdd2.parse(birthDay))
    } catch (e: Exception) {
        0
    }

    fun getAge(birthDay: Date?): Int {
        val cal = Calendar.getInstance()

        // A birthday later than now gives 0 rather than a negative age.
        if (cal.time.before(birthDay)) {
            return 0
        }

        // The current fields must be read first, because the same Calendar is then reset to the
        // birthday.
        val yearNow = cal[Calendar.YEAR]
        val monthNow = cal[Calendar.MONTH]
        val dayOfMonthNow = cal[Calendar.DAY_OF_MONTH]

        cal.time = birthDay
        val yearBirth = cal[Calendar.YEAR]
        val monthBirth = cal[Calendar.MONTH]
        val dayOfMonthBirth = cal[Calendar.DAY_OF_MONTH]

        var age = yearNow - yearBirth

        // Drops one year if this year's birthday hasn't come yet: a birthday later in the same
        // month, or a later month, gives age minus one.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--
                }
            } else {
                age--
            }
        }
        return age
    }

    @JvmStatic
    fun getExposureTimeString(exposureTime: Long): String {
        // 曝光时间转换为秒
        val seconds = exposureTime / 1_000_000_000.0
        // exposureTime is in nanoseconds. For example, 1,500,000,000 gives "1.5s", while
        // 10,000,000 gives 1/0.01 + 0.5 = 100.5, which truncates to " 1/100s" with a leading
        // space.
        return when {
            exposureTime > 100_000_000 ->
                // 超过 0.1s 保留一位小数返回
                decimal_format_1dp.format(seconds) + "s"

            else ->
                // 低于 0.1s 转为 1/x s 返回
                " 1/" + (1 / seconds + 0.5).toInt() + "s"
        }
    }


    private fun isLeap(year: Int): Boolean {
        // Gregorian rule: century years are leap only when divisible by 400, so 2000 is leap and
        // 1900 is not.
        return year % 100 == 0 && year % 400 == 0 || year % 100 != 0 && year % 4 == 0
    }

    fun getDays(year: Int, month: Int): Int {
        // Month is 1-based here, unlike Calendar.MONTH; any value outside 1 to 12 gives 0.
        return when (month) {
            1, 3, 5, 7, 8, 10, 12 -> 31
            4, 6, 9, 11 -> 30
            2 -> if (isLeap(year)) 29 else 28
            else -> 0
        }
    }

    fun maskPhone(str: String?): String {
        if (str.isNullOrEmpty()) return ""
        return if(TextUtils.isEmpty(str))
            str
        else
            str.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
    }

    fun copy(copyUrl: String?) {
        if (TextUtils.isEmpty(copyUrl))
            return
        // Uses the application context, so callers need no Context; an empty value returns
        // silently with no toast.
        val cm = App.getContext()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("messageContent", copyUrl))
        Toaster.show("复制成功")
    }

    fun call(context: Context, phone: String?) {
        if (phone.isNullOrEmpty()) {
            Toaster.show("拨号号码为空")
            return
        }
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call-placing
            // permission is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            // Lets the dial screen start from a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var androidID: String? = null
    /**
     * The cached ID is read again from Settings only while it is still null or empty.
     */
    fun getAndroidId(): String {
        if(androidID.isNullOrEmpty())
            androidID = Settings.Secure.getString(
                App.getContext().contentResolver,
                Settings.Secure.ANDROID_ID
            )
        return androidID!!
    }

    // 启动动画
    fun startAnimation(context: Context?, view: View, id: Int, end: (() -> Unit)? = null) {
        try {
            AnimationUtils.loadAnimation(context, id)
                .apply {
                    // A listener is attached only when an end callback is given, and only
                    // onAnimationEnd calls it.
                    end?.let {
                        setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {

                            }

                            override fun onAnimationEnd(animation: Animation) {
                                it()
                            }

                            override fun onAnimationRepeat(animation: Animation) {

                            }
                        })
                    }
                }
                .run {
                    view.startAnimation(this)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // version 当前版本
    // newVersion 新版本
    // true 新版本
    @JvmStatic
    fun isNewVersion(version: String?, newVersion: String?): Boolean {
        // A missing current version always counts as outdated, and a missing new version never
        // counts as newer.
        if (version.isNullOrEmpty())
            return true
        if (newVersion.isNullOrEmpty())
            return false
        return compareVersion(version, newVersion) < 0
    }

    /**
     * 比较两个版本号大小（精确到小版本号）
     *
     * @param v1 版本1
     * @param v2 版本2
     * @return 0 相等，<0 v1比较小，>0 v1比较大
     */
    private fun compareVersion(v1: String, v2: String): Int {
        // Compares versions numerically, segment by segment: "1.10" against "1.9" gives 10 - 9 =
        // 1, so v1 is larger.
        if (v1 == v2) {
            return 0
        }
        try {
            //将两个版本号拆分出来逐级对比
            val oldVers = v1.split(".")
            val newVers = v2.split(".")
            val idx = min(oldVers.size, newVers.size)
            //先比较长度对应的部分
            var diff = 0
            for (i in 0 until idx) {
                // Only the sign of diff matters to callers, not its size.
                diff = oldVers[i].toInt() - newVers[i].toInt()
                if (diff != 0) {
                    break
                }
            }
            diff = if (diff != 0) {
                diff
            } else { //前面部分相同时，比较较长版本号多出的部分
                // Extra trailing segments count only if one of them is non-zero: "1.2.0" equals
                // "1.2", but "1.2.1" is larger.
                if (oldVers.size > newVers.size) {
                    //如果第一个长，那比较剩余的部分，只要有一个大于0，第一个就大
                    for (i in idx until oldVers.size) {
                        if (oldVers[i].toInt() > 0) {
                            return 1
                        }
                    }
                    0
                } else {
                    //同理，如果第二个长，那它长的部分也要都比较
                    for (i in idx until newVers.size) {
                        if (newVers[i].toInt() > 0) {
                            return -1
                        }
                    }
                    0
                }
            }
            return diff
        } catch (e: Exception) {
        }
        // A segment that is not a number makes the versions count as equal, so isNewVersion
        // returns false.
        return 0
    }

    // 鉴赏和等级
    fun Float.ratingText(): String = when {
        // The ranges are closed, so a boundary value goes to the earlier branch: 1.0 gives the
        // first label and 2.0 the second.
        this == 0f -> ""
        this in 0F..1F -> "糟糕"
        this in 1F..2F -> "需改进"
        this in 2F..3F -> "还不错"
        this in 3F..4F -> "满意"
        else -> "值得推荐"
    }

    // Function forms of the extensions above, as many callers write them.
    @JvmName("formatHtmlOf") fun formatHtml(view: TextView, value: String?) = view.formatHtml(value)
    /**
     * The distinct JVM names keep these wrappers from clashing with the compiled signatures of the
     * extensions they call.
     */
    @JvmName("parseTwoOf") fun parseTwo(value: Int) = value.parseTwo()
    @JvmName("parseEmptyOf") fun parseEmpty(value: String?, empty: String = "") = value.parseEmpty(empty)
    @JvmName("parseIntOf") fun parseInt(value: String?) = value.parseInt()
    @JvmName("parseLongOf") fun parseLong(value: String?) = value.parseLong()
    @JvmName("parseFloatOf") fun parseFloat(value: String?) = value.parseFloat()
    @JvmName("parseDoubleOf") fun parseDouble(value: String?) = value.parseDouble()
    @JvmName("parseTimestampOf") fun parseTimestamp(value: String?) = value.parseTimestamp()
    @JvmName("ratingTextOf") fun ratingText(value: Float) = value.ratingText()
}
