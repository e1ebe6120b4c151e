/*
 * Lists the saved scales in a RecyclerView and opens the right screen for each action. The view is
 * inflated and bound with ButterKnife in onCreateView, and the adapter is created there with this
 * fragment as its callback. onResume then reloads every record from ScaleInfoDB into that adapter.
 * Tapping a scale opens DeviceActivity for it, and the bind action opens BoundDeviceActivity.
 */
package com.solbevio.btcontrol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.setting.BoundDeviceActivity;
import com.solbevio.btcontrol.activity.setting.DeviceActivity;
import com.solbevio.btcontrol.adapter.DeviceRecyclerAdapter;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.mode.ScaleInfo;

import java.util.List;

public class DeviceFragment extends LazyFragment implements DeviceRecyclerAdapter.DeviceCallBack {
    private final static String TAG = DeviceFragment.class.getSimpleName();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private DeviceRecyclerAdapter adapter;

    private List<ScaleInfo> infos;

    Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_device, container, false);

        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, mParentView);
        initView();
        return mParentView;
    }

    private void initView() {
        // This fragment is passed as the DeviceCallBack, so the adapter's row taps arrive in
        // onItemClick and onBoundClick.
        adapter = new DeviceRecyclerAdapter(instance,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(instance));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in DeviceActivity or BoundDeviceActivity show
        // up on return. This relies on onCreateView having already created the adapter.
        loadInfos();
    }

    private void loadInfos() {
        // Replaces the whole list with every stored record on each load.
        infos = ScaleInfoDB.getInstance(instance).findALL();
        adapter.setData(infos);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemClick(ScaleInfo info) {
        Intent intent = new Intent(getActivity(), DeviceActivity.class);
        // The receiving activity reads the scale back under the "scaleInfo" key, so both sides
        // must use the same key.
        intent.putExtra("scaleInfo",info);
        startActivity(intent);
    }

    @Override
    public void onBoundClick() {
        Intent upScaleSelectIntent = new Intent(instance, BoundDeviceActivity.class);
        startActivity(upScaleSelectIntent);
    }
}
