/*
 * Feeds a RecyclerView with one row per bound scale (name and MAC) and one extra last row for
 * binding a new scale. setData swaps the list and redraws. Taps go to the DeviceCallBack given to
 * the constructor: a scale row passes its ScaleInfo, and the last row calls onBoundClick.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevio.btcontrol.R;
import com.solbevio.mode.ScaleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound scales, one row each, and a last row that starts binding a new scale.
 */
public class DeviceRecyclerAdapter extends RecyclerView.Adapter<DeviceRecyclerAdapter.Holder> {
    private Context context;
    private DeviceCallBack callBack;
    /**
     * Never null, because setData swaps null for an empty list. The list given to setData is held,
     * not copied.
     */
    private List<ScaleInfo> infos = new ArrayList<>();

    public DeviceRecyclerAdapter(Context context, DeviceCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void setData(List<ScaleInfo> infos) {
        // With null or an empty list, only the bind-new row is shown.
        this.infos = infos == null ? new ArrayList<ScaleInfo>() : infos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One more than the scale count; for example, 2 scales give 3 rows, and no scales give 1
        // row.
        return infos.size() + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Positions from 0 to size minus 1 are scales, and position size is the bind-new row.
        if (position < infos.size()) {
            final ScaleInfo info = infos.get(position);
            holder.name.setText(info.getName());
            holder.mac.setText(info.getMac());
            // Made visible again because a recycled holder may last have been the bind-new row,
            // which hides the MAC.
            holder.mac.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onItemClick(info);
                }
            });
        } else {
            holder.name.setText(R.string.deviceBoundNew);
            // The bind-new row has no MAC, so that field is hidden.
            holder.mac.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onBoundClick();
                }
            });
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;
        TextView mac;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.device_name);
            mac = (TextView) view.findViewById(R.id.device_mac);
        }
    }

    public interface DeviceCallBack {
        void onItemClick(ScaleInfo info);

        void onBoundClick();
    }
}
