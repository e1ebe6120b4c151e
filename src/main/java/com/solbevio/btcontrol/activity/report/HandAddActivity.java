/*
 * Reuses the goal-weight layout as a single weight field and converts the typed value to kilograms
 * with WeightGoalActivity.toKg and the saved unit. The reading is then stored for the current role
 * through the same fat-filling and DataChangeUtils.addWeight path that scale readings take.
 */
package com.solbevio.btcontrol.activity.report;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.btcontrol.activity.family.WeightGoalActivity;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

/**
 * Adds a reading typed in by hand, in the current weight unit, for the current role, now.
 */
public class HandAddActivity extends CommonWhiteActivity {

    @BindView(R.id.goal_value)
    EditText weightValue;
    @BindView(R.id.goal_unit)
    TextView weightUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_weight_goal, getString(R.string.handAddTitle));
        ButterKnife.bind(this);
        weightUnit.setText(StandardUtil.getInstance(this).getWeightExchangeUnit());
    }

    @OnClick(R.id.goal_save)
    public void onSave() {
        float kg = 0;
        try {
            // The unit is read at save time; for example, 154 under the lb setting is converted
            // with LB2KG before the range check.
            kg = WeightGoalActivity.toKg(Float.parseFloat(weightValue.getText().toString().trim()), PrefsUtil.getInstance(this).getIntWeightUnit());
        } catch (NumberFormatException e) {
            // stays 0 and is refused below
        }
        // The accepted range, 2 to 250 kg, reaches lower than the goal screen's 10 kg.
        if (kg < 2 || kg > 250) {
            showToast(getString(R.string.weightWrong));
            return;
        }
        DataEngine engine = DataEngine.getInstance(this);
        RoleInfo role = engine.getCurRole();
        WeightEntity entity = engine.onAddWeight(kg, "", (byte) 1, role);
        StandardUtil.getInstance(this).fillFatWithImpedance(entity, role);
        DataChangeUtils.addWeight(this, entity, role);
        finish();
    }
}
