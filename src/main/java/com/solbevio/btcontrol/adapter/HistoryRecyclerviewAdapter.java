/*
 * Shows a list of WeightHistoryHelp rows, each with an optional month header and an optional
 * reading, followed by one load-more row. At most one reading is open at a time. openEntity holds
 * it, a tap on a row toggles it, and the list is rebound so the open row shows its indicator list
 * (a StandardRecyclerviewAdapter) while the others hide theirs. Header taps, delete taps and
 * load-more taps all go to the ItemListener, which may be null. In that case those taps do
 * nothing, but opening and closing rows still works.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.logic.WeightHistoryHelp;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import java.util.List;

/**
 * History rows (month header + reading) and a last row that loads more. Tapping a reading shows
 * its indicator rows.
 */
public class HistoryRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MORE = 2;

    private Context context;
    /**
     * Held by reference. Row count and binding read it directly, so changes to it show after the
     * next notify.
     */
    private List<WeightHistoryHelp> historyHelps;
    private ItemListener itemListener;
    private boolean noMoreData;
    /**
     * Compared by identity. If the list is rebuilt with new objects, no row stays open.
     */
    private WeightEntity openEntity;

    public HistoryRecyclerviewAdapter(Context context, List<WeightHistoryHelp> historyHelps) {
        this.context = context;
        this.historyHelps = historyHelps;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * A full rebind updates the text of the last row.
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position size, one past the last help, is the load-more row.
        return position < historyHelps.size() ? TYPE_ITEM : TYPE_MORE;
    }

    @Override
    public int getItemCount() {
        // An empty history shows nothing, not even the load-more row; for example, 3 helps give 4
        // rows.
        return historyHelps.size() == 0 ? 0 : historyHelps.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_MORE) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // load-more view.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_history_more, parent, false)) {
            };
        }
        return new ItemHolder(inflater.inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(historyHelps.get(position));
        } else {
            // The root of the load-more layout must be a TextView for this cast.
            TextView more = (TextView) holder.itemView;
            more.setText(noMoreData ? R.string.historyNoMore : R.string.historyLoadMore);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once noMoreData is set, the row only shows its text and taps are ignored.
                    if (!noMoreData && itemListener != null) itemListener.clickMore();
                }
            });
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        View head, row, delete;
        TextView headDate, headCompare, time, weight, compareWeight, axunge, compareAxunge;
        RecyclerView indicators;

        ItemHolder(View view) {
            super(view);
            head = view.findViewById(R.id.history_head);
            headDate = (TextView) view.findViewById(R.id.history_head_date);
            headCompare = (TextView) view.findViewById(R.id.history_head_compare);
            row = view.findViewById(R.id.history_row);
            time = (TextView) view.findViewById(R.id.history_time);
            weight = (TextView) view.findViewById(R.id.history_weight);
            compareWeight = (TextView) view.findViewById(R.id.history_compare_weight);
            axunge = (TextView) view.findViewById(R.id.history_axunge);
            compareAxunge = (TextView) view.findViewById(R.id.history_compare_axunge);
            delete = view.findViewById(R.id.history_delete);
            indicators = (RecyclerView) view.findViewById(R.id.history_indicators);
            // Each holder gets its own layout manager once, when the holder is created.
            indicators.setLayoutManager(new LinearLayoutManager(context));
        }

        void bind(final WeightHistoryHelp help) {
            final WeightHistoryHelp.HeadEntity headEntity = help.getHeadEntity();
            // The header is shown only for helps that carry a HeadEntity. Hiding it also clears
            // what a recycled holder showed before.
            head.setVisibility(headEntity == null ? View.GONE : View.VISIBLE);
            if (headEntity != null) {
                headDate.setText(headEntity.getDate());
                headCompare.setText(headEntity.getCompare());
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The month is passed as the same date string the header shows.
                        if (itemListener != null) itemListener.hideMonth(headEntity.getDate());
                    }
                });
            }
            final WeightEntity entity = help.getWeightEntity();
            // A collapsed month keeps only its header row, which has no reading.
            row.setVisibility(entity == null ? View.GONE : View.VISIBLE);
            // Visibility is set before the early return, so a recycled holder never keeps showing
            // indicators for another reading.
            indicators.setVisibility(entity != null && entity == openEntity ? View.VISIBLE : View.GONE);
            if (entity == null) {
                return;
            }
            time.setText(help.getWeightTime());
            weight.setText(help.getWeight());
            compareWeight.setText(help.getCompareWeight());
            axunge.setText(help.getAxunge());
            compareAxunge.setText(help.getCompareAxunge());
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) itemListener.deleteWeight(entity);
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open reading closes it. Tapping another reading opens that one,
                    // which closes the one open before.
                    openEntity = (openEntity == entity) ? null : entity;
                    // A full rebind is needed so the reading open before also hides its
                    // indicators.
                    notifyDataSetChanged();
                }
            });
            if (entity == openEntity) {
                showIndicators(entity);
            }
        }

        private void showIndicators(WeightEntity entity) {
            DataEngine engine = DataEngine.getInstance(context);
            RoleInfo role = engine.getCurRole();
            // A one-element array lets the callback below reach the adapter built in the same
            // statement.
            final StandardRecyclerviewAdapter[] holder = new StandardRecyclerviewAdapter[1];
            holder[0] = new StandardRecyclerviewAdapter(context, role, entity, engine.onRoleDateItem(entity, role),
                    new DynamicRecyclerAdapter.WeightCallBack() {
                        // -1 means no indicator is selected. Tapping index 2 selects it, and
                        // tapping 2 again sets it back to -1.
                        int checked = -1;

                        @Override
                        public void onDelete(WeightEntity weightEntity) {
                            // A delete from inside the indicators goes through the same listener
                            // as the row's delete button.
                            if (itemListener != null) itemListener.deleteWeight(weightEntity);
                        }

                        @Override
                        public void onItemClick(int index) {
                            checked = (checked == index) ? -1 : index;
                            holder[0].refreshIndex(checked);
                        }
                    });
            // A new adapter is built on every bind of the open row, so the selected indicator
            // resets to none.
            indicators.setAdapter(holder[0]);
        }
    }

    public interface ItemListener {
        void deleteWeight(WeightEntity weightEntity);

        void hideMonth(String month);

        void clickMore();
    }
}
