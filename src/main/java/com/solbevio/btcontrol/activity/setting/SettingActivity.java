/*
 * Shows the settings menu as a list and opens a screen for each row's position. Positions 0, 2 and
 * 12 need a logged-in account; without one, a register-or-login prompt appears instead. Logging
 * out runs either from its own row or when the account screen returns RESULT_OK. It clears the
 * login, starts the login screen and calls finishAllActivity on ActivityUtil, where this screen
 * and the other setting screens register in onCreate.
 */
package com.solbevio.btcontrol.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.RegisterAndLoginTipDialog;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.btcontrol.activity.account.LoginOrRegisterActivity;
import com.solbevio.btcontrol.adapter.SettingAdapter;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.ActivityUtil;
import com.solbevio.code.util.DataCleanManager;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.view.dialog.CacheCleanDialog;

/**
 * 设置主界面
 */
public class SettingActivity extends CommonWhiteActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG=SettingActivity.class.getSimpleName();
    /**
     * Request code for AccountActivity; onActivityResult compares against it to recognize that
     * screen's result.
     */
    public final static int ACCOUNT_REQUESTION_CODE = 22;

    private SettingAdapter mSettingAdapter;
    private DataEngine mDataEngine;
    private ViewHolder mViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().addActivity(this);
        setContentSubView(R.layout.fragment_setting, getString(R.string.menuSetting));
        initViews();
    }

    private void initViews() {
        mDataEngine = DataEngine.getInstance(this);

        mViewHolder = new ViewHolder();
        mViewHolder.settingList = (ListView) findViewById(R.id.setting_listview);
        ScreenUtils.setScreenFullStyle(this, Color.WHITE);

        mViewHolder.settingList.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initValue();
    }

    private void initValue(){
        // The adapter is created only once and attached again on each resume, which rebinds the
        // list rows after returning from a sub-screen.
        if(mSettingAdapter == null)
            mSettingAdapter = new SettingAdapter(this);
        mViewHolder.settingList.setAdapter(mSettingAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A visitor who taps one of these three positions gets the prompt and nothing else
        // happens. Positions with no case below, such as 0, 5 or 7, leave intent null and do
        // nothing.
        if(!mDataEngine.isAccountLogined() && (position == 0 || position == 2 || position == 12)){
            RegisterAndLoginTipDialog dialog = new RegisterAndLoginTipDialog(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.showDialog();
        }else {
            Intent intent = null;
            switch (position) {
                case 1: //个人设置
                    Intent accountIntent = new Intent(this, AccountActivity.class);
                    // Returns here, so the slide transition below is skipped; the result arrives
                    // in onActivityResult.
                    startActivityForResult(accountIntent, ACCOUNT_REQUESTION_CODE);
                    return;
                case 2: //绑定设备
                    intent = new Intent(this, DeviceListActivity.class);
                    break;
                case 3://单位设置
                    intent = new Intent(this, UnitSetActivity.class);
                    intent.putExtra("SET_MODE", 0);
                    break;
                case 4://称重提醒
                    intent = new Intent(this, RemindWeightActivity.class);

                    break;
                case 6://意见反馈
                    intent = new Intent(this, FeedBackActivity.class);
                    break;
                case 8://开源许可
                    intent = new Intent(this, LiencesActivity.class);
                    break;
                case 9://关于Ok
                    intent = new Intent(this, AboutOkOkActivity.class);
                    break;
                case 11://清除缓存
                    // Clearing the cache opens no screen, so intent stays null and no transition
                    // runs.
                    clearChache();
                    break;
                case 12://Google Fit
                    intent = new Intent(this, GoogleFitActivity.class);
                    break;
                case 13://Fitbit
                    intent = new Intent(this, FitBitActivity.class);
                    break;
                case 15://退出登陆
                    loginOut();
                    // Returns because loginOut starts the login screen and applies its own
                    // transition.
                    return;
            }
            if (intent != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ACCOUNT_REQUESTION_CODE && resultCode == RESULT_OK){
            loginOut();
        }
    }

    public void loginOut(){
        // The login is cleared and the visitor flag set to empty before the login screen starts
        // with type 1. Only then does finishAllActivity run on the activities registered with
        // ActivityUtil.
        DataEngine.getInstance(this).loginOut();
        mDataEngine.setVisitor("CUR_IS_VISTOR", "");
        Intent intent = new Intent(this, LoginOrRegisterActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        ActivityUtil.getInstance().finishAllActivity();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void clearChache(){
        CacheCleanDialog cacheCleanDialog = new CacheCleanDialog(this);
        cacheCleanDialog.showAtLocation(mViewHolder.settingList, Gravity.CENTER, 0, 0);
        // The dialog is shown and started before the cache is cleared. The list rows are then
        // redrawn through notifyDataSetChanged.
        cacheCleanDialog.start();
        DataCleanManager.clearAllCache(this);
        mSettingAdapter.notifyDataSetChanged();
    }
    private class ViewHolder{
        ListView settingList;
    }
}
