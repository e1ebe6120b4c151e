/*
 * Shows a weight history list grouped by month, with a summary head per month and a difference
 * from the neighbouring entry on each row. Pages are queried off the main thread by end time, and
 * the handler merges each batch into monthMap. iteratorMap then rebuilds the flat row list
 * historyHelps from the map, and the handler sorts those rows and refreshes the adapter. Deleting
 * an entry or collapsing a month rebuilds the rows from the map without a new query. The listed
 * local broadcasts trigger a debounced full reload through initValue. Views must be bound in
 * onCreateView before initValue runs, and onDestroyView undoes the receiver registration.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.adapter.HistoryRecyclerviewAdapter;
import com.solbevio.btcontrol.fragment.LazyFragment;
import com.solbevio.code.util.DataLogic;
import com.solbevio.btcontrol.logic.WeightHistoryComparable;
import com.solbevio.btcontrol.logic.WeightHistoryHelp;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.btlib.util.ThreadUtil;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.util.DecimalFormatUtils;
import com.solbevio.code.util.PoundUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.dialog.SimpleDialog;
import com.solbevio.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's ItemListener, so the adapter calls back into deleteWeight, hideMonth and
 * clickMore here.
 */
public class HistoryFragment extends LazyFragment implements HistoryRecyclerviewAdapter.ItemListener {
    Unbinder unbinder;
    @BindView(R.id.weightType)
    CustomTextView weightType;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.emptyLayout)
    LinearLayout emptyLayout;
    @BindView(R.id.axungeType)
    CustomTextView axungeType;

    DataLogic dataLogic;
    /**
     * Holds the newest batch the handler received; its size decides whether more pages exist.
     */
    List<WeightEntity> lastBatch;
    /**
     * Groups entries by the first seven characters of weight_time, the "yyyy-MM" part of
     * "yyyy-MM-dd HH:mm". Each month's list keeps the order in which entries arrived, and only
     * initValue replaces the map.
     */
    HashMap<String, List<WeightEntity>> monthMap;
    /**
     * Holds the rows the adapter shows; iteratorMap clears and refills it from monthMap on each
     * change.
     */
    List<WeightHistoryHelp> historyHelps;
    HistoryRecyclerviewAdapter adapter;
    private StandardUtil mStandardUtil;
    /**
     * Set while a page query is in flight, so scrolling and clickMore do not start a second one.
     */
    private boolean loadingMore = false;
    /**
     * Set once a batch comes back shorter than a page. After that, scrolling requests no more
     * pages.
     */
    private boolean noMoreData = false;
    /**
     * Holds the "yyyy-MM" head dates of collapsed months. initValue does not clear it, so
     * collapsed months stay collapsed after a reload.
     */
    public List<String> closeMonth = new ArrayList<>();
    private ApiImpl api;
    private LocalBroadcastManager localBroadcastManager;
    private UpdataReceiver updataReceiver;
    @BindView(R.id.emptyTipText)
    TextView emptyTipText;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The user may have left before a load finished: its views are then unbound.
            if (!isAdded()) {
                return;
            }
            // Runs on the main thread, like every other change to monthMap and the rows. A load's
            // batch comes as msg.obj and is merged here.
            if (msg.obj != null) {
                lastBatch = (List<WeightEntity>) msg.obj;
                tidyMap(lastBatch);
            }
            // HashMap iteration order is unspecified, so the rows rebuilt by iteratorMap are only in
            // display order after this sort.
            Collections.sort(historyHelps, new WeightHistoryComparable());
            adapter.notifyDataSetChanged();
            if (historyHelps.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTipText.setText(R.string.share_no_weight_data_tip);
                emptyTipText.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.data_empty,0,0);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            // A message with no batch re-checks the previous batch here. Any batch with fewer than
            // HISTORY_PAGE entries means the query reached the oldest data.
            if (lastBatch.size() < DataLogic.HISTORY_PAGE) {
                noMoreData = true;
                adapter.setNoMoreData(true);
            }
            loadingMore = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.activity_report, container, false);
        // Binding must happen before initValue, which writes to the bound text and list views.
        unbinder = ButterKnife.bind(this, mParentView);
        initValue();
        registerReceiver();
        return mParentView;
    }

    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Each of these four actions gets the same handling in UpdataReceiver.
        intentFilter.addAction("UPDATE_DATA_FNISH");
        intentFilter.addAction("DELETE_DATA");
        intentFilter.addAction("ADD_DATA");
        intentFilter.addAction("ROLE_CHANGE");
        updataReceiver = new UpdataReceiver();
        localBroadcastManager.registerReceiver(updataReceiver, intentFilter);
    }

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            initValue();
        }
    };

    private class UpdataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A false isRefresh makes this broadcast only re-arm the flag, with no reload.
            if (isRefresh) {
                // Broadcasts close together (a sync sends more than one) give one reload: two
                // loads at once would fill the same month map twice.
                handler.removeCallbacks(reload);
                handler.postDelayed(reload, 1000);
            } else {
                isRefresh = true;
            }

        }
    }

    /**
     * Resets everything for a full reload: new map, row list and adapter, both flags cleared, and
     * paging restarted from the current time.
     */
    private void initValue() {
        loadingMore = false;
        noMoreData = false;
        mStandardUtil = StandardUtil.getInstance(getActivity());
        dataLogic = DataLogic.init(getActivity());
        monthMap = new HashMap<>();
        historyHelps = new ArrayList<>();
        weightType.setText(getString(R.string.reportWeight, getString(mStandardUtil.getWeightExchangeUnit())));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HistoryRecyclerviewAdapter(getActivity(), historyHelps);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                dealWithLoadMore(dy, linearLayoutManager);
            }
        });
        // The first page ends at the current date and time; later pages end at the last row's
        // time.
        executeLoadMore(TimeUtil.getCurDateAndTime());
        adapter.setItemListener(this);
    }

    private void dealWithLoadMore(int dy, LinearLayoutManager linearLayoutManager) {
        // Only downward scrolls can trigger paging.
        if (dy > 0) {
            int totalItemCount = linearLayoutManager.getItemCount();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = linearLayoutManager.getChildCount();
            // Fires when the last row is on screen. For example, with 20 rows, the first visible
            // at 12 and 8 visible, 12 + 8 >= 20.
            if (!loadingMore && !noMoreData && (firstVisibleItemPosition + visibleItemCount >= totalItemCount)) {
                loadingMore = true;
                // For a collapsed month, the last row's time is that of the month's last entry,
                // set where the collapsed head is built.
                executeLoadMore(historyHelps.get(historyHelps.size() - 1).getWeightTime());
            }
        }
    }

    private void executeLoadMore(final String endtime) {
        ThreadUtil.executeThread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. Only the query runs here; the message merges its batch.
                handler.obtainMessage(1, dataLogic.findHistoryWeightByEndTime(endtime)).sendToTarget();
            }
        });
    }

    /**
     * Runs the same end-time query as executeLoadMore, but synchronously on the calling thread,
     * and returns the result instead of posting it.
     */
    public List<WeightEntity> loadData(String endtime, long sleepTime) {
        return dataLogic.findHistoryWeightByEndTime(endtime);
    }

    /**
     * Cleared by deleteWeight, so the next broadcast after a delete causes no reload.
     */
    boolean isRefresh = true;

    /**
     * Entries are appended without any check. An entity delivered in two batches appears twice.
     */
    public void tidyMap(List<WeightEntity> tempEntities) {
        for (WeightEntity entity : tempEntities) {
            // Requires weight_time to have at least seven characters, or substring throws.
            String month = entity.getWeight_time().substring(0, 7);
            if (monthMap.containsKey(month)) {
                monthMap.get(month).add(entity);
            } else {
                List<WeightEntity> weightEntities = new ArrayList<>();
                weightEntities.add(entity);
                monthMap.put(month, weightEntities);
            }
        }
        iteratorMap();
    }

    /**
     * Emits one row per entry. The first row of each month also carries the month head, and a
     * collapsed month emits only its head row.
     */
    public void iteratorMap() {
        historyHelps.clear();
        Iterator<Map.Entry<String, List<WeightEntity>>> iterator = monthMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<WeightEntity>> entry = iterator.next();
            List<WeightEntity> monthWeightEntities = entry.getValue();
            for (int i = 0; i < monthWeightEntities.size(); i++) {
                WeightEntity weightEntity = monthWeightEntities.get(i);
                WeightHistoryHelp historyHelp = new WeightHistoryHelp();
                if (i == 0) {
                    // The reformatted "yyyy-MM" string is also the key matched against closeMonth.
                    String headDate = TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm", "yyyy-MM");
                    String headCompre;
                    // A month with one entry has nothing to compare, so both parts of the head
                    // show placeholders.
                    if (monthWeightEntities.size() == 1) {
                        headCompre = "- -/- -";
                    } else {
                        WeightEntity lastWeight = monthWeightEntities.get(monthWeightEntities.size() - 1);
                        // The head compares the first and last entries of the month's list.
                        float compreWeight = weightEntity.getWeight() - lastWeight.getWeight();
                        String compreWeightStr = mStandardUtil.getWeightExchangeValue(getActivity(), Math.abs(compreWeight), "", (byte) 1);
                        String jianWeight;
                        // A zero change is shown with a minus sign in the head.
                        if (compreWeight <= 0) {
                            jianWeight = "-" + compreWeightStr;
                        } else {
                            jianWeight = "+" + compreWeightStr;
                        }
                        String jianZhi = "- -";
                        // A fat value of zero or less counts as missing, so the fat part stays "-
                        // -" unless both ends have a value.
                        if (weightEntity.getAxunge() > 0 && lastWeight.getAxunge() > 0) {
                            float compreAxunge = weightEntity.getAxunge() - lastWeight.getAxunge();
                            if (compreAxunge <= 0) {
                                jianZhi = "-" + DecimalFormatUtils.getOne(Math.abs(compreAxunge));
                            } else {
                                jianZhi = "+" + DecimalFormatUtils.getOne(Math.abs(compreAxunge));
                            }
                        }
                        headCompre = jianWeight + "/" + jianZhi;
                    }
                    WeightHistoryHelp.HeadEntity headEnty = new WeightHistoryHelp.HeadEntity(headDate, headCompre);
                    historyHelp.setHeadEntity(headEnty);
                    // A collapsed month adds only this head row, marked with a bottom view, and
                    // skips its entries through the break.
                    if (closeMonth.contains(headDate)) {
                        historyHelp.setHaveBottomView(true);
                        historyHelp.setWeightTime(monthWeightEntities.get(monthWeightEntities.size() - 1).getWeight_time());
                        historyHelps.add(historyHelp);
                        break;
                    }
                }
                // Marks the month's last entry so the adapter can close the group.
                if (i == monthWeightEntities.size() - 1) {
                    historyHelp.setHaveBottomView(true);
                }
                WeightEntity upWeightEntity = null;
                // Each row is compared with the next entry in the same month; the last entry has
                // none.
                if (i + 1 < monthWeightEntities.size()) {
                    upWeightEntity = monthWeightEntities.get(i + 1);
                }
                historyHelp.setWeightTime(weightEntity.getWeight_time());
                historyHelp.setWeightEntity(weightEntity);
                historyHelp.setWeight(mStandardUtil.getWeightExchangeValue(getActivity(), weightEntity.getWeight(), weightEntity.getScaleWeight(), weightEntity.getScaleproperty()));
                // Raw fat values are shown as the float's string form; zero or less shows as "-
                // -".
                historyHelp.setAxunge(weightEntity.getAxunge() <= 0 ? "- -" : weightEntity.getAxunge() + "");
                if (upWeightEntity != null) {
                    float compreWeight = weightEntity.getWeight() - upWeightEntity.getWeight();
                    String compreWeightStr = mStandardUtil.getWeightExchangeValue(getActivity(), compreWeight, "", (byte) 1);
                    // Zero or positive gets "+". A negative value gets "-" only when the formatted
                    // text does not already contain one.
                    if (compreWeight >= 0) {
                        compreWeightStr = "+" + compreWeightStr;
                    } else if (!compreWeightStr.contains("-")) {
                        compreWeightStr = "-" + compreWeightStr;
                    }
                    // The signed string then passes through PoundUtil.getChangeValue before it is
                    // stored.
                    compreWeightStr = PoundUtil.getChangeValue(compreWeightStr);
                    String compreAxungeStr = "- -";
                    if (weightEntity.getAxunge() > 0 && upWeightEntity.getAxunge() > 0) {
                        float calValue = weightEntity.getAxunge() - upWeightEntity.getAxunge();
                        // Only a positive fat change gets "+", so a zero change ends up with a
                        // leading "-".
                        if (calValue > 0) {
                            compreAxungeStr = "+" + DecimalFormatUtils.getOne(calValue);
                        } else {
                            compreAxungeStr = DecimalFormatUtils.getOne(calValue);
                            if (!compreAxungeStr.contains("-")) {
                                compreAxungeStr = "-" + compreAxungeStr;
                            }
                        }
                    }
                    historyHelp.setCompareWeight(compreWeightStr);
                    historyHelp.setCompareAxunge(compreAxungeStr);
                } else {
                    // These placeholders carry a trailing space, unlike the "- -" used elsewhere.
                    historyHelp.setCompareWeight("- - ");
                    historyHelp.setCompareAxunge("- - ");
                }
                historyHelps.add(historyHelp);
            }
        }
    }

    @Override
    public void deleteWeight(final WeightEntity weightEntity) {
        // The dialog only confirms; nothing changes until its delete view is clicked.
        SimpleDialog deleteDialog = new SimpleDialog(getActivity(), R.string.reportDeleteTip, R.string.delete, R.string.cancle);
        deleteDialog.showDialog();
        deleteDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a click on the view with id exitText deletes.
                if (view.getId() == R.id.exitText) {
                    // A month emptied here keeps its map key but yields no rows, since the inner
                    // loop in iteratorMap does not run.
                    monthMap.get(weightEntity.getWeight_time().substring(0, 7)).remove(weightEntity);
                    iteratorMap();
                    DataChangeUtils.deleteWeight(getActivity(), weightEntity);
                    // Makes the next broadcast skip the reload, which would otherwise refetch what
                    // the map already reflects.
                    isRefresh = false;
                    // A message without obj makes the handler sort and refresh the rebuilt rows
                    // without merging a batch.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void hideMonth(String month) {
        // Each call toggles the month between collapsed and expanded.
        if (closeMonth.contains(month)) {
            closeMonth.remove(month);
        } else {
            closeMonth.add(month);
        }
        iteratorMap();
        handler.sendEmptyMessage(1);
    }

    @Override
    public void clickMore() {
        // Like scrolling, this starts no second load while one is running. The adapter offers no
        // tap once noMoreData is set.
        if (historyHelps.size() > 0 && !loadingMore) {
            loadingMore = true;
            executeLoadMore(historyHelps.get(historyHelps.size() - 1).getWeightTime());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later messages are dropped by the isAdded check in the handler, because the bound views
        // are now gone.
        unbinder.unbind();
        // Pairs with registerReceiver in onCreateView. Without it, the receiver would keep acting
        // on a view that has been destroyed. A reload it queued would too.
        localBroadcastManager.unregisterReceiver(updataReceiver);
        handler.removeCallbacks(reload);
    }
}
