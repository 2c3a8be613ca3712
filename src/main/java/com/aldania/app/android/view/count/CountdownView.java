/*
 * A text view that counts down to a fixed moment on the elapsed-realtime clock and renders the
 * rest as spanned HH:MM:SS text. start or startByEndTime sets that moment and runs tick. tick
 * re-renders and reposts itself on a main-thread Handler shared by all instances, and when time
 * runs out it calls the end listener once. stop removes only this view's own runnable, and
 * dynamicShow changes colours and redraws the last value through show.
 */
package com.aldania.app.android.view.count;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the time left as HH:MM:SS, ticking every second, and tells its listener when it reaches zero.
 */
public class CountdownView extends TextView {
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private OnCountdownEndListener onCountdownEndListener;
    private long endAt;
    private long shown;
    private Integer suffixColor, backgroundColor;
    /**
     * One runnable per view, so removeCallbacks in stop cancels this view's chain without touching
     * other views on the shared handler.
     */
    private final Runnable tick = this::tick;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        show(0);
    }

    public OnCountdownEndListener getOnCountdownEndListener() {
        return onCountdownEndListener;
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        onCountdownEndListener = listener;
    }

    /** Counts down from millis; nothing starts for a time already past. */
    public void start(long millis) {
        stop();
        if (millis <= 0) {
            // The end listener is not called on this path.
            show(0);
            return;
        }
        // Counting on the elapsed-realtime clock keeps the countdown right if the wall clock is
        // changed while it runs.
        endAt = SystemClock.elapsedRealtime() + millis;
        tick();
    }

    public void startByEndTime(long endTimeMillis) {
        start(endTimeMillis - System.currentTimeMillis());
    }

    public void stop() {
        HANDLER.removeCallbacks(tick);
    }

    public void allShowZero() {
        show(0);
    }

    public void dynamicShow(DynamicConfig config) {
        // Colour fields are only overwritten, never cleared, so null parts of the config keep the
        // earlier colours.
        if (config.suffixTextColor != null) suffixColor = config.suffixTextColor;
        if (config.backgroundInfo != null && config.backgroundInfo.color != null) backgroundColor = config.backgroundInfo.color;
        show(shown);
    }

    private void tick() {
        long left = endAt - SystemClock.elapsedRealtime();
        if (left <= 0) {
            show(0);
            if (onCountdownEndListener != null) onCountdownEndListener.onEnd(this);
            return;
        }
        show(left);
        // The delay lands the next tick where the rounded-up second changes: at 2300 ms left it
        // shows 00:00:03 and waits 300 ms, then shows 00:00:02 and waits 1000.
        HANDLER.postDelayed(tick, left % 1000 == 0 ? 1000 : left % 1000);
    }

    private void show(long millis) {
        shown = millis;
        // Rounds up, so 1 ms left still shows 00:00:01 and only 0 shows zeros; hours are not
        // capped, so 100 hours shows as 100:00:00.
        long seconds = (millis + 999) / 1000;
        long[] parts = {seconds / 3600, seconds / 60 % 60, seconds % 60};
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                text.append(":");
                if (suffixColor != null) text.setSpan(new ForegroundColorSpan(suffixColor), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int start = text.length();
            text.append(parts[i] < 10 ? "0" + parts[i] : String.valueOf(parts[i]));
            if (backgroundColor != null) {
                text.setSpan(new BackgroundColorSpan(backgroundColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(Color.WHITE), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }
}
