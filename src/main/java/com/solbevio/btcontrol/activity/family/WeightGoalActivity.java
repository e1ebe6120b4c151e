/*
 * Loads the role (from the intent, or else the current role) and the unit preference once in
 * onCreate, then shows the existing goal converted to that unit. On save it converts the entry
 * back to kilograms and checks it. It then writes the goal to local storage, to the current and
 * main role copies where they match, and to the cloud when an account is logged in. Subclasses
 * change only layoutId, showGoal and readGoal.
 */
package com.solbevio.btcontrol.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.btlib.util.WeightUnitUtil;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;

/**
 * Sets the goal weight of the role given as "REQUST_MSG", entered in the current weight unit.
 * The updated role goes back as "REQUST_MSG" with RESULT_OK.
 */
public class WeightGoalActivity extends CommonWhiteActivity {

    @BindView(R.id.goal_value)
    EditText goalValue;
    @BindView(R.id.goal_unit)
    TextView goalUnit;

    protected RoleInfo roleInfo;
    /**
     * Read once in onCreate, so a unit change made while this screen is open is not picked up.
     */
    protected int weightUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutId is a hook, so a subclass's layout is inflated here and its extra fields are
        // bound by ButterKnife.bind.
        setContentSubView(layoutId(), getString(R.string.reportGoalWeight));
        ButterKnife.bind(this);
        roleInfo = (RoleInfo) getIntent().getSerializableExtra("REQUST_MSG");
        if (roleInfo == null) {
            roleInfo = DataEngine.getInstance(this).getCurRole();
        }
        weightUnit = PrefsUtil.getInstance(this).getIntWeightUnit();
        showGoal(roleInfo.getWeight_goal());
    }

    protected int layoutId() {
        return R.layout.activity_weight_goal;
    }

    protected void showGoal(float kg) {
        goalUnit.setText(StandardUtil.getInstance(this).getWeightExchangeUnit());
        if (kg > 0) {
            // A goal of 0 or less counts as unset and leaves the field empty.
            goalValue.setText(String.valueOf(StandardUtil.getWeightExchangeValue(this, kg)));
        }
    }

    /**
     * The entered goal in kilograms, or 0 when nothing valid was entered.
     */
    protected float readGoal() {
        float value;
        try {
            value = Float.parseFloat(goalValue.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        return toKg(value, weightUnit);
    }

    /**
     * A weight in the given unit (1401 lb, 1402 jin, 1403 st, else kg) in kilograms.
     */
    public static float toKg(float value, int unit) {
        if (unit == 1401) {
            return WeightUnitUtil.LB2KG(value);
        } else if (unit == 1402) {
            // For example, 140 jin gives 70 kg.
            return value / 2;
        } else if (unit == 1403) {
            return WeightUnitUtil.LB2KG(value * 14);
        }
        return value;
    }

    @OnClick(R.id.goal_save)
    public void onSave() {
        float kg = readGoal();
        // The saved goal must lie between 10 and 250 kg inclusive; the 0 that readGoal returns for
        // bad input fails this check.
        if (kg < 10 || kg > 250) {
            showToast(getString(R.string.weightWrong));
            return;
        }
        roleInfo.setWeight_goal(kg);
        DataEngine engine = DataEngine.getInstance(this);
        engine.updateRole(roleInfo);
        // The current role is matched by id, and the main role copy is refreshed when isMainRole
        // reports this role.
        if (engine.getCurRole().getId() == roleInfo.getId()) {
            engine.setRole(roleInfo);
        }
        if (engine.isMainRole(roleInfo)) {
            engine.setMainRole(roleInfo);
        }
        // Without a logged-in account, the goal stays on the device only.
        if (engine.isAccountLogined()) {
            new ApiImpl(this).updateRole(roleInfo);
        }
        Intent data = new Intent();
        data.putExtra("REQUST_MSG", roleInfo);
        setResult(RESULT_OK, data);
        finish();
    }
}
