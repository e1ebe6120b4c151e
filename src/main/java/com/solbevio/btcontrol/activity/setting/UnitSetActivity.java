/*
 * One screen serves two settings. "SET_MODE" 0, or no extra at all, edits the weight unit, and any
 * other value edits the length unit. It builds one radio button per unit, using the unit code as
 * the view id, so the checked id is the code to store. Each change is saved to PrefsUtil, both
 * units are sent through HttpsBusiness, and a UNIT_CHANGE broadcast goes to the pages.
 */
package com.solbevio.btcontrol.activity.setting;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbevio.btcontrol.HttpsBusiness;
import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.btcontrol.fragment.TrendFragment;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.code.util.PrefsUtil;

/**
 * Picks the weight unit ("SET_MODE" 0) or the length unit (any other mode), saves it, tells the
 * cloud and the pages.
 */
public class UnitSetActivity extends CommonWhiteActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * These codes double as radio button ids, so they must be unique within one list.
     */
    private static final int[] WEIGHT_UNITS = {1400, 1401, 1402, 1403};
    /**
     * Matches WEIGHT_UNITS index for index; the two arrays must keep the same length and order.
     */
    private static final int[] WEIGHT_NAMES = {R.string.kilo, R.string.pounds, R.string.jin, R.string.st};
    /**
     * The length codes reuse 1400 and 1401, which is safe because only one list is shown at a
     * time.
     */
    private static final int[] LENGTH_UNITS = {1400, 1401};
    private static final int[] LENGTH_NAMES = {R.string.unitCm, R.string.unitInch};

    @BindView(R.id.unit_group)
    RadioGroup unitGroup;

    private PrefsUtil mPrefsUtil;
    private boolean weightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_unit_set, getString(R.string.settingUnit));
        ButterKnife.bind(this);
        mPrefsUtil = PrefsUtil.getInstance(this);
        weightMode = getIntent().getIntExtra("SET_MODE", 0) == 0;
        int[] units = weightMode ? WEIGHT_UNITS : LENGTH_UNITS;
        int[] names = weightMode ? WEIGHT_NAMES : LENGTH_NAMES;
        int current = weightMode ? mPrefsUtil.getIntWeightUnit() : mPrefsUtil.getIntLengthUnit();
        for (int i = 0; i < units.length; i++) {
            RadioButton button = new RadioButton(this);
            // For example, in weight mode the pounds button gets id 1401, so checking it stores
            // 1401.
            button.setId(units[i]);
            button.setText(names[i]);
            button.setPadding(0, 24, 0, 24);
            unitGroup.addView(button);
        }
        // If the stored code matches no button, no button appears checked.
        unitGroup.check(current);
        // The listener is attached after the first check, so showing the stored unit does not save
        // or upload it.
        unitGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (weightMode) {
            mPrefsUtil.setIntWeightUnit(checkedId);
        } else {
            mPrefsUtil.setIntLengthUnit(checkedId);
        }
        // Both units are always sent; the one not edited here is read back from PrefsUtil.
        new HttpsBusiness(this).updateUnit(mPrefsUtil.getIntLengthUnit(), mPrefsUtil.getIntWeightUnit());
        DataChangeUtils.sendChangeBroadcast(this, TrendFragment.UNIT_CHANGE);
    }
}
