/*
 * Shows a two-button prompt built from string resources that asks the user to log in. The
 * constructor sets the dialog's size and a click listener that can open the login or register
 * screen.
 */
package com.solbevio.btcontrol;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solbevio.btcontrol.activity.account.LoginOrRegisterActivity;
import com.solbevio.view.dialog.SimpleDialog;

/**
 * Tells a visitor that the feature needs an account; its login button opens the login screen.
 */
public class RegisterAndLoginTipDialog extends SimpleDialog {

    public RegisterAndLoginTipDialog(final Context context, int width, int height) {
        super(context, R.string.view_login_tip, R.string.view_login, R.string.cancle);
        this.width = width;
        this.height = height;
        // Only a click whose view id is exitText starts LoginOrRegisterActivity; clicks on any
        // other id do nothing in this listener.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.exitText) {
                    context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                }
            }
        });
    }
}
