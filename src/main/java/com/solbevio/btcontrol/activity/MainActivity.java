/*
 * Hosts the three content tabs in a ViewPager and keeps the scale connection running while this
 * window is in front: onResume claims the Bluetooth engine's listener and starts auto-connect, and
 * onPause stops both. Live frames update a weight label. A finished reading is routed by onReading
 * to the visitor store, to a matched role, or to the temporary table. When neither an account nor
 * the visitor account exists, onCreate hands over to the login screen and returns early; the
 * started flag then keeps the other lifecycle methods from touching fields that were never set.
 */
package com.solbevio.btcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.account.LoginOrRegisterActivity;
import com.solbevio.btcontrol.activity.setting.SettingActivity;
import com.solbevio.btcontrol.fragment.DeviceFragment;
import com.solbevio.btcontrol.fragment.TrendFragment;
import com.solbevio.btcontrol.fragment.dynamic.DynamicFragment;
import com.solbevio.btcontrol.service.SyncService;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.btlib.model.device.CsFatConfirm;
import com.solbevio.btlib.model.device.CsFatScale;
import com.solbevio.btlib.protocal.solbevioBroadcastFrame;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.WeightTmpDB;
import com.solbevio.code.engine.CsBtEngine;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.ActivityUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import java.util.ArrayList;

/**
 * The main window: home, trend and scale tabs, the way to the settings, and the scale
 * connection that turns finished readings into stored records.
 */
public class MainActivity extends FragmentActivity implements CsBtEngine.OnCsBtBusinessListerner {

    @BindView(R.id.main_pager)
    ViewPager mainPager;
    @BindView(R.id.main_live_weight)
    TextView liveWeight;

    private DataEngine mDataEngine;
    private CsBtEngine mCsBtEngine;
    /**
     * True only when onCreate ran to the end. It stays false after the early hand-off to login,
     * when mCsBtEngine and the views are still null.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataEngine = DataEngine.getInstance(this);
        // First start (or after log out): neither an account nor the visitor account.
        if (!mDataEngine.isAccountLogined() && !mDataEngine.isVisitor()) {
            startActivity(new Intent(this, LoginOrRegisterActivity.class));
            finish();
            return;
        }
        started = true;
        ActivityUtil.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        final Fragment[] fragments = {new DynamicFragment(), new TrendFragment(), new DeviceFragment()};
        // A limit equal to the tab count keeps every fragment alive, so switching tabs never
        // recreates them.
        mainPager.setOffscreenPageLimit(fragments.length);
        mainPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The array order fixes the tab indexes that onTabClick uses: 0 home, 1 trend, 2
                // device.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        mCsBtEngine = CsBtEngine.getInstance(this);
        // Only a logged-in account starts the sync service; the visitor path skips it.
        if (mDataEngine.isAccountLogined()) {
            startService(new Intent(this, SyncService.class));
        }
    }

    @OnClick({R.id.main_tab_home, R.id.main_tab_trend, R.id.main_tab_device, R.id.main_tab_setting})
    public void onTabClick(View v) {
        if (v.getId() == R.id.main_tab_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            // Any id other than home or trend maps to page 2, the device tab.
            mainPager.setCurrentItem(v.getId() == R.id.main_tab_home ? 0 : v.getId() == R.id.main_tab_trend ? 1 : 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!started) {
            return;
        }
        // Other screens (binding a scale) take the listener while they are in front. The bound
        // scales' frames and finished readings come while auto-connected.
        mCsBtEngine.setOnCsBtBusinessListerner(this);
        // Registered on every resume because onPause unregisters the receiver and stops
        // auto-connect each time the window leaves the front.
        mCsBtEngine.registerReceiver(this);
        mCsBtEngine.startAutoConnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (started) {
            mCsBtEngine.unregisterReceiver(this);
            mCsBtEngine.stopAutoConnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (started) {
            ActivityUtil.getInstance().removeActivity(this);
        }
    }

    /**
     * Stores a finished reading: a visitor's as the visitor weight, otherwise for the role it
     * matches (the only role, the closest last weight within 3 kg, or the current role while it
     * has no reading yet). A reading that matches no role waits in WeightTmpDB to be claimed.
     */
    void onReading(CsFatScale fatScale) {
        StandardUtil standardUtil = StandardUtil.getInstance(this);
        // The raw scale data becomes a WeightEntity before any role is known. Its fat values are
        // filled only once a role is chosen, because fillFatWithImpedance takes that role.
        WeightEntity entity = standardUtil.csDeviceDataToRoleDataInfo(fatScale);
        // The visitor check comes first, so a visitor's reading never reaches role matching or the
        // temporary table.
        if (mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")) {
            standardUtil.fillFatWithImpedance(entity, mDataEngine.getVisitorCurRole());
            mDataEngine.setVisitorWeight(entity);
            DataChangeUtils.sendChangeBroadcast(this, "ADD_DATA");
            return;
        }
        ArrayList<RoleInfo> roles = mDataEngine.findRoleALL();
        // With exactly one role, every reading goes to it whatever its weight. With none or
        // several roles, matching by weight decides and may give null.
        RoleInfo role = roles.size() == 1 ? roles.get(0) : mDataEngine.matchPreciseRole(entity.getWeight());
        RoleInfo curRole = mDataEngine.getCurRole();
        // Falls back to the current role only when no role matched, the current role has a
        // non-zero id, and it has no stored reading yet; for example, a newly added current role
        // gets its first weighing this way.
        if (role == null && curRole.getId() != 0 && RoleDataDBUtil.getInstance(this).findLastRoleDataByRoleId(curRole.getId()) == null) {
            role = curRole;
        }
        if (role == null) {
            // The entity is stored without fat values, since no role was chosen to fill them from.
            WeightTmpDB.getInstance(this).create(entity);
            DataChangeUtils.sendChangeBroadcast(this, "ADD_DATA");
            return;
        }
        standardUtil.fillFatWithImpedance(entity, role);
        DataChangeUtils.addWeight(this, entity, role);
    }

    @Override
    public void specialFatScaleInfo(final CsFatScale fatScale) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The live label is hidden on every finished-reading callback, even one that is
                // then dropped for a null or non-positive weight.
                liveWeight.setVisibility(View.GONE);
                if (fatScale != null && fatScale.getWeight() > 0) {
                    onReading(fatScale);
                }
            }
        });
    }

    @Override
    public void broadcastSolbevioData(final solbevioBroadcastFrame data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A locked frame repeats the finished reading, which is shown on the home card.
                if (data == null || data.locked || data.weight <= 0 || isFinishing()) {
                    return;
                }
                StandardUtil standardUtil = StandardUtil.getInstance(MainActivity.this);
                // The frame's weight is converted to the user's chosen unit with the same call the
                // share text uses, and that unit's label is appended.
                liveWeight.setText(standardUtil.getWeightExchangeValue((float) data.weight, data.scaleWeight, data.scaleProperty)
                        + " " + getString(standardUtil.getWeightExchangeUnit()));
                liveWeight.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void BluetoothTurnOff() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Auto-connect stops when Bluetooth turns off and restarts when it turns on. These
                // callbacks reach this activity only while it is the engine's listener, and they
                // are posted to the UI thread.
                mCsBtEngine.stopAutoConnect();
            }
        });
    }

    @Override
    public void BluetoothTurnOn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCsBtEngine.startAutoConnect();
            }
        });
    }

    @Override
    public void bluetoothStateChange(int state) {
    }

    @Override
    public void matchUserMsg(CsFatConfirm fatConfirm) {
    }

    @Override
    public void syncHistoryEnd() {
    }
}
