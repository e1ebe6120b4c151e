/*
 * Shows a centred text popup. start clears the caches through DataCleanManager, replaces the text
 * with the cleared message and the size DataCleanManager then reports, and after one second closes
 * the popup if it is still open.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbevio.code.util.DataCleanManager;
import com.solbevio.view.R;

/**
 * Small centered popup for clearing the cache: start clears it through DataCleanManager, shows
 * the size left and closes itself a second later.
 */
public class CacheCleanDialog extends PopupWindow {
    private final Context context;
    private final TextView text;

    public CacheCleanDialog(Context context) {
        // The content is a bare TextView created here, so the constructor reads it back through
        // getContentView to style it.
        super(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        text = (TextView) getContentView();
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFFFFFFFF);
        text.setText(R.string.view_cache_cleaning);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.view_toast_bg)));
    }

    public void start() {
        DataCleanManager.clearAllCache(context);
        // Clearing runs on the calling thread before the text changes.
        text.setText(context.getString(R.string.view_cache_cleared) + " " + DataCleanManager.getTotalCacheSize(context));
        text.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check skips dismiss when the popup was already closed during that second.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 1000);
    }
}
