/*
 * Lists the bound scales from the local database in a RecyclerView. Tapping a scale opens its
 * detail screen with the scale passed as the "scaleInfo" extra, and the bind action opens the
 * binding guide.
 */
package com.solbevio.btcontrol.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.btcontrol.adapter.DeviceRecyclerAdapter;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.mode.ScaleInfo;

import java.util.List;

public class DeviceListActivity extends CommonWhiteActivity implements DeviceRecyclerAdapter.DeviceCallBack {

    private DeviceRecyclerAdapter adapter;
    private List<ScaleInfo> infos;

    @BindView(2131558680)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.fragment_device, getString(R.string.device));
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        adapter = new DeviceRecyclerAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInfos();
    }

    private void loadInfos() {
        infos = ScaleInfoDB.getInstance(this).findALL();
        adapter.setData(infos);
    }

    @Override
    public void onItemClick(ScaleInfo info) {
        Intent intent = new Intent(this, DeviceActivity.class);
        // The key "scaleInfo" must match the one DeviceActivity reads with getSerializableExtra.
        intent.putExtra("scaleInfo", info);
        startActivity(intent);
    }

    @Override
    public void onBoundClick() {
        Intent upScaleSelectIntent = new Intent(this,BoundDeviceActivity.class);
        startActivity(upScaleSelectIntent);
    }
}
