/*
 * Turns millisecond timestamps into display strings for messages. Most methods follow one scheme.
 * A value of 0 gives an empty string, and a time on today's date gets HH:mm or a today label. The
 * two days before get localized labels, and an earlier day in the same week gets a weekday name.
 * Anything older falls back to a full date pattern. onlineText instead renders elapsed time as a
 * coarse count of units ago. Calendar compares dates in the default time zone, and Joda DateTime
 * does the formatting in the same zone.
 */
package com.aldania.app.common.util;

import android.content.Context;

import com.aldania.app.common.R;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class TimeUtils {

   public static final long day   = 24 * 60 * 60 * 1000;    // 一天的时间戳
   private static final long hour  =      60 * 60 * 1000;   // 一小时的时间戳
   private static final long minute  =    60 * 1000;         // 一分钟的时间戳
   /**
    * A month is a fixed 31 days and a year is 12 such months, so 372 days; the counts in
    * onlineText are therefore approximate.
    */
   private static final long month  =     31 * day;
   private static final long year  =      12 * month;

   /**
    * Returns only the 24-hour clock time, for example 14:05, whatever the date.
    */
   public static String getMsgFormatHMTime(long msgTimeMillis) {
      if (msgTimeMillis == 0) {
         return "";
      }
      DateTime msgTime = new DateTime(msgTimeMillis);
      return getTime(msgTime);
   }

   /**
    * Keeps only the minute and second fields, so anything of an hour or more wraps around. For
    * example, 3 723 000 ms, which is 1 h 2 min 3 s, shows as 02分03秒 in a time zone with a
    * whole-hour offset.
    */
   public static String getMsgFormatMSTime(long msgTimeMillis) {
      if (msgTimeMillis == 0) {
         return "";
      }
      DateTime msgTime = new DateTime(msgTimeMillis);
      return msgTime.toString("mm分ss秒");
   }

   /**
    * Message-list style: today gives HH:mm alone, and yesterday, the day before and earlier days
    * of this week get a label followed by HH:mm. Other dates in this year use MM月dd日 HH:mm, and
    * dates in other years add the year.
    */
   public static String getMsgFormatTime(Context context, long msgTimeMillis) {
      if (msgTimeMillis == 0) {
         return "";
      }
      DateTime msgTime = new DateTime(msgTimeMillis);
      // current holds now, and msgDay is moved to the message time, so their YEAR, DAY_OF_YEAR and
      // WEEK_OF_YEAR fields can be compared directly.
      Calendar current = Calendar.getInstance();
      current.get(Calendar.DAY_OF_YEAR);
      Calendar msgDay = Calendar.getInstance();
      msgDay.setTimeInMillis(msgTimeMillis);

      String result = "";

      // Every relative label requires the same year first. A message from the last day of one
      // year, viewed on the first day of the next, fails this test and gets the full dated format
      // instead of the yesterday label.
      if (current.get(Calendar.YEAR) == msgDay.get(Calendar.YEAR)) {
         if (current.get(Calendar.DAY_OF_YEAR) == msgDay.get(Calendar.DAY_OF_YEAR)) {  // 今天
            result = getTime(msgTime);
         } else if ((msgDay.get(Calendar.DAY_OF_YEAR)+1) == current.get(Calendar.DAY_OF_YEAR)) {  // 昨天
            result = context.getString(R.string.yesterday_text)+" " + getTime(msgTime);
         } else if ((msgDay.get(Calendar.DAY_OF_YEAR)+2) == current.get(Calendar.DAY_OF_YEAR)) {  // 前天
            result = context.getString(R.string.the_day_before_yesterday)+" " + getTime(msgTime);
         } else if (current.get(Calendar.WEEK_OF_YEAR) == msgDay.get(Calendar.WEEK_OF_YEAR)
               && current.get(Calendar.DAY_OF_YEAR) - msgDay.get(Calendar.DAY_OF_YEAR) < 7) {   // 本周的几
            switch (msgTime.getDayOfWeek()) {
               case 1:
                  result = context.getString(R.string.monday_text)+" "+getTime(msgTime);
                  break;
               case 2:
                  result = context.getString(R.string.tuesday_text)+" "+getTime(msgTime);
                  break;
               case 3:
                  result = context.getString(R.string.wednesday_text)+" "+getTime(msgTime);
                  break;
               case 4:
                  result = context.getString(R.string.thursday_text)+" "+getTime(msgTime);
                  break;
               case 5:
                  result = context.getString(R.string.friday_text)+" "+getTime(msgTime);
                  break;
               case 6:
                  result = context.getString(R.string.saturday_text)+" "+getTime(msgTime);
                  break;
               case 7:
                  result = context.getString(R.string.sunday_text)+" "+getTime(msgTime);
                  break;
               default:
                  result = "";
                  break;
            }
         } else {
            result = msgTime.toString("MM月dd日 HH:mm");
         }
      } else {
         result = msgTime.toString("yyyy年MM月dd日 HH:mm");
      }
      return result;
   }

   /**
    * Date-only variant with the same branch order, but its labels carry no clock time and today
    * has its own label. Any date outside this week and the two preceding days becomes yyyy-MM-dd,
    * in this year or any other.
    */
   public static String getMsgFormatTimeForYYMMDD(Context context, long msgTimeMillis) {
      if (msgTimeMillis == 0) {
         return "";
      }
      DateTime msgTime = new DateTime(msgTimeMillis);
      Calendar current = Calendar.getInstance();
      current.get(Calendar.DAY_OF_YEAR);
      Calendar msgDay = Calendar.getInstance();
      msgDay.setTimeInMillis(msgTimeMillis);

      String result = "";

      if (current.get(Calendar.YEAR) == msgDay.get(Calendar.YEAR)) {
         if (current.get(Calendar.DAY_OF_YEAR) == msgDay.get(Calendar.DAY_OF_YEAR)) {  // 今天
            result = context.getString(R.string.today_text);
         } else if ((msgDay.get(Calendar.DAY_OF_YEAR)+1) == current.get(Calendar.DAY_OF_YEAR)) {  // 昨天
            result = context.getString(R.string.yesterday_text);
         } else if ((msgDay.get(Calendar.DAY_OF_YEAR)+2) == current.get(Calendar.DAY_OF_YEAR)) {  // 前天
            result = context.getString(R.string.the_day_before_yesterday);
         } else if (current.get(Calendar.WEEK_OF_YEAR) == msgDay.get(Calendar.WEEK_OF_YEAR)
               && current.get(Calendar.DAY_OF_YEAR) - msgDay.get(Calendar.DAY_OF_YEAR) < 7) {   // 本周的几
            switch (msgTime.getDayOfWeek()) {
               case 1:
                  result = context.getString(R.string.monday_text);
                  break;
               case 2:
                  result = context.getString(R.string.tuesday_text);
                  break;
               case 3:
                  result = context.getString(R.string.wednesday_text);
                  break;
               case 4:
                  result = context.getString(R.string.thursday_text);
                  break;
               case 5:
                  result = context.getString(R.string.friday_text);
                  break;
               case 6:
                  result = context.getString(R.string.saturday_text);
                  break;
               case 7:
                  result = context.getString(R.string.sunday_text);
                  break;
               default:
                  result = "";
                  break;
            }
         } else {
            result = msgTime.toString("yyyy-MM-dd");
         }
      } else {
         result = msgTime.toString("yyyy-MM-dd");
      }
      return result;
   }
   /**
    * Same labels and clock times as getMsgFormatTime, but older dates use the numeric yyyy-MM-dd
    * HH:mm pattern whether or not the year matches.
    */
   public static String getMsgFormatTimeYYMMDDHHMM(Context context, long msgTimeMillis) {
      if (msgTimeMillis == 0) {
         return "";
      }
      DateTime msgTime = new DateTime(msgTimeMillis);
      Calendar current = Calendar.getInstance();
      current.get(Calendar.DAY_OF_YEAR);
      Calendar msgDay = Calendar.getInstance();
      msgDay.setTimeInMillis(msgTimeMillis);

      String result = "";

      if (current.get(Calendar.YEAR) == msgDay.get(Calendar.YEAR)) {
         if (current.get(Calendar.DAY_OF_YEAR) == msgDay.get(Calendar.DAY_OF_YEAR)) {  // 今天
            result = getTime(msgTime);
         } else if ((msgDay.get(Calendar.DAY_OF_YEAR)+1) == current.get(Calendar.DAY_OF_YEAR)) {  // 昨天
            result = context.getString(R.string.yesterday_text) + " " + getTime(msgTime);
         } else if ((msgDay.get(Calendar.DAY_OF_YEAR)+2) == current.get(Calendar.DAY_OF_YEAR)) {  // 前天
            result = context.getString(R.string.the_day_before_yesterday) + " " + getTime(msgTime);
         } else if (current.get(Calendar.WEEK_OF_YEAR) == msgDay.get(Calendar.WEEK_OF_YEAR)
               && current.get(Calendar.DAY_OF_YEAR) - msgDay.get(Calendar.DAY_OF_YEAR) < 7) {   // 本周的几
            switch (msgTime.getDayOfWeek()) {
               case 1:
                  result = context.getString(R.string.monday_text)+" "+getTime(msgTime);
                  break;
               case 2:
                  result = context.getString(R.string.tuesday_text)+" "+getTime(msgTime);
                  break;
               case 3:
                  result = context.getString(R.string.wednesday_text)+" "+getTime(msgTime);
                  break;
               case 4:
                  result = context.getString(R.string.thursday_text)+" "+getTime(msgTime);
                  break;
               case 5:
                  result = context.getString(R.string.friday_text)+" "+getTime(msgTime);
                  break;
               case 6:
                  result = context.getString(R.string.saturday_text)+" "+getTime(msgTime);
                  break;
               case 7:
                  result = context.getString(R.string.sunday_text)+" "+getTime(msgTime);
                  break;
               default:
                  result = "";
                  break;
            }
         } else {
            result = msgTime.toString("yyyy-MM-dd HH:mm");
         }
      } else {
         result = msgTime.toString("yyyy-MM-dd HH:mm");
      }
      return result;
   }
   /**
    * Shared 24-hour HH:mm formatter, applied in the DateTime's own zone, used by the
    * relative-label branches.
    */
   private static String getTime(DateTime msgTime) {
      return msgTime.toString("HH:mm");
   }

   /**
    * Plain yyyy-MM-dd with no relative labels.
    */
   public static String getMsgFormatYMDTime(long msgTimeMillis) {
      if (msgTimeMillis == 0) {
         return "";
      }
      DateTime msgTime = new DateTime(msgTimeMillis);
      return msgTime.toString("yyyy-MM-dd");
   }

   /**
    * Picks the largest unit that the elapsed time strictly exceeds and divides with integer
    * truncation. For example, 90 minutes is 5 400 000 ms, which exceeds an hour but not a day, so
    * the result is 1 with the hours-ago label. A minute or less falls through to the just-now
    * string, and so does a future timestamp, whose difference is negative. Unlike the other
    * methods, 0 gets no special case and counts as years since the epoch.
    */
   public static String onlineText(Context context,long date){
      long cha = (new Date().getTime() - new Date(date).getTime());
      if(cha > year){
         return cha / year + " "+context.getString(R.string.years_ago);
      } else if( cha > month){
         return cha / month + " "+context.getString(R.string.month_ago);
      } else if( cha > day){
         return cha / day + " "+context.getString(R.string.days_ago);
      } else if( cha > hour){
         return cha / hour + " "+context.getString(R.string.hours_ago);
      } else if( cha > minute){
         return cha / minute + " "+context.getString(R.string.minutes_ago);
      } else {
         return context.getString(R.string.just_now);
      }
   }

   /**
    * Like getMsgFormatTime, except that today also gets the today label before HH:mm; older dates
    * use the same month-day and full-year patterns.
    */
   public static String getTransferFormatTime(Context context, long msgTimeMillis) {
      if (msgTimeMillis == 0) {
         return "";
      }
      DateTime msgTime = new DateTime(msgTimeMillis);
      Calendar current = Calendar.getInstance();
      current.get(Calendar.DAY_OF_YEAR);
      Calendar msgDay = Calendar.getInstance();
      msgDay.setTimeInMillis(msgTimeMillis);

      String result = "";

      if (current.get(Calendar.YEAR) == msgDay.get(Calendar.YEAR)) {
         if (current.get(Calendar.DAY_OF_YEAR) == msgDay.get(Calendar.DAY_OF_YEAR)) {  // 今天
            result = context.getString(R.string.today_text) +" " + getTime(msgTime);
         } else if ((msgDay.get(Calendar.DAY_OF_YEAR)+1) == current.get(Calendar.DAY_OF_YEAR)) {  // 昨天
            result = context.getString(R.string.yesterday_text) +" " + getTime(msgTime);
         } else if ((msgDay.get(Calendar.DAY_OF_YEAR)+2) == current.get(Calendar.DAY_OF_YEAR)) {  // 前天
            result = context.getString(R.string.the_day_before_yesterday)+" " + getTime(msgTime);
         } else if (current.get(Calendar.WEEK_OF_YEAR) == msgDay.get(Calendar.WEEK_OF_YEAR)
               && current.get(Calendar.DAY_OF_YEAR) - msgDay.get(Calendar.DAY_OF_YEAR) < 7) {   // 本周的几
            switch (msgTime.getDayOfWeek()) {
               case 1:
                  result = context.getString(R.string.monday_text)+" "+getTime(msgTime);
                  break;
               case 2:
                  result = context.getString(R.string.tuesday_text)+" "+getTime(msgTime);
                  break;
               case 3:
                  result = context.getString(R.string.wednesday_text)+" "+getTime(msgTime);
                  break;
               case 4:
                  result = context.getString(R.string.thursday_text)+" "+getTime(msgTime);
                  break;
               case 5:
                  result = context.getString(R.string.friday_text)+" "+getTime(msgTime);
                  break;
               case 6:
                  result = context.getString(R.string.saturday_text)+" "+getTime(msgTime);
                  break;
               case 7:
                  result = context.getString(R.string.sunday_text)+" "+getTime(msgTime);
                  break;
               default:
                  result = "";
                  break;
            }
         } else {
            result = msgTime.toString("MM月dd日 HH:mm");
         }
      } else {
         result = msgTime.toString("yyyy年MM月dd日 HH:mm");
      }
      return result;
   }
}
