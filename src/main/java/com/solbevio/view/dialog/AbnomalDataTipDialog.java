package com.solbevio.view.dialog;

import android.content.Context;
import android.view.View;

import com.solbevio.view.R;

/**
 * Explains a reading whose body fat could not be measured and offers to delete it. The listener
 * hears only the delete button.
 */
public class AbnomalDataTipDialog extends SimpleDialog {

    public AbnomalDataTipDialog(Context context) {
        super(context, R.string.view_abnormal_tip, R.string.delete, R.string.cancle);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.exitText) {
                    listener.onClick(v);
                }
            }
        });
    }
}
