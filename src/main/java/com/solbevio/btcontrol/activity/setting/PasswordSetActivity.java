/*
 * Checks the new password locally, then sends the old and new passwords with ApiImpl. This
 * activity is its own ApiImplListener: success shows a toast and closes the screen, and failure
 * shows the server's message.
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
import com.solbevio.code.listener.ApiImplListener;

import java.lang.reflect.Type;

/**
 * Changes the account's password: the old one, then the new one twice.
 */
public class PasswordSetActivity extends CommonWhiteActivity implements ApiImplListener {

    @BindView(R.id.pw_old)
    EditText pwOld;
    @BindView(R.id.pw_new)
    EditText pwNew;
    @BindView(R.id.pw_again)
    EditText pwAgain;

    private ApiImpl mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_password_set, getString(R.string.passwordTitle));
        ButterKnife.bind(this);
        mApi = new ApiImpl(this);
        mApi.setApiImplListener(this);
    }

    @OnClick(R.id.pw_save)
    public void onSave() {
        // Not trimmed, so spaces count toward the length and are part of the password.
        String password = pwNew.getText().toString();
        // For example, "abc12" has 5 characters and is rejected, while "abc123" has 6 and goes on
        // to the match check.
        if (password.length() < 6) {
            showToast(getString(R.string.lrPasswordShort));
        } else if (!password.equals(pwAgain.getText().toString())) {
            showToast(getString(R.string.passwordDiffer));
        } else {
            // The old password has no local check; only the server can reject it.
            mApi.setPassword(pwOld.getText().toString(), password);
        }
    }

    @Override
    public void onSuccess(Object data, Type dataType) {
        showToast(getString(R.string.passwordChanged));
        finish();
    }

    @Override
    public void onFailure(String msg, int code) {
        // On failure the screen stays open with all fields filled.
        showToast(msg);
    }
}
