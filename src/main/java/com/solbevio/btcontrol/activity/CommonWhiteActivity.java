/*
 * Base screen with a white title bar. onCreate loads the frame and wires the back view; subclasses
 * then place their layout and title into it with setContentSubView. Clicks other than back go to
 * onOtherClick.
 */
package com.solbevio.btcontrol.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevio.btcontrol.R;

/**
 * Screen with a white title bar (back button and title) above the content.
 */
public class CommonWhiteActivity extends FragmentActivity implements View.OnClickListener {

    private View backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_white);
        backView = findViewById(R.id.common_back);
        backView.setOnClickListener(this);
    }

    /**
     * Must be called after super.onCreate, since both the content container and the title view
     * live in the frame layout set there.
     */
    protected void setContentSubView(int layoutId, String title) {
        ViewGroup content = (ViewGroup) findViewById(R.id.common_content);
        LayoutInflater.from(this).inflate(layoutId, content, true);
        ((TextView) findViewById(R.id.common_title)).setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            // Closing runs the left-in, right-out slide pair, the reverse of the pair MainActivity
            // uses when it opens settings.
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        } else {
            onOtherClick(v);
        }
    }

    protected void onOtherClick(View v) {
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
