/*
 * Builds a focusable full-width popup with one inflated text row per entry of the
 * view_share_targets string array, plus a cancel entry. Tapping a row dismisses the popup and then
 * passes the row's view and its array index to the OnChangedListener, if one is set. Cancel only
 * dismisses.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.view.R;

/**
 * Bottom popup listing the share targets (string-array view_share_targets). A tapped target
 * closes it and goes to the listener as its position in that array.
 */
public class ShareDialog extends PopupWindow {
    private OnChangedListener listener;

    public ShareDialog(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.view_share_dialog, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View v = getContentView();
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.view_dialog_bg)));
        LinearLayout targets = (LinearLayout) v.findViewById(R.id.shareList);
        String[] names = context.getResources().getStringArray(R.array.view_share_targets);
        for (int i = 0; i < names.length; i++) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.view_share_item, targets, false);
            item.setText(names[i]);
            // Copied into a final local so each row's listener keeps its own index; tapping the
            // third name reports 2.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (listener != null) {
                        listener.OnChanged(view, position);
                    }
                }
            });
            targets.addView(item);
        }
        v.findViewById(R.id.cancelText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Without a listener, a tapped row still closes the popup.
     */
    public void seOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }
}
