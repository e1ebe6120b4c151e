/*
 * Base screen that loads a shared frame layout and lets subclasses inflate their own layout into
 * its content area. The close view finishes the screen with a slide animation. Every other click
 * sent to this listener is passed on to onOtherClick for subclasses to handle.
 */
package com.solbevio.btcontrol.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solbevio.btcontrol.R;

/**
 * Full screen content without a title bar, with a close button on top.
 */
public class CommonNoBarActivity extends FragmentActivity implements View.OnClickListener {

    private View closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_nobar);
        closeView = findViewById(R.id.common_close);
        closeView.setOnClickListener(this);
    }

    /**
     * Inflates the given layout and attaches it inside common_content. Call it only after
     * super.onCreate, which sets the frame layout that holds that container.
     */
    protected void setContentSubView(int layoutId) {
        ViewGroup content = (ViewGroup) findViewById(R.id.common_content);
        LayoutInflater.from(this).inflate(layoutId, content, true);
    }

    protected void setCloseVisibity(int visibility) {
        closeView.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Subclasses may register this activity as the listener of their own views, so anything
        // but the close view goes to onOtherClick.
        if (v == closeView) {
            onFinish(v);
        } else {
            onOtherClick(v);
        }
    }

    protected void onOtherClick(View v) {
    }

    public void onFinish(View v) {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
