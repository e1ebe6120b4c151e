package com.solbevio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Centered dialog without a title. Subclasses add their content with addView and open it with
 * showDialog, which sizes the window (by default 85% of the screen width).
 */
public class BaseDialog1 extends Dialog {
    protected Context context;
    protected int width;
    protected int height;
    private final FrameLayout container;

    public BaseDialog1(Context context) {
        this(context, (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BaseDialog1(Context context, int width, int height) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(context);
        setContentView(container);
    }

    public void addView(View view) {
        container.addView(view);
    }

    public void showDialog() {
        show();
        getWindow().setLayout(width, height);
    }
}
