/*
 * Static helpers for main-thread posting, dp-to-pixel rounding, screen width and detaching a view
 * from its parent.
 */
package com.aldania.app.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public final class Utils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postTaskDelay(Runnable task, long delayMillis) { MAIN.postDelayed(task, delayMillis); }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 2.75 is 8.25, plus 0.5 is 8.75,
        // truncated to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) { return context.getResources().getDisplayMetrics().widthPixels; }

    public static void removeViewFormParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
