/*
 * Renders one limited-time discount session onto a tab; the session's start and end timestamps are
 * stored in seconds. wrapperSubTitle picks a layout by status. A finished session shows a title
 * and an ended caption. A running session hides the title and counts down to its end. Any other
 * status gets a caption saying how many local calendar days away the start is. The title is the
 * session name, or the start hour and minute when name is null.
 */
package com.aldania.app.android.entity

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.aldania.app.android.R
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.util.Common
import com.aldania.app.android.view.count.CountdownView
import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone

data class LimitDiscountTabEntity (
    val id: String,
    val name : String?,
    @SerializedName("startTimestamp")
    val startTime : Long,
    @SerializedName("endTimestamp")
    val endTime : Long,
    val status : Int,
    val timestamp : Long
) : Serializable {


    fun wrapperSubTitle(textView : TextView,subTextView : TextView,countdownView : CountdownView,mOnCountdownEndListener : CountdownView.OnCountdownEndListener){
        // Timestamps arrive in seconds and are scaled to milliseconds for Calendar and
        // System.currentTimeMillis, so 1700000000 becomes 1700000000000.
        var startTime = startTime * 1000
        var endTime = endTime * 1000
        var nowTime = System.currentTimeMillis()
        var calendar = Calendar.getInstance()
        // calendar holds the start moment in the default zone and supplies the hour, minute, month
        // and day text used by every branch.
        calendar.timeInMillis = startTime

        if(status == Constants.LimitDiscountStatus.finished){
            textView.visibility = View.VISIBLE
            countdownView.visibility = View.GONE
            textView.setTextColor(ContextCompat
                .getColorStateList(textView.context,
                    R.color.selector_limit_discount_end_txt_color))
            textView.text = name ?: String.format("%s:%s",Common.parseTwo(calendar.get(Calendar.HOUR_OF_DAY)),
                Common.parseTwo(calendar.get(Calendar.MINUTE)))
            subTextView.text = "已结束"
            subTextView.setTextColor(ContextCompat
                .getColorStateList(textView.context,
                    R.color.selector_limit_discount_end_txt_color))

        }
        else if(status == Constants.LimitDiscountStatus.doing )  {
            textView.visibility = View.GONE
            countdownView.visibility = View.VISIBLE
            subTextView.text = "抢购中"
            subTextView.setTextColor(ContextCompat
                .getColorStateList(textView.context,
                    R.color.selector_category_primay_txt_color))
            // Counts down the milliseconds left until the end; the listener is attached right
            // after starting so the caller hears when the session ends.
            countdownView.start(endTime-nowTime)
            countdownView.onCountdownEndListener=mOnCountdownEndListener
        } else {
            textView.visibility = View.VISIBLE
            countdownView.visibility = View.GONE
            var calendarNow = Calendar.getInstance()
            // calendarNow supplies today's local date to compare with the start date. When the
            // dates differ, each moment plus its zone offset is divided by a day's milliseconds to
            // give a local day number. The absolute difference of the two counts date changes, so
            // 23:00 today to 08:00 tomorrow gives 1, although only 9 hours pass.
            calendarNow.timeInMillis = nowTime
            //今天
            val dateDiff = if(calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && calendarNow.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && calendarNow.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)){
                0
            } else {
                // Calendar days between the two local dates, not elapsed 24-hour spans.
                val zone = TimeZone.getDefault()
                (Math.abs((startTime + zone.getOffset(startTime)) / (24 * 60 * 60 * 1000) - (nowTime + zone.getOffset(nowTime)) / (24 * 60 * 60 * 1000))).toInt()
            }
            // 0 means the start is today, 1 tomorrow and 2 the day after. Larger gaps show the
            // start as month-day, and MONTH is incremented because Calendar months start at zero.
            when(dateDiff) {
                0 ->  subTextView.text = "即将开抢"
                1 -> subTextView.text = "明天开抢"
                2 -> subTextView.text = "后天开抢"
                else -> subTextView.text = String.format("%s-%s开抢",Common.parseTwo(calendar.get(Calendar.MONTH)+1),
                                                                Common.parseTwo(calendar.get(Calendar.DAY_OF_MONTH)))
            }
            textView.text = name ?: String.format("%s:%s",Common.parseTwo(calendar.get(Calendar.HOUR_OF_DAY)),
                Common.parseTwo(calendar.get(Calendar.MINUTE)))
            subTextView.setTextColor(ContextCompat
                .getColorStateList(textView.context,R.color.selector_category_primay_txt_color))
            textView.setTextColor(ContextCompat
                .getColorStateList(textView.context,R.color.selector_category_primay_txt_color))
        }

    }
}
