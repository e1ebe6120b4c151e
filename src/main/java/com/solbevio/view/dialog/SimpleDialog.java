package com.solbevio.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solbevio.view.R;

/**
 * A tip with a confirm button (id exitText) and a cancel button. Either button closes the dialog
 * and is then passed to the click listener, which tells them apart by id.
 */
public class SimpleDialog extends BaseDialog1 implements View.OnClickListener {
    private final TextView sureText;
    private View.OnClickListener listener;

    public SimpleDialog(Context context, int tipRes, int sureRes, int cancelRes) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.view_simple_dialog, null);
        addView(v);
        ((TextView) v.findViewById(R.id.tipText)).setText(tipRes);
        sureText = (TextView) v.findViewById(R.id.exitText);
        sureText.setText(sureRes);
        TextView cancelText = (TextView) v.findViewById(R.id.cancelText);
        cancelText.setText(cancelRes);
        sureText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /** Colours the confirm button with a colour resource. */
    public void setSureBtoColor(int colorRes) {
        sureText.setTextColor(context.getResources().getColor(colorRes));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
