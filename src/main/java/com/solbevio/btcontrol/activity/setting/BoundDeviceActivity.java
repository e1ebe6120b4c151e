/*
 * Guides the user through binding a new scale over Bluetooth. While the screen is in the
 * foreground it registers with the Bluetooth engine and scans; broadcast frames from scales not
 * already stored locally switch the screen from the searching layout to the confirm layout. The
 * first such scale is captured in mScaleInfo, and its live weight is shown. Confirming sends a
 * bind request, opens a nickname dialog that saves the scale and finishes, and fetches product
 * info to cache it and maybe change the weight unit. isStartSearch controls the one-time layout
 * switch, and mScaleInfo stays fixed until "research" clears it.
 */
package com.solbevio.btcontrol.activity.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbevio.btcontrol.HttpsBusiness;
import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonNoBarActivity;
import com.solbevio.btlib.model.device.CsFatConfirm;
import com.solbevio.btlib.model.device.CsFatScale;
import com.solbevio.btlib.protocal.solbevioBroadcastFrame;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.code.engine.CsBtEngine;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.ActivityUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.json.JsonProductInfo;
import com.solbevio.mode.json.ServiceWeightUnit;
import com.solbevio.view.dialog.ScaleNickNameDialog;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 绑定秤的引导界面
 */
public class BoundDeviceActivity extends CommonNoBarActivity implements CsBtEngine.OnCsBtBusinessListerner {

    @BindView(R.color.sport_trend_value1_color)
    ImageView boundAnimation;
    @BindView(R.id.notBound)
    TextView notBound;
    @BindView(R.color.sport_trend_value3_color)
    TextView boundValue;
    @BindView(R.color.sport_zi_color)
    TextView boundUnit;
    @BindView(R.color.standard1)
    TextView boundTip;
    @BindView(R.id.boundDeviceResearch)
    TextView boundDeviceResearch;
    @BindView(R.id.boundDeviceSure)
    TextView boundDeviceSure;
    @BindView(R.color.sport_foot_pop_color)
    LinearLayout state1Layout;
    @BindView(R.color.sport_select_bite_color_trans)
    LinearLayout state2Layout;
    @BindView(R.color.sport_trend_color)
    TextView bluetoothState;

