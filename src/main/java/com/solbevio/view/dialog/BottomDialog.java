/*
 * Shows content added through addView in a title-less dialog pinned to the bottom of the screen,
 * as wide as the screen and as tall as its content; a touch outside closes it.
 */
package com.solbevio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Dialog that spans the screen width at its bottom edge; content comes through addView.
 */
public class BottomDialog extends Dialog {
    protected Context context;
    private final FrameLayout container;

    public BottomDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(context);
        setContentView(container);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The size is set once in the constructor, and views added later fit into that full width.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    public void addView(View view) {
        container.addView(view);
    }
}
