/*
 * Validates the form, builds a RoleInfo and asks the cloud API to add it; the answer arrives
 * through onSuccess or onFailure. On success the returned role is stored locally, made the main
 * role when none exists, made current, and announced with a ROLE_CHANGE broadcast before the
 * screen closes.
 */
package com.solbevio.btcontrol.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.fragment.TrendFragment;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleInfo;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Adds a role (name, sex, height, birthday) to the account, at most 8. The first role of a new
 * account ("REQUST" REGISTER) becomes its main role and leads on to the main window.
 */
public class RoleAddActivity extends CommonWhiteActivity implements ApiImplListener {
    public static final String REGISTER = "REGISTER";
    /**
     * Compared against the local role count of the logged-in account before each add.
     */
    public static final int MAX_ROLES = 8;

    @BindView(R.id.role_name)
    EditText roleName;
    @BindView(R.id.role_sex)
    RadioGroup roleSex;
    @BindView(R.id.role_height)
    EditText roleHeight;
    @BindView(R.id.role_birthday)
    EditText roleBirthday;

    private DataEngine mDataEngine;
    private ApiImpl mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_role_add, getString(R.string.roleAddTitle));
        ButterKnife.bind(this);
        mDataEngine = DataEngine.getInstance(this);
        mApi = new ApiImpl(this);
        mApi.setApiImplListener(this);
    }

    @OnClick(R.id.role_save)
    public void onSave() {
        String name = roleName.getText().toString().trim();
        int height = 0;
        try {
            height = Integer.parseInt(roleHeight.getText().toString().trim());
        } catch (NumberFormatException e) {
            // stays 0 and is refused below
        }
        String birthday = roleBirthday.getText().toString().trim();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing refuses an out-of-range day or month, such as a 13th month, instead of
        // rolling it over into the next one.
        format.setLenient(false);
        try {
            format.parse(birthday);
        } catch (ParseException e) {
            // A null birthday marks a failed parse for the checks below, which run in order so
            // only the first problem is reported.
            birthday = null;
        }
        if (name.length() == 0) {
            showToast(getString(R.string.roleNameEmpty));
        } else if (height < 50 || height > 250) {
            showToast(getString(R.string.roleHeightWrong));
        } else if (birthday == null) {
            showToast(getString(R.string.roleBirthdayWrong));
        } else if (RoleDBUtil.getInstance(this).getRoleCount(mDataEngine.getAccount().getId()) >= MAX_ROLES) {
            showToast(getString(R.string.myselfNoAdd));
        } else {
            RoleInfo role = new RoleInfo();
            role.setAccount_id(mDataEngine.getAccount().getId());
            role.setNickname(name);
            // Sex is stored as one of two fixed strings, chosen by whether the female radio button
            // is checked; when no choice is made, the other string is used.
            role.setSex(roleSex.getCheckedRadioButtonId() == R.id.role_female ? "女" : "男");
            role.setHeight(height);
            role.setBirthday(birthday);
            role.setCreate_time(TimeUtil.getCurDateAndTime());
            mApi.addRole(role);
        }
    }

    @Override
    public void onSuccess(Object data, Type dataType) {
        RoleInfo role = (RoleInfo) data;
        mDataEngine.storeRole(role);
        if (!mDataEngine.hasMainRole()) {
            // The first role saved for an account becomes its main role; later ones leave the main
            // role unchanged.
            mDataEngine.setMainRole(role);
        }
        mDataEngine.setRole(role);
        DataChangeUtils.sendChangeBroadcast(this, TrendFragment.ROLE_CHANGE);
        // Only the register flow opens the main window, with the task cleared; otherwise the
        // screen just closes back to its caller.
        if (REGISTER.equals(getIntent().getStringExtra("REQUST"))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onFailure(String msg, int code) {
        showToast(msg);
    }
}
