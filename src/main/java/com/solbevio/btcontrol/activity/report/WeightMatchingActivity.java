/*
 * Loads this account's unmatched readings from WeightTmpDB, turns each into a text row of time and
 * converted weight, and shows them in the ListView. A tap stores the chosen reading in claimed,
 * takes it out of the temporary table, completes it against the current role, saves it through
 * DataChangeUtils, and then swaps the list for the RecyclerView report. showReport builds that
 * report. onActivityResult calls showReport again with the role returned from the goal screen,
 * reusing the same claimed reading. The report's callbacks and the result handler only work after
 * a tap has set claimed.
 */
package com.solbevio.btcontrol.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.btcontrol.adapter.ReportDataAdapter;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.code.db.WeightTmpDB;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import java.util.ArrayList;

/**
 * Lists the readings that matched no role; tapping one claims it for the current role, which is
 * then shown as a report card (ReportDataAdapter: failed-reading bar, history and goal links).
 */
public class WeightMatchingActivity extends CommonWhiteActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.matching_list)
    ListView matchingList;
    @BindView(R.id.matching_report)
    RecyclerView matchingReport;

    private DataEngine mDataEngine;
    /**
     * Built in the same order as the text rows, so a list position indexes this list directly.
     */
    private ArrayList<WeightEntity> entities;
    /**
     * Null until a row is tapped; onActivityResult checks it before redrawing, and both report
     * callbacks act on it.
     */
    private WeightEntity claimed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_weight_matching, getString(R.string.matchingTitle));
        ButterKnife.bind(this);
        mDataEngine = DataEngine.getInstance(this);
        matchingReport.setLayoutManager(new LinearLayoutManager(this));
        // Every reading kept in the temporary table under this account's id, whichever role it was
        // stored for.
        entities = WeightTmpDB.getInstance(this).findALL(mDataEngine.getAccount().getId());
        ArrayList<String> rows = new ArrayList<>();
        StandardUtil standardUtil = StandardUtil.getInstance(this);
        for (WeightEntity entity : entities) {
            // Row text is the time, four spaces, the weight converted from the reading's weight,
            // scale weight and scale property, then the unit label from StandardUtil.
            rows.add(entity.getWeight_time() + "    " + standardUtil.getWeightExchangeValue(entity.getWeight(), entity.getScaleWeight(), entity.getScaleproperty())
                    + " " + getString(standardUtil.getWeightExchangeUnit()));
        }
        matchingList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        matchingList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into entities because the rows were added in the same loop
        // order.
        claimed = entities.get(position);
        // Removed while it still has the role id it was kept under.
        WeightTmpDB.getInstance(this).remove(claimed);
        RoleInfo role = mDataEngine.getCurRole();
        // The reading is completed against the current role before addWeight, so the saved copy
        // already carries those values.
        StandardUtil.getInstance(this).fillFatWithImpedance(claimed, role);
        DataChangeUtils.addWeight(this, claimed, role);
        // The list is hidden for good; after a claim, the screen shows only the report for that
        // one reading.
        matchingList.setVisibility(View.GONE);
        matchingReport.setVisibility(View.VISIBLE);
        showReport(role);
    }

    private void showReport(RoleInfo role) {
        // The report rows come from DataEngine for this reading and role. Each call makes a new
        // adapter, so a changed role redraws the whole card.
        matchingReport.setAdapter(new ReportDataAdapter(this, mDataEngine.onRoleDateItem(claimed, role), claimed, role,
                new OnChangedListener() {
                    @Override
                    public void OnChanged(View view, int position) {
                        // The failed reading was dropped locally by the card; drop it in the cloud too.
                        DataChangeUtils.deleteWeight(WeightMatchingActivity.this, claimed);
                        // Closing after the delete leaves no report for a reading that no longer
                        // exists.
                        finish();
                    }
                },
                new ReportDataAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Tapping an item in the card scrolls the report so that item comes into
                        // view.
                        matchingReport.smoothScrollToPosition(position);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4: the card's goal link; the role comes back with its new goal.
        if (requestCode == 4 && resultCode == RESULT_OK && claimed != null) {
            // The role comes back under the "REQUST_MSG" key, spelled as the goal screen uses it,
            // and replaces the role used to build the card.
            showReport((RoleInfo) data.getSerializableExtra("REQUST_MSG"));
        }
    }
}
