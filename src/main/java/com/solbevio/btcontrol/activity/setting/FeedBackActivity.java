/*
 * Takes feedback text and a contact address and sends both with ApiImpl. This activity is its own
 * ApiImplListener: success shows a toast and closes the screen, and failure shows the server's
 * message and keeps the screen open with the input.
 */
package com.solbevio.btcontrol.activity.setting;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;

import java.lang.reflect.Type;

/**
 * Sends the user's feedback and a contact address to the cloud.
 */
public class FeedBackActivity extends CommonWhiteActivity implements ApiImplListener {

    @BindView(R.id.feedback_content)
    EditText feedbackContent;
    @BindView(R.id.feedback_contact)
    EditText feedbackContact;

    private ApiImpl mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_feedback, getString(R.string.settingFeedback));
        ButterKnife.bind(this);
        // The contact field starts with the account's email. The user may change it before
        // sending.
        feedbackContact.setText(DataEngine.getInstance(this).getAccount().getEmail());
        mApi = new ApiImpl(this);
        mApi.setApiImplListener(this);
    }

    @OnClick(R.id.feedback_send)
    public void onSend() {
        // Trimmed, so text made only of spaces counts as empty and is not sent.
        String content = feedbackContent.getText().toString().trim();
        if (content.length() == 0) {
            showToast(getString(R.string.feedbackEmpty));
        } else {
            // The contact is only trimmed and is sent even when empty; only the feedback text is
            // checked.
            mApi.feedback(content, feedbackContact.getText().toString().trim());
        }
    }

    @Override
    public void onSuccess(Object data, Type dataType) {
        showToast(getString(R.string.feedbackSent));
        finish();
    }

    @Override
    public void onFailure(String msg, int code) {
        // The screen stays open on failure, so the typed text is kept for another try.
        showToast(msg);
    }
}
