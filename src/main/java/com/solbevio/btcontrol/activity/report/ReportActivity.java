/*
 * Hosts HistoryFragment inside the white title-bar frame, under the history title.
 */
package com.solbevio.btcontrol.activity.report;

import android.os.Bundle;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.btcontrol.fragment.dynamic.HistoryFragment;

/**
 * The current role's reading history (HistoryFragment).
 */
public class ReportActivity extends CommonWhiteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_fragment_host, getString(R.string.historyTitle));
        // After a recreation the fragment manager restores the existing fragment, so adding one
        // only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_host, new HistoryFragment()).commit();
        }
    }
}
