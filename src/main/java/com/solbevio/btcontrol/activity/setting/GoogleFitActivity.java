/*
 * Mirrors the stored Google Fit export flag in a switch and writes the new flag back whenever the
 * switch changes.
 */
package com.solbevio.btcontrol.activity.setting;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.view.button.SwitchButton;

/**
 * Switches the export of the main role's readings to Google Fit on or off.
 */
public class GoogleFitActivity extends CommonWhiteActivity implements SwitchButton.OnChangedListener {

    @BindView(R.id.export_switch)
    SwitchButton exportSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_export_switch, getString(R.string.settingGoogleFit));
        ButterKnife.bind(this);
        // The switch is set before the listener is attached, so showing the stored value does not
        // write it back.
        exportSwitch.setChecked(PrefsUtil.getInstance(this).getGoogleFitState());
        exportSwitch.setOnChangedListener(this);
    }

    @Override
    public void OnChanged(SwitchButton v, boolean checkState) {
        // Each flip is saved at once; there is no confirm or undo step.
        PrefsUtil.getInstance(this).setGoogleFitState(checkState);
    }
}