    private CsBtEngine mCsBtEngine;
    /**
     * The candidate scale, filled from the first unbound broadcast frame and kept until the
     * research button clears it; later frames only refresh the display when their MAC matches it.
     */
    private ScaleInfo mScaleInfo;
    private DataEngine mDataEngine;
    private HttpsBusiness api;
    /**
     * True while the next unbound broadcast should replace the searching layout; set back to true
     * on pause, on research and when Bluetooth turns on, false after the switch or when Bluetooth
     * turns off.
     */
    private boolean isStartSearch = true;
    private AnimationDrawable animationDrawable;
    /**
     * Scales already bound, read once in onCreate; isBoundScale checks broadcast MACs against this
     * snapshot only.
     */
    private List<ScaleInfo> infos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().addActivity(this);
        setContentSubView(R.layout.activity_bound_device);
        ButterKnife.bind(this);
        setCloseVisibity(View.GONE);
        infos = ScaleInfoDB.getInstance(this).findALL();
        boundAnimation.setImageResource(R.drawable.ble_bound_animation);
        mDataEngine = DataEngine.getInstance(this);
        api = new HttpsBusiness(this);
        mCsBtEngine = CsBtEngine.getInstance(this);
        // Registers this activity as the engine's listener so broadcast and Bluetooth state
        // callbacks arrive here.
        mCsBtEngine.setOnCsBtBusinessListerner(this);
    }

    /**
     * Starts the frame animation set in onCreate, but only while the searching layout is visible.
     */
    private void startAnimation() {
        if (state1Layout.getVisibility() == View.VISIBLE) {
            animationDrawable = (AnimationDrawable) boundAnimation.getDrawable();
            animationDrawable.start();
        }

    }

    private void stopAnimation() {
        // Dropping the reference makes the next startAnimation fetch the drawable again from the
        // ImageView.
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBlueToothState();
        startAnimation();
        if (mCsBtEngine != null) {
            mCsBtEngine.registerReceiver(this);
            // Stopping before starting restarts a fresh scan each time the activity returns to the
            // foreground.
            mCsBtEngine.stopSearch();
            mCsBtEngine.startSearch();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting here means the first unbound broadcast after resuming switches to the confirm
        // layout again.
        isStartSearch = true;
        if (mCsBtEngine != null) {
            mCsBtEngine.unregisterReceiver(this);
            mCsBtEngine.stopSearch();
        }
        stopAnimation();
    }

    /**
     * Shows at most one warning: Bluetooth off takes priority over location off, and the label is
     * hidden when both are on.
     */
    public void setBlueToothState(){
        boolean bleOpen = mCsBtEngine.isBluetoothEnable();
        boolean bLocationOpen = isLocationEnable(this);
        if (!bleOpen){
            bluetoothState.setText(R.string.bound_open_bluetooth);
            bluetoothState.setVisibility(View.VISIBLE);
        } else if (!bLocationOpen){
            bluetoothState.setText(R.string.locationServiceNotOpen);
            bluetoothState.setVisibility(View.VISIBLE);
        } else{
            bluetoothState.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the ImageView's drawing cache bitmap, if one exists.
        Bitmap bitmap = boundAnimation.getDrawingCache();
        if (bitmap != null) {
            bitmap.recycle();
        }
        System.gc(); // 提醒系统及时回收

    }

    private void showBoundView() {
        state1Layout.setVisibility(View.GONE);
        state2Layout.setVisibility(View.VISIBLE);
    }

    @OnClick({2131558571, 2131558575, 2131558576})
    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked id with the bound views: "not bound" closes,
        // research goes back to searching, and sure starts binding.
        if (v.getId() == notBound.getId()) {
            onFinish(v);
        } else if (v.getId() == boundDeviceResearch.getId()) {
            // Clearing the candidate lets the next frame from any unbound scale become the new
            // candidate, and isStartSearch makes that frame show the confirm layout.
            mScaleInfo = null;
            state1Layout.setVisibility(View.VISIBLE);
            state2Layout.setVisibility(View.GONE);
            isStartSearch = true;
        } else if (v.getId() == boundDeviceSure.getId()) {
            onBound();
        }
    }


    /**
     * Stamps the account id and the current time, sets the Bluetooth state flag to 1, and sends
     * the bind request with the MAC, 0 and the product id; the scale is only stored locally once
     * the nickname dialog is confirmed.
     */
    private void onBound() {
        mScaleInfo.setAccount_id(mDataEngine.getAccount().getId());
        mScaleInfo.setLast_time(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        mDataEngine.setBluetoothState(1);
        api.bindDevice(mScaleInfo.getMac(), 0, mScaleInfo.getProduct_id());
        showNickDialog();
        getProduct();
    }

    /**
     * 弹出秤昵称对话框，确认后保存秤信息
     */
    private void showNickDialog() {
        // The default name depends on the unit label: when it is hidden (the last matching frame
        // had no positive weight) the capacity-scale text is used, otherwise the weight-scale
        // text.
        final ScaleNickNameDialog nickNameDialog = new ScaleNickNameDialog(this, boundUnit.getVisibility() == View.GONE ? this.getString(R.string.bound_capacity_scale) : getString(R.string.settingWeight));
        nickNameDialog.showDialog();
        nickNameDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm the chosen name is applied, the scale is inserted into the local
                // database and stored as the current scale in preferences, and the activity
                // closes.
                mScaleInfo.setName(nickNameDialog.getNickName());
                ScaleInfoDB.getInstance(BoundDeviceActivity.this).create(mScaleInfo);
                PrefsUtil.getInstance(BoundDeviceActivity.this).setScale(mScaleInfo);
                finish();
            }
        });
    }

    /**
     * Requests product info for the candidate's product id, caches the result in DataEngine's
     * product map and then checks the weight unit against it.
     */
    private void getProduct() {
        api.getProductInfo(mScaleInfo.getProduct_id(), null);
        api.setApiImplListener(new ApiImplListener() {

            // The id is captured when the listener is created, so the cache key stays the same
            // even if mScaleInfo changes later.
            int id = mScaleInfo.getProduct_id();

            @Override
            public void onSuccess(Object data, Type dataType) {
                // Only responses typed as JsonProductInfo are handled; the generic object is
                // turned into JSON and back with Gson to get a typed JsonProductInfo.
                if (data != null && dataType != null && dataType.toString().equals(JsonProductInfo.getType().toString())) {
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    JsonProductInfo info = gson.fromJson(json, JsonProductInfo.class);
                    Map<String, JsonProductInfo> productMap = mDataEngine.getProductMap();
                    // The key is the id as a string, e.g. product id 12 is stored under "12"; the
                    // map is then written back through setProductMap.
                    productMap.put(id + "", info);
                    mDataEngine.setProductMap(productMap);
                    changeWeightUnit(info);
                }
            }

            @Override
            public void onFailure(String msg, int code) {

            }
        });
    }

    /**
     * The product's units are numeric strings. If the current preference unit is among them,
     * nothing changes. Otherwise the first listed unit is saved locally and sent to the server
     * along with the current length unit. Example: units ["1","2"] with current unit 3 makes the
     * unit 1.
     */
    public void changeWeightUnit(JsonProductInfo info) {
        ServiceWeightUnit units = info.getUnits();
        if (units != null) {
            int currUnit = PrefsUtil.getInstance(this).getIntWeightUnit();
            boolean haveUnit = false;
            for (int i = 0; i < units.getUnits().size(); i++) {
                int tempUnit = Integer.parseInt(units.getUnits().get(i));
                if (tempUnit == currUnit) {
                    haveUnit = true;
                    break;
                }
            }
            if (!haveUnit) {
                PrefsUtil.getInstance(this).setIntWeightUnit(Integer.parseInt(units.getUnits().get(0)));
                new HttpsBusiness(this).updateUnit(PrefsUtil.getInstance(this).getIntLengthUnit(), Integer.parseInt(units.getUnits().get(0)));
            }
        }
    }

    @Override
    public void BluetoothTurnOff() {

        // Engine callbacks are posted to the UI thread because they update views.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mCsBtEngine != null) {
                    mCsBtEngine.stopSearch();
                    mCsBtEngine.stopAutoConnect();
                    // Cleared so that frames arriving while Bluetooth is off cannot switch the
                    // layout.
                    isStartSearch = false;
                    setBlueToothState();
                }
            }
        });
    }

    @Override
    public void BluetoothTurnOn() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mCsBtEngine != null) {
                    mCsBtEngine.stopSearch();
                    mCsBtEngine.stopAutoConnect();
                    mCsBtEngine.startSearch();
                    setBlueToothState();
                    // Set after restarting the scan so the next unbound broadcast shows the
                    // confirm layout.
                    isStartSearch = true;
                }
            }
        });
    }

    /**
     * Linear scan that returns true as soon as a stored scale's MAC equals the frame's MAC.
     */
    public boolean isBoundScale(solbevioBroadcastFrame data) {
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getMac().equals(data.mac)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void specialFatScaleInfo(CsFatScale fatScale) {

    }

    @Override
    public void broadcastSolbevioData(final solbevioBroadcastFrame data) {
        // Null frames and frames from scales already bound are dropped before any work is posted
        // to the UI thread.
        if (data != null && !isBoundScale(data)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Frames that arrive after the activity has started finishing are ignored.
                    if (BoundDeviceActivity.this == null || BoundDeviceActivity.this.isFinishing()) {
                        return;
                    }
                    // Only the first frame after a search start switches layouts; clearing the
                    // flag keeps later frames from doing it again.
                    if (isStartSearch) {
                        showBoundView();
                    }
                    isStartSearch = false;
                    boolean bPush = false;
                    // If a candidate exists, only frames with its MAC refresh the display. For
                    // example, after scale A is captured, frames from scale B are ignored. Without
                    // a candidate, this frame's scale becomes the candidate.
                    if (mScaleInfo != null) {
                        if (mScaleInfo.getMac() != null && mScaleInfo.getMac().equals(data.mac)) {
                            bPush = true;
                        }
                    } else {
                        if (mScaleInfo == null) {
                            mScaleInfo = new ScaleInfo();
                        }
                        mScaleInfo.setMac(data.mac);
                        mScaleInfo.setVersion(data.version);
                        mScaleInfo.setType_id(data.deviceType);
                        mScaleInfo.setProduct_id(data.productId);
                        mScaleInfo.setProcotalType(data.procotalType);
                        bPush = true;
                    }
                    if (bPush) {
                        // A positive weight shows the converted value with its unit and the first
                        // tip. A zero or negative weight hides the unit, shows the placeholder
                        // background and the other tip.
                        if (data.weight > 0) {
                            boundUnit.setVisibility(View.VISIBLE);
                            boundUnit.setText(StandardUtil.getInstance(BoundDeviceActivity.this).getWeightExchangeUnit());
                            boundValue.setBackgroundColor(0);
                            // The conversion uses the raw weight together with the frame's
                            // scaleWeight and scaleProperty fields.
                            boundValue.setText(StandardUtil.getInstance(BoundDeviceActivity.this).getWeightExchangeValue((float) data.weight, data.scaleWeight, data.scaleProperty));
                            boundTip.setText(R.string.tutorialBoundTip);
                        } else {
                            boundValue.setText("");
                            boundUnit.setText("");
                            boundUnit.setVisibility(View.GONE);
                            boundValue.setBackgroundResource(R.mipmap.bound_device_bg_icon);
                            boundTip.setText(R.string.tutorialBoundTip1);
                        }

                    }
                }
            });
        }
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
    /**
     * Checks the network and GPS location providers only on API 23 and above, and only for a fixed
     * set of device manufacturers; it returns true if either provider is enabled. On every other
     * device or API level it returns true without checking.
     */
    public boolean isLocationEnable(Context context) {
        boolean locationEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.MANUFACTURER.equalsIgnoreCase("OPPO") ||
                    Build.MANUFACTURER.equalsIgnoreCase("VIVO") ||
                    Build.MANUFACTURER.equalsIgnoreCase("HTC") ||
                    Build.MANUFACTURER.equalsIgnoreCase("GIONEE")) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (networkProvider || gpsProvider){
                    locationEnabled = true;
                }else {
                    locationEnabled = false;
                }
            }
        }
        return locationEnabled;
    }
}
