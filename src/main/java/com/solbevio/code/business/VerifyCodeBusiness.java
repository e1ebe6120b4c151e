package com.solbevio.code.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.solbevio.code.R;

/**
 * The countdown on the "get code" button after a code was sent: the button shows the seconds
 * left and stays unclickable; at 0 it reads "get code" again and can be clicked.
 */
public class VerifyCodeBusiness {
    public static final int SECONDS = 180;

    private final Context context;
    private final TextView codeButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int left;

    public VerifyCodeBusiness(Context context, TextView codeButton) {
        this.context = context;
        this.codeButton = codeButton;
    }

    public void startTimer() {
        left = SECONDS;
        codeButton.setClickable(false);
        codeButton.setText(String.valueOf(left));
        handler.postDelayed(tick, 1000);
    }

    private void stopTimer() {
        handler.removeCallbacks(tick);
        codeButton.setText(context.getString(R.string.cloud_get_code));
        codeButton.setClickable(true);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            if (left <= 0) {
                stopTimer();
            } else {
                codeButton.setText(String.valueOf(left));
                handler.postDelayed(this, 1000);
            }
        }
    };
}
