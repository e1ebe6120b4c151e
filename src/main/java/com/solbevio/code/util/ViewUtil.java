package com.solbevio.code.util;

import android.content.Context;
import android.os.SystemClock;

/**
 * View helpers.
 */
public class ViewUtil {

    private static final long CLICK_GAP = 500;
    private static long lastClick;

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** True when this click may go ahead: at least 500 ms since the last accepted one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < CLICK_GAP && lastClick != 0) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
