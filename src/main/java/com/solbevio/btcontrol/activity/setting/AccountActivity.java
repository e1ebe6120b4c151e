/*
 * Shows the stored account's email and offers three actions: changing the email through a dialog,
 * opening the password screen, and deleting the account after a confirmation dialog. onCreate sets
 * the content and creates the API object, then initView finds the views, flips the arrow icons
 * when needed, loads the account from the DataEngine singleton and registers the API listener.
 * Deletion runs from showDestroyDialog to destroyAccount to mApi.deleteAccount, and the listener
 * then closes the screen. changeEmail is public and keeps the stored account and the shown label
 * in step.
 */
package com.solbevio.btcontrol.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.btcontrol.widget.EmailChangDialog;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.CustomToast;
import com.solbevio.code.util.ImageUtil;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.mode.AccountInfo;
import com.solbevio.view.dialog.SimpleDialog;
import com.solbevio.view.text.CustomTextView;

import java.lang.reflect.Type;

/**
 * 帐号设置Activity
 */
public class AccountActivity extends CommonWhiteActivity {
	private static final String TAG = AccountActivity.class.getSimpleName();
	private DataEngine mDataEngine;
	private AccountInfo mAccount;
	private ViewHolder mViewHolder;
	private ApiImpl mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentSubView(R.layout.activity_account, getString(R.string.settingAccount));
		// mApi has to exist before initView runs, because initView registers its listener on it.
		mApi = new ApiImpl(this);
		initView();
	}

	private void initView() {
		mDataEngine = DataEngine.getInstance(this);
		mViewHolder = new ViewHolder();
		mViewHolder.account = (CustomTextView) findViewById(R.id.account_value);
		mViewHolder.changeEmailButtom = (LinearLayout) findViewById(R.id.account_email_button);
		mViewHolder.changePwdButotn = (LinearLayout) findViewById(R.id.account_pw_button);
		mViewHolder.account_arrow = (ImageView) findViewById(R.id.account_arrow);
		mViewHolder.passWordIv = (ImageView) findViewById(R.id.pass_word_iv);
		mViewHolder.destroyBto = (TextView) findViewById(R.id.destroyBto);

		// When isArOrIw reports true, both arrow icons are replaced by a flipped bitmap of the
		// same arrow resource; otherwise the layout's images stay.
		if (LanguageUIUtil.getInstance(AccountActivity.this).isArOrIw()) {
			mViewHolder.passWordIv.setImageBitmap(ImageUtil.bitmapFlip(AccountActivity.this, R.mipmap.arrow));
			mViewHolder.account_arrow.setImageBitmap(ImageUtil.bitmapFlip(AccountActivity.this, R.mipmap.arrow));
		}
		mViewHolder.changeEmailButtom.setOnClickListener(this);
		mViewHolder.changePwdButotn.setOnClickListener(this);
		mViewHolder.destroyBto.setOnClickListener(this);

		// The result is dereferenced at once and kept for changeEmail and the email dialog, so
		// getAccount must return an account here.
		mAccount = mDataEngine.getAccount();
		mViewHolder.account.setText(mAccount.getEmail());
		// mApi is only used for deleteAccount here, so any success means the account is gone:
		// report RESULT_OK to the caller and close this screen; a failure is shown.
		mApi.setApiImplListener(new ApiImplListener() {
			@Override
			public void onSuccess(Object data, Type dataType) {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String errMsg, int errCode) {
				CustomToast.showToast(AccountActivity.this, errMsg, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Updates the cached AccountInfo, writes it back through DataEngine so the change persists
	 * beyond this screen, then refreshes the label; it is not called within this class.
	 */
	public void changeEmail(String email) {
		mAccount.setEmail(email);
		mDataEngine.setAccount(mAccount);
		mViewHolder.account.setText(mAccount.getEmail());
	}

	@Override
	protected void onOtherClick(View v) {
		if (v == mViewHolder.changeEmailButtom) {
			EmailChangDialog changDialog = new EmailChangDialog(AccountActivity.this, mAccount.getEmail());
			changDialog.showDialog();
		} else if (v == mViewHolder.changePwdButotn) {
			startActivity(new Intent(this, PasswordSetActivity.class));
		} else if (v == mViewHolder.destroyBto) {
			showDestroyDialog();
		}
	}

	private void showDestroyDialog() {
		SimpleDialog simpleDialog = new SimpleDialog(AccountActivity.this, R.string.delete_account_tip, R.string.delete_account, R.string.cancle);
		simpleDialog.setSureBtoColor(android.R.color.holo_red_dark);
		simpleDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the button with id exitText starts deletion; any other button of the dialog
				// does nothing in this listener.
				if (v.getId() == R.id.exitText) {
					destroyAccount();
				}
			}
		});
		simpleDialog.showDialog();
	}

	private void destroyAccount() {
		// No result is returned here; the outcome comes back through the listener set in initView.
		mApi.deleteAccount();
	}

	/**
	 * Holds the views found once in initView so onOtherClick can compare against them.
	 */
	private class ViewHolder {
		CustomTextView account;
		LinearLayout changeEmailButtom;
		LinearLayout changePwdButotn;
		ImageView account_arrow;
		ImageView passWordIv;
		TextView destroyBto;
	}

}
