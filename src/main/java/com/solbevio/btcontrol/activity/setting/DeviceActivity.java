/*
 * Shows one bound scale, passed in as the "scaleInfo" extra: its nickname first, then product
 * details fetched from the server, meaning the logo and the company name, address and phone in
 * Chinese or English. The unbind label opens a confirmation dialog through onOtherClick.
 * Confirming sends the unbind request, removes the scale from the local database without waiting
 * for the server, resets the Bluetooth state flag when no scales remain, and closes with a slide
 * animation.
 */
package com.solbevio.btcontrol.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbevio.btcontrol.HttpsBusiness;
import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.code.engine.CsBtEngine;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.LogUtil;
import com.solbevio.mode.ProductInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.json.JsonProductInfo;
import com.solbevio.view.dialog.SimpleDialog;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class DeviceActivity extends CommonWhiteActivity {

    private static final String TAG = DeviceActivity.class.getSimpleName();

    @BindView(R.color.text_gray_1)
    ImageView scaleImg;
    @BindView(R.color.thin_text_black)
    TextView deviceName;
    @BindView(R.color.thred_index_bg)
    TextView companyName;
    @BindView(R.color.thred_index_have_bg)
    TextView companyAddr;
    @BindView(R.color.timeline)
    TextView companyPhone;
    @BindView(com.solbevio.code.R.color.tooltip_background_dark)
    TextView unBound;

    private CsBtEngine mCsBtEngine;
    private DataEngine mDataEngine;
    private HttpsBusiness api;
    private ScaleInfo scaleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_device, getString(R.string.settingDeviceInfo));
        ButterKnife.bind(this);
        // The extra must be present, because initView reads its name and product id directly.
        scaleInfo = (ScaleInfo) getIntent().getSerializableExtra("scaleInfo");
        initView();
        unBound.setOnClickListener(this);
    }


    private void initView() {
        mCsBtEngine = CsBtEngine.getInstance(this);
        mDataEngine = DataEngine.getInstance(this);
        api = new HttpsBusiness(this);
        deviceName.setText(scaleInfo.getName());
        getProduct();
    }

    /**
     * Converts the generic response to JsonProductInfo through a Gson round trip. On failure
     * setProductInfo(null) leaves the views as they were.
     */
    private void getProduct() {
        api.getProductInfo(scaleInfo.getProduct_id(),null);
        api.setApiImplListener(new ApiImplListener() {

            @Override
            public void onSuccess(Object data, Type dataType) {
                if (data != null) {
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    JsonProductInfo info = gson.fromJson(json, JsonProductInfo.class);
                    setProductInfo(info);
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                setProductInfo(null);
            }
        });
    }

    /**
     * Picks the Chinese or English product block based on the UI language. The logo is loaded even
     * when that block is missing, with device_info given as the default image resource.
     */
    public void setProductInfo(JsonProductInfo info) {
        if (info != null) {
            ProductInfo productInfo = null;
            if (LanguageUIUtil.getInstance(this).isChinese()) {
                productInfo = info.getZh();
            } else {
                productInfo = info.getEn();
            }
            new ImageBusiness(this).setProduct(scaleImg, info.getLogo_path(), R.mipmap.device_info);
            if (productInfo != null) {
                companyName.setText(productInfo.getName());
                companyAddr.setText(productInfo.getAddress());
                companyPhone.setText(productInfo.getPhone());
            }
        }
    }

    /**
     * The server result is only logged, and a failure also shows its message as a toast; the
     * caller removes the local record whatever the outcome.
     */
    private void unboudDevice() {
        api.unbindDevice(scaleInfo.getMac());
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object data, Type dataType) {
                LogUtil.i(TAG, "++onSuccess++");
            }

            @Override
            public void onFailure(String msg, int code) {
                LogUtil.i(TAG, "+onFailure++msg++" + msg + "++code++" + code);
                showToast(msg);
            }
        });
    }

    @Override
    protected void onOtherClick(View v) {
        SimpleDialog simpleDialog = new SimpleDialog(DeviceActivity.this, R.string.settingDeviceUnboundTip, R.string.unbound, R.string.cancle);
        simpleDialog.showDialog();
        simpleDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the button with the exitText id unbinds; the other dialog button does
                // nothing here.
                if (v.getId() == R.id.exitText) {
                    unboudDevice();
                    ScaleInfoDB.getInstance(DeviceActivity.this).remove(scaleInfo);
                    // Setting the state to 0 when the last scale is removed mirrors the binding
                    // screen setting it to 1.
                    if (ScaleInfoDB.getInstance(DeviceActivity.this).findALL().size() == 0) {
                        mDataEngine.setBluetoothState(0);
                    }
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            }
        });
    }
}
