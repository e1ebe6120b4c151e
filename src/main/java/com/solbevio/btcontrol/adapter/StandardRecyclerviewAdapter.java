/*
 * Shows a list of maps in a RecyclerView, reusing DynamicRecyclerAdapter's ItemHolder for every
 * row. Each row gets the same role, weight entity and callback when it is created. At bind time
 * each row receives its own map, its position and the shared selected index.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevio.btcontrol.R;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import java.util.List;
import java.util.Map;

public class StandardRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Map<String,Object>> dataMap;

    private RoleInfo roleInfo;
    private WeightEntity weightEntity;
    private DynamicRecyclerAdapter.WeightCallBack callBack;
    /**
     * Starts at -1 and is passed unchanged to every row's refreshData.
     */
    private int checkIndex;

    public StandardRecyclerviewAdapter(Context context, RoleInfo roleInfo, WeightEntity weightEntity, List<Map<String,Object>> dataMap, DynamicRecyclerAdapter.WeightCallBack callBack){
        this.context = context;
        this.dataMap = dataMap;
        this.roleInfo = roleInfo;
        this.weightEntity = weightEntity;
        this.callBack = callBack;
        this.checkIndex = -1;
    }

    /**
     * Redraws every row, so each holder can compare its own position with the new index.
     */
    public void refreshIndex(int index){
        this.checkIndex = index;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_data_fragment_list_item, parent, false);
        return new DynamicRecyclerAdapter.ItemHolder(view, roleInfo, weightEntity, callBack);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns one constant, so there is a single view type and every holder comes from
        // onCreateViewHolder.
        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder tempHolder, final int position) {
        if (tempHolder instanceof DynamicRecyclerAdapter.ItemHolder) {
            DynamicRecyclerAdapter.ItemHolder holder = (DynamicRecyclerAdapter.ItemHolder) tempHolder;
            // dataMap must be non-null and must not change size without a refresh, because
            // getItemCount reads its size directly.
            holder.refreshData(dataMap.get(position), position, checkIndex);
        }
    }

    @Override
    public int getItemCount() {
        return dataMap.size();
    }



}
