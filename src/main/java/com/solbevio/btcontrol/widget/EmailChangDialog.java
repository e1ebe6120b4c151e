/*
 * Runs a two-step email change inside a dialog. The code button validates the new address and asks
 * HttpsBusiness for a verification code, and the confirm button sends the address and code to
 * changeEmail. Both steps share one mApi instance, and each step sets a new listener on it right
 * after starting its request. Each button is disabled while its request is pending and enabled
 * again on failure.
 */
package com.solbevio.btcontrol.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevio.btcontrol.HttpsBusiness;
import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.setting.AccountActivity;
import com.solbevio.code.business.VerifyCodeBusiness;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.CustomToast;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.view.dialog.BaseDialog1;

import java.lang.reflect.Type;

/**
 * Dialog for changing the account email. A code is first sent to the new address, then the address
 * and code are submitted. On success the new address is handed to the activity through
 * changeEmail.
 */
public class EmailChangDialog extends BaseDialog1 implements View.OnClickListener {

    TextView phoneText;
    EditText newPhoneEdit;
    EditText codeEdit;
    TextView codeBto;
    TextView sureBto;
    ImageView cancleBto;
    String oldEmail;
    private HttpsBusiness mApi;

    private AccountActivity activity;

    /**
     * The email argument is kept as oldEmail for the unchanged-address check and is shown in
     * phoneText.
     */
    public EmailChangDialog(AccountActivity context,String email) {
        super(context);
        activity = context;
        oldEmail = email;
        View v = LayoutInflater.from(context).inflate(R.layout.email_change_dialog, null);
        addView(v);

        initView(v);

        phoneText.setText(email);

        mApi = new HttpsBusiness(context);
    }

    /**
     * Looks up the views in the inflated layout and routes all three buttons to onClick, which
     * tells them apart by object identity.
     */
    private void initView(View v) {
        cancleBto = (ImageView) v.findViewById(R.id.cancleBto);
        phoneText = (TextView) v.findViewById(R.id.phoneText);
        newPhoneEdit = (EditText) v.findViewById(R.id.newPhoneEdit);
        codeEdit = (EditText) v.findViewById(R.id.codeEdit);
        codeBto = (TextView) v.findViewById(R.id.codeBto);
        sureBto = (TextView) v.findViewById(R.id.sureBto);

        cancleBto.setOnClickListener(this);
        codeBto.setOnClickListener(this);
        sureBto.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == codeBto) {
            final String email = newPhoneEdit.getText().toString();
            // The empty check uses the untrimmed text, so input of only spaces passes here and
            // reaches the email check as an empty trimmed string.
            if (email.equals("")) {
                CustomToast.showToast(activity, activity.getString(R.string.rlAccountEmptyTip), Toast.LENGTH_SHORT);
                return;
            }

            String trimEmail = email.trim();
            if (!StandardUtil.isEmail(trimEmail)) {
                CustomToast.showToast(activity, activity.getString(R.string.rlPhoneNumberTip), Toast.LENGTH_SHORT);
                return;
            } else if (trimEmail.equals(oldEmail)){
                CustomToast.showToast(activity, activity.getString(R.string.change_email_not_change), Toast.LENGTH_SHORT);
                return;
            }

            // The button is made unclickable before the request; success hands it to the
            // VerifyCodeBusiness countdown, and failure makes it clickable again.
            codeBto.setClickable(false);
            mApi.getVericode(trimEmail, 0);

            mApi.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object res, Type type) {
                    // The label is set to VerifyCodeBusiness.SECONDS so the countdown text shows
                    // at once when the timer starts.
                    codeBto.setText(String.valueOf(VerifyCodeBusiness.SECONDS));
                    new VerifyCodeBusiness(activity, codeBto).startTimer();
                }

                @Override
                public void onFailure(String content, int errorCode) {
                    codeBto.setClickable(true);
                    CustomToast.showToast(activity, content, Toast.LENGTH_SHORT);
                }
            });
        }else if (view == sureBto){
            // 修改
            final String newEmail = newPhoneEdit.getText().toString().trim();
            // The code is not trimmed, so only a truly empty field is rejected; a code of spaces
            // is sent as typed.
            String codeStr = codeEdit.getText().toString();
            // Checks and sends the trimmed text, the address the code was sent to. It does not
            // compare it with the old address.
            if (!StandardUtil.isEmail(newEmail)) {
                CustomToast.showToast(context, R.string.rlPhoneNumberTip, Toast.LENGTH_SHORT);
                return;
            }

            if (TextUtils.isEmpty(codeStr)) {
                CustomToast.showToast(context, R.string.rlVerificationCodeTip, Toast.LENGTH_SHORT);
                return;
            }

            changeEmal(newEmail,codeStr);
        }else if (view == cancleBto){
            dismiss();
        }
    }

    private void changeEmal(final String newEmail, String codeStr) {
        // Disabling sureBto stops a second submit from starting while this one is pending; both
        // outcomes enable it again.
        sureBto.setEnabled(false);
        mApi.changeEmail(newEmail,codeStr);
        mApi.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object res, Type type) {
                sureBto.setEnabled(true);
                // The activity receives the new address before the dialog is dismissed.
                activity.changeEmail(newEmail);
                EmailChangDialog.this.dismiss();
            }

            @Override
            public void onFailure(String content, int errorCode) {
                sureBto.setEnabled(true);
                // For error code 1433 the server text is replaced by the email_is_used string; any
                // other error shows the server text unchanged.
                if (errorCode == 1433) {
                    content = context.getString(R.string.email_is_used);
                }
                CustomToast.showToast(activity, content, Toast.LENGTH_SHORT);
            }
        });
    }
}
