/*
 * Overrides the goal screen's layout, display and parsing so the goal is shown and typed as whole
 * stones plus pounds, while the saved value stays in kilograms.
 */
package com.solbevio.btcontrol.activity.family;

import android.widget.EditText;

import butterknife.BindView;

import com.solbevio.btcontrol.R;
import com.solbevio.btlib.util.WeightUnitUtil;

/**
 * The goal weight entered in stone and pounds, for the stone unit (1403).
 */
public class STWeightInitActivity extends WeightGoalActivity {

    @BindView(R.id.goal_st)
    EditText goalSt;

    @Override
    protected int layoutId() {
        return R.layout.activity_st_weight_goal;
    }

    @Override
    protected void showGoal(float kg) {
        goalUnit.setText(R.string.st);
        if (kg > 0) {
            float lb = WeightUnitUtil.KG2LB(kg);
            // For example, 154.3 lb gives 11 stone, and the remaining 0.3 lb, rounded to one
            // decimal, goes into the pounds field.
            int st = (int) (lb / 14);
            goalSt.setText(String.valueOf(st));
            goalValue.setText(String.valueOf(Math.round((lb - st * 14) * 10) / 10f));
        }
    }

    @Override
    protected float readGoal() {
        try {
            String lb = goalValue.getText().toString().trim();
            // Stones are required and must be a whole number, while blank pounds count as 0; for
            // example, 11 and 0.3 give 154.3 lb before conversion.
            float pounds = Integer.parseInt(goalSt.getText().toString().trim()) * 14 + (lb.length() == 0 ? 0 : Float.parseFloat(lb));
            return WeightUnitUtil.LB2KG(pounds);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
