/*
 * Feeds a RecyclerView with one header row followed by one row per map in dataMap. The header
 * shows the current weight, its level gauge, a comparison with an earlier record and the goal, and
 * an error panel. Each other row shows one indicator's name, badge, value and explanation.
 * refrshData replaces all shared state and collapses every row, and refrshIndex expands one row.
 * Row taps and delete confirmations go out through WeightCallBack, and the caller is expected to
 * answer a row tap by calling refrshIndex.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.logic.IndicatorLoader;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.CustomReportView;
import com.solbevio.view.HomeWeightView;
import com.solbevio.view.dialog.AbnomalDataTipDialog;
import com.solbevio.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TOP = 1;   //表头
    public static final int TYPE_ITEM = 2;  //表头以下的item

    private Context context;
    /**
     * Read by TopHolder at bind time: visitors get no compare block, and the error panel rule
     * depends on it.
     */
    private boolean isVisitor;
    /**
     * The measurement shown in the header; null puts the header into its no-data state.
     */
    private WeightEntity weightEntity;
    private WeightCallBack callBack;
    private RoleInfo roleInfo;
    /**
     * The adapter's own list, refilled in place by refrshData. Each map needs the keys name, icon,
     * standardName, standardImage, value, unit and index_interpretation. icon, standardImage and
     * index_interpretation hold resource ids as strings.
     */
    private List<Map<String, Object>> dataMap;
    /**
     * Data index (adapter position minus one) of the row whose explanation is shown; -1 means no
     * row is expanded.
     */
    private int checkIndex;
    private StandardUtil mStandardUtil;


    public DynamicRecyclerAdapter(Context context, WeightCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        dataMap = new ArrayList<>();
        mStandardUtil = StandardUtil.getInstance(context);

    }

    /**
     * The caller's list is copied into the existing list, so later changes to the caller's list do
     * not reach the adapter. A null list throws at addAll. Resetting checkIndex collapses any
     * expanded row from the previous data set.
     */
    public void refrshData(RoleInfo roleInfo, WeightEntity weightEntity, boolean isVisitor, List<Map<String, Object>> dataMap) {
        this.roleInfo = roleInfo;
        this.weightEntity = weightEntity;
        this.isVisitor = isVisitor;
        this.dataMap.clear();
        this.dataMap.addAll(dataMap);
        this.checkIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Takes a data index, the same number onItemClick reports. For example, tapping adapter
     * position 3 reports 2, and passing 2 back expands that row. The full rebind also collapses
     * the row expanded before.
     */
    public void refrshIndex(int index) {
        this.checkIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The viewType comes from getItemViewType, so only position 0 gets the header layout.
        if (TYPE_TOP == viewType) {
            View layoutView = LayoutInflater.from(context).inflate(R.layout.dynamic_top_layout, parent, false);
            holder = new TopHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(context).inflate(R.layout.report_data_fragment_list_item, parent, false);
            // The holder starts with the current role and entity; each bind hands on the newest.
            holder = new ItemHolder(layoutView, roleInfo, weightEntity, callBack);

        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder tempHolder, final int position) {
        if (tempHolder instanceof TopHolder) {
            TopHolder holder = (TopHolder) tempHolder;
            holder.refreshData();
        } else if (tempHolder instanceof ItemHolder) {
            ItemHolder holder = (ItemHolder) tempHolder;
            holder.weightEntity = weightEntity;
            holder.roleInfo = roleInfo;
            // Holders are recycled and were built with the role and entity current at creation, so
            // both are overwritten before binding. Subtracting one skips the header: position 1
            // binds dataMap index 0.
            holder.refreshData(dataMap.get(position - 1), position - 1, checkIndex);
        }
    }


    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty list still shows one row.
        return dataMap.size() + 1;
    }

    /**
     * Static, so it cannot see adapter fields; it takes its context from itemView and receives
     * role, entity and callback explicitly.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        LinearLayout commonLayout;
        TextView name;
        TextView standard;
        LinearLayout dataLayout;
        CustomTextView value;
        TextView unit;
        LinearLayout noDataLayout;
        LinearLayout indexBottomLl;
        TextView indexMessageCtv;
        CustomReportView customReportView;
        private WeightEntity weightEntity;
        private RoleInfo roleInfo;
        private Context context;
        private WeightCallBack callBack;

        public ItemHolder(View view, RoleInfo mRoleInfo, WeightEntity weightEntity, WeightCallBack callBack) {
            super(view);
            context = itemView.getContext();
            this.weightEntity = weightEntity;
            this.roleInfo = mRoleInfo;
            this.callBack = callBack;
            commonLayout = (LinearLayout) view.findViewById(R.id.commonLayout);
            name = (TextView) view.findViewById(R.id.nameText);
            standard = (TextView) view.findViewById(R.id.stateText);
            dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
            value = (CustomTextView) view.findViewById(R.id.valueStrText);
            unit = (TextView) view.findViewById(R.id.unitStrText);
            noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
            indexBottomLl = (LinearLayout) view.findViewById(R.id.index_bottom_ll);
            indexMessageCtv = (TextView) view.findViewById(R.id.index_message_ctv);
            customReportView = (CustomReportView) view.findViewById(R.id.index_crv);
        }


        /**
         * Every key must be present, because toString on a missing value throws, and the id
         * entries must parse as integers. The position argument is already a data index.
         */
        public void refreshData(Map<String, Object> data, final int position, int checkIndex) {
            name.setText(data.get("name").toString());
            // The icon id is drawn to the left of the name text.
            name.setCompoundDrawablesWithIntrinsicBounds(Integer.parseInt(data.get("icon").toString()), 0, 0, 0);
            standard.setText(data.get("standardName").toString());
            // A fresh drawable per bind, so recycled rows do not share one background. The large
            // radius turns the badge into a pill tinted with the standardImage colour resource.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(100f);
            drawable.setColor(context.getResources().getColor(Integer.parseInt(data.get("standardImage").toString())));
            standard.setBackgroundDrawable(drawable);
            // A row counts as empty when its value equals the localized no-data string. The value
            // and unit texts are still set below in either case.
            if (context.getString(R.string.reportNoData).equals(data.get("value").toString())) {
                dataLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                customReportView.setVisibility(View.GONE);
            } else {
                dataLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                customReportView.setVisibility(View.VISIBLE);
            }
            value.setText(data.get("value").toString());
            unit.setText(data.get("unit").toString());
            indexMessageCtv.setText(context.getString(Integer.parseInt(data.get("index_interpretation").toString())));

            // This runs before the visibility rules below, so the range view is filled even for
            // rows that then hide it.
            IndicatorLoader.setIndexView(context, customReportView, data.get("name").toString(), weightEntity, roleInfo);


            // Body age and thin weight show no standard badge and no range view; other rows keep
            // the range view only when they have data, as the no-data check above decided.
            if (data.get("name").toString().equals(context.getString(R.string.reportBodyAge)) || data.get("name").toString().equals(context.getString(R.string.detailThinWeight))) {
                standard.setVisibility(View.INVISIBLE);
                customReportView.setVisibility(View.GONE);
            } else {
                standard.setVisibility(View.VISIBLE);
                customReportView.setVisibility(dataLayout.getVisibility());
            }
            // Only the row matching checkIndex shows its explanation; -1 matches none.
            indexBottomLl.setVisibility(position == checkIndex ? View.VISIBLE : View.GONE);

            // The listener is reattached on every bind so the captured position always belongs to
            // the current data.
            commonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) callBack.onItemClick(position);
                }
            });
        }
    }

    /**
     * An inner class, so it reads the adapter's weightEntity, isVisitor, roleInfo, callBack and
     * mStandardUtil directly and always shows the values from the latest refrshData.
     */
    class TopHolder extends RecyclerView.ViewHolder {
        HomeWeightView weightView;
        LinearLayout valueLayout;
        CustomTextView valueText;
        TextView weightUnitText;
        TextView weightLevelText;
        TextView timeText;
        TextView noDataText;
        LinearLayout zhizhenLayout;

        LinearLayout compareLayout;

        TextView lastWeightValue;
        TextView lastWeightTime;
        TextView bestWeightValue;
        TextView bestWeightTip;
        TextView targetWeightValue;
        TextView targetWeightTip;

        LinearLayout axungeErrorLayout;

        public TopHolder(View itemView) {
            super(itemView);

            weightView = (HomeWeightView) itemView.findViewById(R.id.weightView);
            valueLayout = (LinearLayout) itemView.findViewById(R.id.valueLayout);
            valueText = (CustomTextView) itemView.findViewById(R.id.valueText);
            weightUnitText = (TextView) itemView.findViewById(R.id.weightUnitText);
            weightLevelText = (TextView) itemView.findViewById(R.id.weightLevelText);
            timeText = (TextView) itemView.findViewById(R.id.timeText);
            noDataText = (TextView) itemView.findViewById(R.id.noDataText);
            zhizhenLayout = (LinearLayout) itemView.findViewById(R.id.zhizhenLayout);


            compareLayout = (LinearLayout) itemView.findViewById(R.id.compareLayout);

            lastWeightValue = (TextView) itemView.findViewById(R.id.lastWeightValue);
            lastWeightTime = (TextView) itemView.findViewById(R.id.lastWeightTime);
            bestWeightValue = (TextView) itemView.findViewById(R.id.bestWeightValue);
            bestWeightTip = (TextView) itemView.findViewById(R.id.bestWeightTip);
            targetWeightValue = (TextView) itemView.findViewById(R.id.targetWeightValue);
            targetWeightTip = (TextView) itemView.findViewById(R.id.targetWeightTip);

            axungeErrorLayout = (LinearLayout) itemView.findViewById(R.id.axungeErrorLayout);

        }

        /**
         * There are three states: no entity, visitor without comparison, and regular with
         * comparison. The helper methods assume weightEntity is non-null, so they are only reached
         * in the else branch.
         */
        public void refreshData() {

            if (weightEntity == null) {
                zhizhenLayout.setVisibility(View.GONE);
                valueLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);

                compareLayout.setVisibility(View.GONE);
                // Resets the gauge pointer to angle 0 so a recycled header does not keep an old
                // reading.
                weightView.setLevelIndex(zhizhenLayout, 0);
                axungeErrorLayout.setVisibility(View.GONE);
            } else {
                if (isVisitor) {
                    zhizhenLayout.setVisibility(View.VISIBLE);
                    valueLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    compareLayout.setVisibility(View.GONE);
                    refrshWeightLayout();
                    refrshAxungeErrorLayout();
                }else {
                    zhizhenLayout.setVisibility(View.VISIBLE);
                    valueLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    compareLayout.setVisibility(View.VISIBLE);
                    refrshWeightLayout();
                    refrshCompareLayout();
                    refrshAxungeErrorLayout();
                }
            }
        }

        public void refrshAxungeErrorLayout() {
            // The panel shows when getAxunge returns -1, unless the record has getIsOKOKV15 equal
            // to 1 and belongs to a visitor.
            if (weightEntity.getAxunge() == -1) {
                if (weightEntity.getIsOKOKV15() == 1 && isVisitor) {
                    axungeErrorLayout.setVisibility(View.GONE);
                } else {
                    axungeErrorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                axungeErrorLayout.setVisibility(View.GONE);
            }

            // The listener is set whatever the visibility. The entity passed to onDelete is read
            // from the adapter field when the dialog button is pressed, not when the header was
            // bound.
            axungeErrorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbnomalDataTipDialog abnomalDataTipDialog = new AbnomalDataTipDialog(context);
                    abnomalDataTipDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callBack != null) callBack.onDelete(weightEntity);
                        }
                    });
                    abnomalDataTipDialog.showDialog();
                }
            });
        }

        public void refrshCompareLayout() {
            String mCurUnit = context.getString(mStandardUtil.getWeightExchangeUnit());
            /*上周数据*/
            WeightEntity lastWeightEntity = RoleDataDBUtil.getInstance(context).findReciprocalSecondRoleDataByRoleId(roleInfo);
            String lastWeekCompareValue;
            float lastWeightValu;
            String lastTime;
            if (lastWeightEntity == null) {
                lastWeightValu = 0.0f;
                lastTime = TimeUtil.getCurDate();
            } else {
                lastWeightValu = lastWeightEntity.getWeight();
                lastTime = lastWeightEntity.getWeight_time();
            }
            lastWeekCompareValue = mStandardUtil.getCompare(weightEntity, lastWeightValu);
            lastWeightValue.setText(lastWeekCompareValue);
            // Turns the yyyy-MM-dd date into the yyyy.MM.dd form for display.
            lastTime = TimeUtil.dateFormatChange(lastTime, "yyyy-MM-dd", "yyyy.MM.dd");

            lastWeightTime.setText(context.getString(R.string.dynamicCompareLastWeek) + "(" + lastTime + ")");

            // Mode 1 is used when the current weight is above the goal. A weight equal to or below
            // the goal uses mode 0.
            if (weightEntity.getWeight() - roleInfo.getWeight_goal() > 0) {
                bestWeightValue.setText(mStandardUtil.getThirtyDayBestWeight(1, weightEntity, roleInfo));
            } else {
                bestWeightValue.setText(mStandardUtil.getThirtyDayBestWeight(0, weightEntity, roleInfo));
            }
            bestWeightTip.setText(context.getString(R.string.Best_in) + "(" + mCurUnit + ")");
            targetWeightTip.setText(context.getString(R.string.reportGoalWeight) + "(" + mCurUnit + ")");
            // The goal is converted to the current unit with an empty scale string and property 1,
            // unlike the header value, which uses the entity's own scale fields.
            targetWeightValue.setText(StandardUtil.getWeightExchangeValue(context, roleInfo.getWeight_goal(), "", (byte) 1));
        }

        public void refrshWeightLayout() {
            String mCurUnit = context.getString(mStandardUtil.getWeightExchangeUnit());
            weightUnitText.setText(context.getString(R.string.weight) + "(" + mCurUnit + ")");

            timeText.setText(weightEntity.getWeight_time());
            valueText.setText(StandardUtil.getWeightExchangeValue(context, weightEntity.getWeight(), weightEntity.getScaleweight(), weightEntity.getScaleproperty()));
            // The range array holds the level boundaries for the computed height, with one more
            // entry than there are levels.
            float[] standerArray = mStandardUtil.getWeightStandardRange1(StandardUtil.getCalHeight(roleInfo, weightEntity));
            // getBmiLevel is treated as 1-based, so subtracting one gives a 0-based index into
            // both the standards names and the boundary array.
            int standardIndex = StandardUtil.getBmiLevel(weightEntity) - 1;
            String level = context.getString(StandardUtil.StandardSet.WEIGHT.getStandards()[standardIndex]);
            weightLevelText.setText(level);

            calAnim(standerArray, standardIndex);

        }


        public void calAnim(float[] standerArray, int standardIndex) {
            float minValue = standerArray[standardIndex];                    //根据标准查找到所在区间最小值
            float maxValue = standerArray[standardIndex + 1];               //最大值

            // Each level spans 60 degrees of the gauge, with the position inside the level scaled
            // linearly. For example, with standardIndex 1, boundaries 18.5 and 24, and a weight of
            // 21.25, the angle is 60 + (2.75 / 5.5) * 60 = 90.
            float jiaodu = standardIndex * 60 + ((weightEntity.getWeight() - minValue) / (maxValue - minValue)) * 60;        //每个区间角度都是60，
            if (jiaodu < 0) {
                jiaodu = 0;
            }
            // The clamp to 0–240 keeps the pointer within four 60-degree segments when the weight
            // lies outside the level's boundaries.
            if (jiaodu > 240) {
                jiaodu = 240;
            }

            weightView.setLevelIndex(zhizhenLayout, (int) jiaodu);
        }
    }

    /**
     * onDelete is called from the abnormal-data dialog with the header entity. onItemClick
     * receives the data index of a tapped row.
     */
    public interface WeightCallBack {
        void onDelete(WeightEntity entity);

        void onItemClick(int index);

    }
}
