/*
 * Drives a RecyclerView report screen. Adapter position 0 is a header showing the latest weight on
 * a rotating dial, with comparisons and shortcuts. Each later position is a metric card filled
 * from one map of the list, shifted by one. Both holder types read the adapter's shared
 * weightEntity and roleInfo, so changes made by onDelete or update() reach every holder on its
 * next bind. Card expansion lives in the adapter, not the holders: a tap records the data index
 * and toggles a flag, then a full rebind shows or hides each card's interpretation panel. Taps
 * also report the card's adapter position to the OnItemClickListener, and a deletion is reported
 * to the OnChangedListener.
 */
package com.solbevio.btcontrol.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.family.STWeightInitActivity;
import com.solbevio.btcontrol.activity.family.WeightGoalActivity;
import com.solbevio.btcontrol.activity.report.ReportActivity;
import com.solbevio.btcontrol.logic.IndicatorLoader;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.ImageUtil;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.BaseHolder;
import com.solbevio.view.CustomReportView;
import com.solbevio.view.dialog.AbnomalDataTipDialog;
import com.solbevio.view.text.CustomTextView;

import java.util.List;
import java.util.Map;

public class ReportDataAdapter extends RecyclerView.Adapter <BaseHolder>{

    private static final String TAG = "ReportDataAdapter";
    /**
     * View types: 1 for the single header row at position 0, 2 for every metric card after it.
     */
    private static final int TYPE_TOP = 1;
    private static final int TYPE_STICKER  = 2;
	private Activity mContext ;
    /**
     * One map per metric card, holding name, icon, standardName, standardImage, value, unit and
     * index_interpretation. Binding runs Integer.parseInt on icon, standardImage and
     * index_interpretation, so their toString must give integer resource ids.
     */
    private List<Map<String, Object>> dataMap ;
	private StandardUtil mStandardUtil ;
	/**
	 * Latest record shown in the header, also used to decide whether cards show at all. Null means
	 * no record, and onDelete may replace it with the copy reloaded from the database.
	 */
	private WeightEntity weightEntity ;
	private RoleInfo roleInfo ;
    private DataEngine mDataEngine ;
    /**
     * Localized weight unit label, refreshed on every header bind and wrapped in parentheses for
     * the comparison units.
     */
    private String mCurUnit ;
    private OnChangedListener mOnChangedListener ;
    /**
     * A data index, not an adapter position; -1 means nothing has been tapped yet.
     */
    private int saveOpenPosition = -1;//展开position
    /**
     * True while the card at saveOpenPosition is expanded; cleared when it is tapped again.
     */
    private boolean isOpenFalge = false;
    /**
     * Gets the adapter position of a tapped card, called after the expansion state has changed.
     */
    private  ReportDataAdapter.OnItemClickListener mItemClickListener;

    /**
     * Swaps in a new list and rebinds all rows. saveOpenPosition and isOpenFalge are kept, so the
     * card at the same data index stays open in the new list.
     */
    public void update(List <Map<String, Object>> dataMap) {
        this.dataMap = dataMap ;
        this.notifyDataSetChanged();
    }


