/*
 * Collects an email and password and sends them to the cloud API as a log in or a register,
 * depending on loginMode, which the switch link flips. The API answers through onSuccess or
 * onFailure on this activity. A successful log in loads the account's data and then opens either
 * the main window or role creation, while a new registration goes straight to role creation. The
 * visitor button skips the cloud entirely.
 */
package com.solbevio.btcontrol.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonNoBarActivity;
import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.btcontrol.logic.DataProcessor;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.config.Constant;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.listener.LoadDataCallback;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.AccountInfo;

import java.lang.reflect.Type;

/**
 * Log in or register with the cloud, or go on as a visitor. The "type" extra picks the form
 * shown first: 1 (after log out) the log in form, otherwise the register form.
 */
public class LoginOrRegisterActivity extends CommonNoBarActivity implements ApiImplListener {

    @BindView(R.id.lr_title)
    TextView title;
    @BindView(R.id.lr_email)
    EditText email;
    @BindView(R.id.lr_password)
    EditText password;
    @BindView(R.id.lr_submit)
    Button submit;
    @BindView(R.id.lr_switch)
    TextView switchText;

    private DataEngine mDataEngine;
    private ApiImpl mApi;
    /**
     * True when the form logs in, false when it registers; onSuccess also reads it to choose what
     * follows.
     */
    private boolean loginMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_login_register);
        ButterKnife.bind(this);
        mDataEngine = DataEngine.getInstance(this);
        mApi = new ApiImpl(this);
        mApi.setApiImplListener(this);
        // Only a visitor, who has the app behind this screen, may close it.
        setCloseVisibity(mDataEngine.isVisitor() ? View.VISIBLE : View.GONE);
        setLoginMode(getIntent().getIntExtra("type", 0) == 1);
    }

    /**
     * Only relabels the title, the submit button and the switch link; the typed email and password
     * stay as they are.
     */
    private void setLoginMode(boolean login) {
        loginMode = login;
        title.setText(login ? R.string.lrLogin : R.string.lrRegister);
        submit.setText(login ? R.string.lrLogin : R.string.lrRegister);
        switchText.setText(login ? R.string.lrToRegister : R.string.lrToLogin);
    }

    @OnClick({R.id.lr_submit, R.id.lr_switch, R.id.lr_visitor})
    public void onButtonClick(View v) {
        if (v.getId() == R.id.lr_switch) {
            setLoginMode(!loginMode);
        } else if (v.getId() == R.id.lr_visitor) {
            mDataEngine.creatVisitorAccount();
            mDataEngine.storeRemindWeightTime(null, 0);
            mDataEngine.setVisitor("CUR_IS_VISTOR", "");
            // A visitor has nothing in the cloud to load.
            Constant.isnew = 1;
            goMain();
        } else {
            String mail = email.getText().toString().trim();
            String pw = password.getText().toString();
            // Checks run in order, email then password length, so only the first problem is shown;
            // six characters is the shortest password that is sent.
            if (!StandardUtil.isEmail(mail)) {
                showToast(getString(R.string.lrEmailWrong));
            } else if (pw.length() < 6) {
                showToast(getString(R.string.lrPasswordShort));
            } else if (loginMode) {
                mApi.login(mail, pw);
            } else {
                mApi.register(mail, pw, null, null);
            }
        }
    }

    @Override
    public void onSuccess(Object data, Type dataType) {
        // loginOut runs before the new account is stored, so whatever it clears belongs to the
        // previous session rather than the one just opened.
        mDataEngine.loginOut();
        mDataEngine.setAccount((AccountInfo) data);
        mDataEngine.setAppLogined();
        mDataEngine.setVisitor("CUR_IS_VISTOR", "");
        if (!loginMode) {
            // A new account has no data yet; its first role is made next.
            Constant.isnew = 1;
            openRoleAdd();
            return;
        }
        Constant.isnew = 0;
        // The next screen is chosen only after the account's data has loaded, so hasMainRole is
        // checked against that data: a main role opens the main window, and no main role sends the
        // user to create one.
        new DataProcessor.InitLoadData(this).loadData(new LoadDataCallback() {
            @Override
            public void onSuccess(Object data) {
                if (mDataEngine.hasMainRole()) {
                    goMain();
                } else {
                    openRoleAdd();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                // A failed load leaves the user on this screen, with the account already stored
                // and marked as logged in.
                showToast(msg);
            }
        });
    }

    @Override
    public void onFailure(String msg, int code) {
        showToast(msg);
    }

    private void openRoleAdd() {
        Intent intent = new Intent(this, RoleAddActivity.class);
        // The REGISTER request makes RoleAddActivity open the main window after the first role is
        // saved.
        intent.putExtra("REQUST", RoleAddActivity.REGISTER);
        startActivity(intent);
        finish();
    }

    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task leaves MainActivity as the only screen, so the back button does not
        // return to this form.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
