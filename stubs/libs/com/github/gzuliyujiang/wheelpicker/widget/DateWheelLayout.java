// Stand-in for AndroidPicker's DateWheelLayout: year, month and day wheels kept within a range; mode 1 hides the day.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import java.util.Calendar;

public class DateWheelLayout extends LinearLayout {
    private final Wheel yearWheel, monthWheel, dayWheel;
    private DateEntity start = DateEntity.yearOnFuture(-100), end = DateEntity.today();

    public DateWheelLayout(Context context) {
        super(context);
        yearWheel = wheel();
        monthWheel = wheel();
        dayWheel = wheel();
        yearWheel.setOnChange(this::bound);
        monthWheel.setOnChange(this::bound);
        setRange(start, end);
    }

    private Wheel wheel() {
        Wheel wheel = new Wheel(getContext());
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setRange(DateEntity start, DateEntity end) {
        this.start = start;
        this.end = end;
        yearWheel.setMinValue(start.getYear());
        yearWheel.setMaxValue(end.getYear());
        bound();
    }

    /** 0: year, month, day; 1: year and month. */
    public void setDateMode(int mode) { dayWheel.setVisibility(mode == 1 ? View.GONE : View.VISIBLE); }

    public void setDefaultValue(DateEntity date) {
        yearWheel.setValue(date.getYear());
        monthWheel.setValue(date.getMonth());
        dayWheel.setValue(date.getDay());
    }

    private void bound() {
        int y = yearWheel.getValue();
        monthWheel.setMinValue(y == start.getYear() ? start.getMonth() : 1);
        monthWheel.setMaxValue(y == end.getYear() ? end.getMonth() : 12);
        int m = monthWheel.getValue();
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, 1);
        dayWheel.setMinValue(y == start.getYear() && m == start.getMonth() ? start.getDay() : 1);
        dayWheel.setMaxValue(y == end.getYear() && m == end.getMonth() ? end.getDay() : c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public int getSelectedYear() { return yearWheel.getValue(); }

    public int getSelectedMonth() { return monthWheel.getValue(); }

    public int getSelectedDay() { return dayWheel.getValue(); }
}
