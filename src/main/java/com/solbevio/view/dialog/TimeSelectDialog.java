/*
 * Builds a focusable full-width popup with three NumberPickers: hours 0 to 23 and minutes 0 to 59,
 * shown as two digits, and a repeat picker over three localised labels. The constructor presets
 * the pickers from a time string and a label, and getValue joins the current picks into
 * "HH:mm-label". OK calls the listener before dismissing, so the listener can still read getValue;
 * cancel only dismisses.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.solbevio.view.R;

import java.util.Locale;

/**
 * Bottom popup that picks a reminder time and its repeat (once, every day, Monday to Friday).
 * getValue gives "HH:mm-label"; the OK button closes it and tells the listener.
 */
public class TimeSelectDialog extends PopupWindow {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker repeatPicker;
    private final String[] repeats;
    private View.OnClickListener listener;

    public TimeSelectDialog(Context context, View parent, String time, String state) {
        super(LayoutInflater.from(context).inflate(R.layout.view_time_select_dialog, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View v = getContentView();
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.view_dialog_bg)));
        repeats = new String[]{context.getString(R.string.justOne), context.getString(R.string.everyDay),
                context.getString(R.string.monToFri)};
        hourPicker = setUp(v, R.id.hourPicker, 23, null);
        minutePicker = setUp(v, R.id.minutePicker, 59, null);
        repeatPicker = setUp(v, R.id.repeatPicker, repeats.length - 1, repeats);
        // Only a time of exactly two all-digit parts is applied; anything else, including null,
        // leaves the hour and minute pickers as they are.
        String[] hm = time == null ? new String[0] : time.trim().split(":");
        if (hm.length == 2 && hm[0].matches("\\d+") && hm[1].matches("\\d+")) {
            // Out-of-range numbers wrap, so "25:75" sets hour 1 and minute 15.
            hourPicker.setValue(Integer.parseInt(hm[0]) % 24);
            minutePicker.setValue(Integer.parseInt(hm[1]) % 60);
        }
        for (int i = 0; i < repeats.length; i++) {
            // The state must equal a label after trimming; with no match the repeat picker keeps
            // its value.
            if (repeats[i].equals(state == null ? "" : state.trim())) {
                repeatPicker.setValue(i);
            }
        }
        v.findViewById(R.id.exitText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });
        v.findViewById(R.id.cancelText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private static NumberPicker setUp(View v, int id, int max, String[] labels) {
        NumberPicker picker = (NumberPicker) v.findViewById(id);
        picker.setMinValue(0);
        // For the repeat picker max is repeats.length - 1, so values 0 to 2 line up with the
        // labels passed to setDisplayedValues.
        picker.setMaxValue(max);
        if (labels != null) {
            picker.setDisplayedValues(labels);
        } else {
            picker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // Pads single digits, so 7 shows as 07.
                    return String.format(Locale.ENGLISH, "%02d", value);
                }
            });
        }
        return picker;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public Object getValue() {
        // Hour 9, minute 5 and repeat index 1 give "09:05-" followed by the every-day label.
        return String.format(Locale.ENGLISH, "%02d:%02d", hourPicker.getValue(), minutePicker.getValue())
                + "-" + repeats[repeatPicker.getValue()];
    }
}
