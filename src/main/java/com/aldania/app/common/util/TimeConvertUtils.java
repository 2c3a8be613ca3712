package com.aldania.app.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeConvertUtils {
    /** The day of the time, as yyyy-MM-dd (10 characters). */
    public static String formatDate10(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
