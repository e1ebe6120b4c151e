/*
 * Status bar helpers. setScreenFullStyle paints the bar and picks dark or light icons from the
 * colour's brightness. getStatusBarHeight reads the system height of the bar, falling back to 24
 * dp.
 */
package com.solbevio.code.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Status bar helpers.
 */
public class ScreenUtils {

    /** Colours the status bar, with dark icons on a light colour. */
    public static void setScreenFullStyle(Activity activity, int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        // The light-status-bar flag exists only from API 23, so older systems get the colour
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = window.getDecorView().getSystemUiVisibility();
            // Weighted brightness from 0 to 1. White gives 1.0, so the icons are dark; pure red
            // gives 0.299, so they stay light.
            double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
            // Only the light-status-bar bit changes; the other visibility flags read above are
            // kept.
            flags = luminance > 0.5 ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the dimen is missing, and then the 24 dp fallback is used;
        // at density 3 that is 72 px.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : ViewUtil.dip2px(context, 24);
    }
}