	/**
	 * StandardUtil and DataEngine come from their getInstance methods with this activity as
	 * context. The same activity later starts screens for result.
	 */
	public ReportDataAdapter(Activity context,List <Map<String,Object>>dataMap, WeightEntity weightEntity , RoleInfo roleInfo ,  OnChangedListener onChangedListener , ReportDataAdapter.OnItemClickListener mItemClickListener ) {
		this.dataMap = dataMap ;
		this.mContext = context ;
		this.weightEntity = weightEntity ;
		this.roleInfo = roleInfo ;
		this.mStandardUtil = StandardUtil.getInstance(context);
        this.mDataEngine = DataEngine.getInstance(context);
        this.mOnChangedListener = onChangedListener ;
        this.mItemClickListener = mItemClickListener ;

	}




    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position maps to data index position - 1.
        if (position == 0) {
            //首行
            return TYPE_TOP;
        } else {
            //卡片
            return TYPE_STICKER;
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only TYPE_TOP or TYPE_STICKER, so one of these two branches runs
        // for every row.
        if (viewType == TYPE_TOP) {
            return new HomeTopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vister_top_layout, parent, false));
        } else if (viewType == TYPE_STICKER) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.report_data_fragment_list_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Cards are shifted by one for the header: adapter position 3 binds dataMap.get(2) with
        // index 2. With dataMap null, the lone card row counted by getItemCount is left unbound.
        if (holder instanceof ViewHolder) {
            if (null != dataMap) {
                holder.refreshData(dataMap.get(position - 1), position - 1);
            }
        } else if (holder instanceof HomeTopHolder) {
            ((HomeTopHolder) holder).refreshData(weightEntity, position);
        }
    }



    /**
     * Metric card made of a header strip (name, icon, status pill, value, unit), a
     * CustomReportView bar, and an interpretation panel that opens on tap.
     */
    private class ViewHolder extends BaseHolder <Map <String, Object>> {

        TextView name;
        ImageView icon ;
        CustomTextView standard;
        CustomTextView value;
        CustomTextView unit;
        LinearLayout indexBottomLl;//解读部分布局
        LinearLayout bgLayout;//每个大种类css背景
        CustomTextView indexMessageCtv;//指数解读
        CustomReportView customReportView;//进度条
        LinearLayout itemLl;//每个大种类大布局

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.nameText);
            icon = (ImageView) itemView.findViewById(R.id.iconImage);
            standard = (CustomTextView) itemView.findViewById(R.id.stateText);
            value = (CustomTextView)itemView.findViewById(R.id.valueStrText);
            unit = (CustomTextView)itemView.findViewById(R.id.unitStrText);
            // For Arabic or Hebrew layouts, value and unit are hidden when the holder is built. In
            // the with-data case, refreshData copies value's visibility to unit, so both stay
            // GONE.
            if (LanguageUIUtil.getInstance(mContext).isArOrIw()){
                value.setVisibility(View.GONE);
                unit.setVisibility(View.GONE);
            }
            indexBottomLl = (LinearLayout)itemView.findViewById(R.id.index_bottom_ll);
            bgLayout = (LinearLayout)itemView.findViewById(R.id.bgLayout);
            indexMessageCtv = (CustomTextView)itemView.findViewById(R.id.index_message_ctv);
            customReportView = (CustomReportView) itemView.findViewById(R.id.index_crv);
            itemLl = (LinearLayout)itemView.findViewById(R.id.item_ll);
            // The whole card is hidden unless there is a record with weight above zero and the
            // role nickname is not "0". This is decided once, when the holder is created, not on
            // each bind.
            if (weightEntity == null){
                itemLl.setVisibility(View.GONE);
            }else {
                if (!roleInfo.getNickname().equals("0")){
                    if (weightEntity.getWeight() > 0){
                        itemLl.setVisibility(View.VISIBLE);
                    }else {
                        itemLl.setVisibility(View.GONE);
                    }
                }else {
                    itemLl.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void refreshData(Map <String, Object> data, final int position) {
            super.refreshData(data, position);
            // When getIsSkip() is 1, only the first card keeps its header strip. Since the strip
            // carries the click listener, only that card can then be expanded.
            if (roleInfo.getIsSkip() == 1){
                if (position == 0){//代表第一个种类
                    bgLayout.setVisibility(View.VISIBLE);
                }else {
                    bgLayout.setVisibility(View.GONE);
                }
            }else {
                bgLayout.setVisibility(View.VISIBLE);
            }

            // Reads dataMap by index rather than the data argument; both are the same entry,
            // because onBindViewHolder passes dataMap.get with this same index.
            name.setText(dataMap.get(position).get("name").toString());
            icon.setImageResource(Integer.parseInt(dataMap.get(position).get("icon").toString()));
            standard.setText(dataMap.get(position).get("standardName").toString());

            // Status pill: a rounded shape filled with the colour resource stored under
            // standardImage; the large 100 corner radius rounds its ends.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(100f);
            gradientDrawable.setColor(mContext.getResources().getColor(Integer.parseInt(dataMap.get(position).get("standardImage").toString())));
            standard.setBackgroundDrawable(gradientDrawable);

            // A value equal to the localized no-data string shows in smaller type with pill, bar
            // and unit hidden. Any other value gets full size and restores them, which matters
            // because holders are recycled between cards.
            if (mContext.getString(R.string.reportNoData).equals(dataMap.get(position).get("value").toString()) ){
                value.setTextSize(32);
                standard.setVisibility(View.INVISIBLE);
                customReportView.setVisibility(View.GONE);
                unit.setVisibility(View.INVISIBLE);
            }else {
                value.setTextSize(44);
                standard.setVisibility(View.VISIBLE);
                customReportView.setVisibility(View.VISIBLE);
                unit.setVisibility(value.getVisibility());
            }

            value.setText(dataMap.get(position).get("value").toString());
            unit.setText(dataMap.get(position).get("unit").toString());
            // index_interpretation holds a string resource id, resolved here to the panel text.
            indexMessageCtv.setText(mContext.getString(Integer.parseInt(dataMap.get(position).get("index_interpretation").toString())));
            // Fills the bar for this metric, chosen by its localized name, from the shared record
            // and role.
            IndicatorLoader.setIndexView(mContext, customReportView, dataMap.get(position).get("name").toString(), weightEntity, roleInfo);

            //特殊处理部分项目显示
            if (dataMap.get(position).get("name").toString().equals(mContext.getString(R.string.reportBodyAge))||
                    dataMap.get(position).get("name").toString().equals( mContext.getString(R.string.detailThinWeight))){
                standard.setVisibility(View.INVISIBLE);
                customReportView.setVisibility(View.GONE);
            }

            // Expansion is toggled by the click (changePostion), so binding again, by a scroll or
            // update, keeps it. Example: tapping card 2 opens it; tapping it again closes it.
            // Tapping card 3 while 2 is open opens 3, and card 2 falls into the last branch and
            // closes.
            if (saveOpenPosition == position){
                LogUtil.i(TAG,"+++isOpenFalge++"+isOpenFalge);
                indexBottomLl.setVisibility(isOpenFalge ? View.VISIBLE : View.GONE);
            }else {
                LogUtil.i(TAG,"+++3+++");
                indexBottomLl.setVisibility(View.GONE);
            }

            // A new listener is set on every bind and captures this card's data index, so a
            // recycled holder reports the card it currently shows.
            bgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG,"+++position++"+position);
                    changePostion(position);
                }
            });
        }

        /**
         * saveOpenPosition != position || !isOpenFalge sets the flag true for any card other than
         * the stored one and flips it for the stored one. notifyDataSetChanged then rebinds every
         * card so each reads the new state.
         */
        private void changePostion(int position) {
            isOpenFalge = saveOpenPosition != position || !isOpenFalge;
            saveOpenPosition=position;
            notifyDataSetChanged();
            LogUtil.i(TAG,"+++count++"+(getItemCount()-1));

            // getItemCount() - 1 equals dataMap.size(), so the first branch is the last card, and
            // both branches pass the card's adapter position. With 5 cards, tapping index 4 gives
            // 5 - 4 == 1 and reports 5; tapping index 1 reports 2.
            if (mItemClickListener != null){
                if ((getItemCount()-1) - position == 1){
                    mItemClickListener.onItemClick((getItemCount()-1));
                }else {
                    mItemClickListener.onItemClick(position+1);
                }
            }
        }
    }

    /**
     * Header row: the latest weight on a dial whose pointer rotates by BMI level, the standard
     * range ends, comparison with the previous record, the thirty-day value and the goal. It also
     * holds entry points to history, goal setting and deleting the record.
     */
    public class HomeTopHolder extends BaseHolder <WeightEntity>{
        CustomTextView weightValue;
        TextView weightUnit;
        TextView mixValue;
        TextView maxValue;
        ImageView pointerIv;
        ImageView homePointerIv;
        LinearLayout zhizhenLayout;
        LinearLayout compareLl;
        CustomTextView lastValue;
        CustomTextView lastUnit;
        CustomTextView thirtyValue;
        CustomTextView thirtyUnit;
        LinearLayout targetLayout;
        CustomTextView targetValue;
        CustomTextView targetUnit;
        CustomTextView lastDate;
        LinearLayout failerLl;
        FrameLayout historyFl;
        LinearLayout historyTips;
        ImageView to_history_icon_iv;
        public HomeTopHolder(View itemView) {
            super(itemView);
            weightValue = (CustomTextView)itemView.findViewById(R.id.weightValue);
            weightUnit = (TextView)itemView.findViewById(R.id.weightUnit);
            mixValue = (TextView)itemView.findViewById(R.id.min_value);
            maxValue = (TextView)itemView.findViewById(R.id.max_value);
            pointerIv = (ImageView)itemView.findViewById(R.id.pointerImage);
            homePointerIv = (ImageView)itemView.findViewById(R.id.home_pointer_iv);
            zhizhenLayout = (LinearLayout)itemView.findViewById(R.id.zhizhenLayout);
            compareLl = (LinearLayout)itemView.findViewById(R.id.compare_ll);
            lastValue = (CustomTextView)itemView.findViewById(R.id.last_value_ctv);
            lastUnit = (CustomTextView)itemView.findViewById(R.id.last_time_ctv);
            thirtyValue = (CustomTextView)itemView.findViewById(R.id.thirty_value_ctv);
            thirtyUnit = (CustomTextView)itemView.findViewById(R.id.thirty_time_unit_ctv);
            targetLayout = (LinearLayout)itemView.findViewById(R.id.targetLayout);
            targetValue = (CustomTextView) itemView.findViewById(R.id.target_value_ctv);
            targetUnit = (CustomTextView) itemView.findViewById(R.id.target_unit_ctv);
            lastDate = (CustomTextView) itemView.findViewById(R.id.last_date_ctv);
            failerLl = (LinearLayout)itemView.findViewById(R.id.failer_ll);
            historyFl = (FrameLayout)itemView.findViewById(R.id.history_fl);
            historyTips = (LinearLayout)itemView.findViewById(R.id.history_tips);
            to_history_icon_iv = (ImageView)itemView.findViewById(R.id.to_history_icon_iv);
            // Right-to-left languages get mirrored dial, pointer and arrow bitmaps, with the
            // pointer turned 90 degrees.
            if (LanguageUIUtil.getInstance(mContext).isArOrIw()) {
                homePointerIv.setImageBitmap(ImageUtil.bitmapFlip(mContext, R.mipmap.main_biaopan_icon));
                pointerIv.setRotation(90);
                pointerIv.setImageBitmap(ImageUtil.bitmapFlip(mContext, R.mipmap.home_pointer1));
                to_history_icon_iv.setImageBitmap(ImageUtil.bitmapFlip(mContext, R.mipmap.to_history_icon));
            }

        }

        @Override
        public void refreshData(WeightEntity data, final int position) {
            super.refreshData(data, position);
            // The unit is read on every bind, so a unit change shows after the next refresh.
            mCurUnit = mContext.getString(mStandardUtil.getWeightExchangeUnit()) ;

            // Three no-data cases share one look: no record, a role whose nickname is "0", or a
            // weight of zero or less. Each hides the pointer, hides the range labels for visitors,
            // and resets the dial through refrshWeightNullView. Only this first case fills the
            // comparison fields with dashes and keeps them visible for non-visitors.
            if (weightEntity == null){
                zhizhenLayout.setVisibility(View.INVISIBLE);
                mixValue.setVisibility(mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")?View.INVISIBLE:View.VISIBLE);
                maxValue.setVisibility(mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")?View.INVISIBLE:View.VISIBLE);
                compareLl.setVisibility(mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")?View.GONE:View.VISIBLE);
                lastValue.setText("- -");
                lastUnit.setText("- -");
                thirtyValue.setText("- -");
                thirtyUnit.setText("("+mCurUnit+")");
                targetValue.setText("- -");
                targetUnit.setText("("+mCurUnit+")");
                historyFl.setVisibility(View.INVISIBLE);
                weightValue.setText(R.string.reportNoData);
                weightValue.setTextSize(46);
                refrshWeightNullView();
            }else {
                if (roleInfo.getNickname().equals("0")){
                    zhizhenLayout.setVisibility(View.INVISIBLE);
                    mixValue.setVisibility(mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")?View.INVISIBLE:View.VISIBLE);
                    maxValue.setVisibility(mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")?View.INVISIBLE:View.VISIBLE);
                    compareLl.setVisibility(View.INVISIBLE);
                    historyFl.setVisibility(View.INVISIBLE);
                    weightValue.setText(R.string.reportNoData);
                    weightValue.setTextSize(46);
                    refrshWeightNullView();
                }else {
                    if (weightEntity.getWeight() <= 0){
                        zhizhenLayout.setVisibility(View.INVISIBLE);
                        mixValue.setVisibility(mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")?View.INVISIBLE:View.VISIBLE);
                        maxValue.setVisibility(mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")?View.INVISIBLE:View.VISIBLE);
                        compareLl.setVisibility(View.INVISIBLE);
                        historyFl.setVisibility(View.INVISIBLE);
                        weightValue.setText(R.string.reportNoData);
                        weightValue.setTextSize(46);
                        refrshWeightNullView();
                    }else {
                        zhizhenLayout.setVisibility(View.VISIBLE);
                        mixValue.setVisibility(View.VISIBLE);
                        maxValue.setVisibility(View.VISIBLE);
                        compareLl.setVisibility(View.VISIBLE);
                        historyFl.setVisibility(View.VISIBLE);
                        weightValue.setTextSize(92);
                        refrshNormalWeightView();
                        // Visitor mode (getVisitor("CUR_IS_VISTOR") equal to "visitor") hides
                        // comparisons and the history link and skips the database lookup.
                        if (mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")){
                            compareLl.setVisibility(View.GONE);
                            historyTips.setVisibility(View.INVISIBLE);
                        }else {
                            compareLl.setVisibility(View.VISIBLE);
                            historyTips.setVisibility(View.VISIBLE);
                            // With no earlier record, the change is computed against 0 and dated
                            // today.
                            WeightEntity lastWeightEntity = RoleDataDBUtil.getInstance(mContext).findReciprocalSecondRoleDataByRoleId(roleInfo);
                            float lastWeight;
                            String lastWeightTime;
                            if ( lastWeightEntity == null  ){
                                lastWeight =  0;
                                lastWeightTime = TimeUtil.getCurDate();
                            }else {
                                lastWeight =  lastWeightEntity.getWeight();
                                lastWeightTime = lastWeightEntity.getWeight_time();
                            }

                            lastValue.setText(mStandardUtil.getCompare(weightEntity,lastWeight));
                            // Stored weight dates are yyyy-MM-dd. They are shown as yyyy/MM/dd for
                            // Chinese and MM/dd/yyyy otherwise.
                            lastUnit.setText("("+ TimeUtil.dateFormatChange(lastWeightTime, "yyyy-MM-dd", LanguageUIUtil.getInstance(mContext).isChinese()?"yyyy/MM/dd":"MM/dd/yyyy") +")");
                            // The flag passed to getThirtyDayBestWeight is 1 when the current
                            // weight is above the goal, and 0 when it is at or below it.
                            if (weightEntity.getWeight() - roleInfo.getWeight_goal() > 0){
                                thirtyValue.setText(mStandardUtil.getThirtyDayBestWeight(1,weightEntity,roleInfo));
                            }else {
                                thirtyValue.setText(mStandardUtil.getThirtyDayBestWeight(0,weightEntity,roleInfo));
                            }
                            thirtyUnit.setText("("+mCurUnit+")");

                            targetValue.setText(StandardUtil.getWeightExchangeValue(mContext, roleInfo.getWeight_goal(), "", (byte) 1));
                            targetUnit.setText("("+mCurUnit+")");
                            lastDate.setText( TimeUtil.formatTime(weightEntity.getWeight_time(),  LanguageUIUtil.getInstance(mContext).isChinese()?"yyyy-MM-dd HH:mm":"MM/dd/yyyy HH:mm"));
                        }

                        // An axunge of -1 shows failerLl, except when getIsOKOKV15() is 1 in
                        // visitor mode. Any other axunge hides it.
                        if (weightEntity.getAxunge() == -1){
                            if (weightEntity.getIsOKOKV15() == 1 && mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")){
                                failerLl.setVisibility(View.GONE);
                            }else {
                                failerLl.setVisibility(View.VISIBLE);
                            }
                        }else {
                            failerLl.setVisibility(View.GONE);
                        }

                        // Confirming the dialog deletes the current record through onDelete,
                        // passing this header's adapter position.
                        failerLl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AbnomalDataTipDialog abnomalDataTipDialog  = new AbnomalDataTipDialog(mContext);
                                abnomalDataTipDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onDelete(position);
                                    }
                                });
                                abnomalDataTipDialog.showDialog();
                            }
                        });

                        historyTips.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the report history screen.
                                mContext.startActivity(new Intent(mContext, ReportActivity.class));
                            }
                        });

                        targetLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A stored weight unit of 1403 opens STWeightInitActivity; any
                                // other unit opens WeightGoalActivity. Both receive the role and
                                // an UPDATE marker, and return to the host activity under request
                                // code 4.
                                int intWeightUnit = PrefsUtil.getInstance(mContext).getIntWeightUnit();
                                Intent intent ;
                                if (intWeightUnit == 1403){
                                    intent  = new Intent(mContext, STWeightInitActivity.class);
                                }else {
                                    intent = new Intent(mContext, WeightGoalActivity.class);
                                }
                                intent.putExtra("REQUST_UPDATE", "UPDATE");
                                intent.putExtra("REQUST_MSG", roleInfo);
                                mContext.startActivityForResult(intent,4);
                            }
                        });

                    }
                }

            }

        }


        /**
         * Reloads the record by role id and weight time so the stored copy is the one changed, and
         * replaces the shared weightEntity with it. If the reload finds nothing, nothing is
         * deleted or reported.
         */
        private void onDelete(int position) {

            if (weightEntity!=null) {
                weightEntity = RoleDataDBUtil.getInstance(mContext).findRoleDataByRoleIdAndTime(weightEntity.getRole_id(), weightEntity.getWeight_time());
            }
            if (weightEntity!=null) {
                // Id 0 removes the row outright. Any other id keeps the row, sets isdelete to 1
                // and saves it back.
                if (weightEntity.getId() == 0) {
                    RoleDataDBUtil.getInstance(mContext).removeRoleData(weightEntity.getRole_id(), weightEntity.getWeight_time());
                } else {
                    weightEntity.setIsdelete(1);
                    RoleDataDBUtil.getInstance(mContext).modifyRoleDataByTime(weightEntity);
                }

                // DataEngine then handles the deletion, and the listener gets a null item with the
                // header's position 0. The adapter does not rebind itself here.
                mDataEngine.parseDeleteRoleData(weightEntity);
                if (mOnChangedListener!=null){
                    mOnChangedListener.OnChanged(null,position);
                }
            }
        }

        private void refrshNormalWeightView(){
            // The displayed weight is built from the record's weight, scale weight and scale
            // property, converted to the current unit.
            weightValue.setText(StandardUtil.getWeightExchangeValue(mContext, weightEntity.getWeight(), weightEntity.getScaleweight(), weightEntity.getScaleproperty()));
            weightUnit.setText(mContext.getString( mStandardUtil.getWeightExchangeUnit() ));
            // Entries 1 and 2 of the range label the dial ends, and the whole array feeds calAnim.
            // Height here comes from getCalHeight for this role and record, while the no-data view
            // uses the role height directly.
            float[] weightStandard = mStandardUtil.getWeightStandardRange1(StandardUtil.getCalHeight(roleInfo,weightEntity));
            for (int i = 0; i < weightStandard.length ; i++) {
                LogUtil.i(TAG,"+weightStandard++"+weightStandard[i]);
            }
            mixValue.setText(StandardUtil.getWeightExchangeValue(mContext,weightStandard[1],"", (byte) 2));
            maxValue.setText(StandardUtil.getWeightExchangeValue(mContext,weightStandard[2],"", (byte) 2));
            calAnim(weightStandard);

        }

        /**
         * Each BMI level covers 90 degrees of the dial, starting at -45: angle = index * 90 +
         * (weight - lower) / (upper - lower) * 90 - 45, clamped to -45..315. Example: index 1,
         * bounds 50 and 70, weight 60 gives 90 + 45 - 45 = 90. Right-to-left dials use the negated
         * angle, clamped to -315..45, and start at 45.
         */
        private void calAnim(float[] weightStandard) {
            float jiaodu = 0;
            float oldjiaodu = 0;
            // getBmiLevel is treated as 1-based. The index picks the pointer image and two bounds,
            // so weightStandard needs at least index + 2 entries.
            int position = StandardUtil.getBmiLevel(weightEntity)-1;
            LogUtil.i(TAG,"+calAnim++"+position);
            if (LanguageUIUtil.getInstance(mContext).isArOrIw()) {
                pointerIv.setImageBitmap(ImageUtil.bitmapFlip(mContext,getPointerRes(position)));
            } else {
                pointerIv.setImageResource(getPointerRes(position));
            }
            float mix = weightStandard[position];
            float max = weightStandard[position + 1];
            LogUtil.i(TAG,"+minValue++"+mix);
            LogUtil.i(TAG,"+maxValue++"+max);
            if (LanguageUIUtil.getInstance(mContext).isArOrIw()) {
                jiaodu = -(position * 90 + ((weightEntity.getWeight() - mix) / (max - mix) * 90) - 45);
                if (jiaodu < -315) jiaodu = -315;
                if (jiaodu > 45) jiaodu = 45;
                oldjiaodu = 45;
            } else {
                jiaodu = (position * 90 + ((weightEntity.getWeight() - mix) / (max - mix) * 90) - 45);
                if (jiaodu < -45) jiaodu = -45;
                if (jiaodu > 315) jiaodu = 315;
                oldjiaodu = -45;
            }
            // Rotates the pointer layout over one second. It starts from a fixed angle rather than
            // the current one, so every bind replays the full sweep.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(zhizhenLayout, "rotation", oldjiaodu, jiaodu);
            objectAnimator.setDuration(1000);
            objectAnimator.start();
        }

        private void refrshWeightNullView() {
            // With no weight, the range labels still show, using the role's stored height. The
            // dial returns to 0 degrees with the first pointer image.
            float[] weightStandard = mStandardUtil.getWeightStandardRange1(roleInfo.getHeight());
            mixValue.setText(StandardUtil.getWeightExchangeValue(mContext, weightStandard[1],"", (byte) 2));
            maxValue.setText(StandardUtil.getWeightExchangeValue(mContext,weightStandard[2],"", (byte) 2));
            pointerIv.setImageResource(getPointerRes(0));
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(zhizhenLayout, "rotation", 0f, 0f);
            objectAnimator.setDuration(1000);
            objectAnimator.start();
        }

        /**
         * Levels 0, 1 and 2 each get their own pointer; 3 and any other value, negatives included,
         * get the fourth.
         */
        public int getPointerRes(int level){
            return level == 0?R.mipmap.home_pointer1:(level == 1?R.mipmap.home_pointer2:(level == 2?R.mipmap.home_pointer3:R.mipmap.home_pointer4));
        }
    }

    @Override
    public int getItemCount() {
	    // One row for the header plus one per map. With no list the count is 2: a header and one
	    // card that onBindViewHolder leaves unbound.
	    return dataMap == null?2:(dataMap.size() + 1);
    }
    /**
     * Receives the adapter position of a tapped card, with the header counted as position 0.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
