package com.velnetor.tools.utils;

import android.os.SystemClock;

public class NoDoubleClickUtils {
    private static final long MIN_CLICK_DELAY = 500;
    private static long lastClickTime = -MIN_CLICK_DELAY;

    /**
     * true when the last click was less than 500 ms ago; every call counts as a click.
     */
    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean isDouble = now >= lastClickTime && now - lastClickTime < MIN_CLICK_DELAY;
        lastClickTime = now;
        return isDouble;
    }
}
