/*
 * Shows a horizontal strip of eight body-measure tabs above a SuitLines line chart of the selected
 * measure's history. Selecting a tab stores its index in mCurPosition, rebinds the old and new
 * rows and calls clickChange. clickChange runs the load path: loadWeightData reloads every trend
 * record from DataLogic, notifyTrendView filters them by a type string into chart Units and a goal
 * Unit, and initTypeView feeds them to the chart. A local broadcast receiver, registered in
 * onCreateView and unregistered in onDestroyView, reloads on role, unit, add and delete actions.
 * Chart taps open a details dialog, and the calendar icon opens TrendCalendarActivity, whose
 * result narrows the chart to a date range.
 */
package com.solbevio.btcontrol.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.activity.report.TrendCalendarActivity;
import com.solbevio.code.util.DataLogic;
import com.solbevio.btcontrol.widget.TrendDetalisDialog;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.ViewUtil;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.chartview.SuitLines;
import com.solbevio.view.text.CustomTextView;
import com.solbevio.view.utils.Unit;
import com.solbevio.view.utils.WeightTrendTypeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 趋势图界面fragment
 */

public class TrendFragment extends LazyFragment implements SuitLines.GetEdgeImp, View.OnClickListener, SuitLines.CheckPointImp, SuitLines.YScrollLenster {
    /**
     * Tag for every LogUtil call in this class, including the inner classes.
     */
    private static final String TAG = TrendFragment.class.getSimpleName();
    /**
     * Two entries of the same color, passed as the chart's default line color on each refresh.
     */
    private int[] weightLineColor;
    /**
     * All trend records from the last load; loadWeightData clears and refills it, and
     * notifyTrendView filters it per type.
     */
    private List<WeightEntity> entities;
    //ROLE_CHANGE 角色改变广播的name
    public static final String ROLE_CHANGE = "ROLE_CHANGE";
    //UNIT_CHANGE 设置单位广播的name
    public static final String UNIT_CHANGE = "UNIT_CHANGE";
    /**
     * Actions for added and deleted records; the receiver handles both by reloading the current
     * type.
     */
    public static final String ADD_DATA = "ADD_DATA";
    public static final String DELETE_DATA = "DELETE_DATA";
    private FrameLayout titleLl;
    private CustomTextView indexName;
    private ImageView canlderIv;
    private RoleChangeReceiver mRoleChangeReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Dates that have data for the shown type, rebuilt on each refresh; sent to the calendar, and
     * used in onActivityResult to turn chosen dates into chart indices.
     */
    private ArrayList<Date> weightHaveDates;
    private StandardUtil standardUtil;
    private DataEngine dataEngine;
    private TrendDetalisDialog detalisDialog;
    private DataLogic dataLogic;

    /**
     * Label ids in tab order; the adapter reads labels from nameIdList by position, and that order
     * must match the index-to-type mapping in clickChange, checkChange and onClick.
     */
    private List<Integer> nameIdList;
    private List<Integer> iconIdList;

    private RecyclerView mRecyclerView;
    /**
     * Index of the selected tab, 0 to 7, starting at 0; it picks the title, the type string, the
     * dialog type and the calendar label.
     */
    private int mCurPosition;
    private MyRecyclerViewAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Kept as a field so scrollRecyclerViewToProperPosition can read the first visible position it
     * tracks.
     */
    private MyOnScrollListener mOnScrollListener = new MyOnScrollListener();
    private List<Unit> weightUnit;
    /**
     * Type string of the shown tab, reused by broadcast reloads so they keep the current tab;
     * "weight" matches tab 0.
     */
    private String type = "weight";


    /**
     * initView must run before initValue, because initAdapter uses the RecyclerView, lists and
     * engines that initView sets up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = (MainActivity) getActivity();
        mParentView = inflater.inflate(R.layout.fragment_trend, container, false);
        initView();
        initValue();
        return mParentView;
    }

    /**
     * Builds the tab strip first, then registers one receiver for all four actions; onDestroyView
     * removes it.
     */
    private void initValue() {
        initAdapter();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ROLE_CHANGE);
        intentFilter.addAction(UNIT_CHANGE);
        intentFilter.addAction(ADD_DATA);
        intentFilter.addAction(DELETE_DATA);
        mRoleChangeReceiver = new RoleChangeReceiver();
        localBroadcastManager.registerReceiver(mRoleChangeReceiver, intentFilter);
    }

    /**
     * Fills the label and icon lists, wires the horizontal strip, and schedules positioning and
     * the first chart load.
     */
    private void initAdapter() {
        nameIdList = new ArrayList<>();
        iconIdList = new ArrayList<>();
        nameIdList.add(R.string.detailWeight);
        nameIdList.add(R.string.detailBmi);
        nameIdList.add(R.string.trendFatRateRecord);
        nameIdList.add(R.string.detailMuscle);
        nameIdList.add(R.string.detailWater);
        nameIdList.add(R.string.detailViscera);
        nameIdList.add(R.string.detailBone);
        nameIdList.add(R.string.detailMetabolism);
        iconIdList.add(R.drawable.report_corpulent_icon);
        iconIdList.add(R.drawable.report_bmi);
        iconIdList.add(R.drawable.report_axunge_icon);
        iconIdList.add(R.drawable.report_gu_muscle_icon);
        iconIdList.add(R.drawable.report_water_icon);
        iconIdList.add(R.drawable.visceral_fat);
        iconIdList.add(R.drawable.report_bone_icon);
        iconIdList.add(R.drawable.report_metabolism_icon);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new ItemDivider());
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        mAdapter = new MyRecyclerViewAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // With mCurPosition 0 this jumps so tab 1 is at the start, then smooth-scrolls back to tab
        // 0; centering is posted so it runs after layout, when child views exist.
        linearLayoutManager.scrollToPositionWithOffset(mCurPosition + 1, 0);
        mRecyclerView.smoothScrollToPosition(mCurPosition);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollRecyclerViewToProperPosition();
            }
        });
        // The chart is filled 100 ms later on the main thread, not during onCreateView, unless the
        // page has gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) loadWeightData("weight");
            }
        }, 100L);
    }

    /**
     * Binds the views and creates the lists and singletons that every later load reads.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) mParentView.findViewById(R.id.nameRecyclerView);
        titleLl = (FrameLayout) mParentView.findViewById(R.id.top_ll);
        indexName = (CustomTextView) mParentView.findViewById(R.id.ctv_name_index);
        canlderIv = (ImageView) mParentView.findViewById(R.id.canlder_iv);
        canlderIv.setOnClickListener(this);
        indexName.setText(getString(R.string.detailWeight));
        // Top padding is the status bar height plus 10 px, which keeps the title below the status
        // bar; bottom padding is 6 px.
        titleLl.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()) + 10, 0, 6);
        entities = new ArrayList<>();
        weightUnit = new ArrayList<Unit>();
        weightHaveDates = new ArrayList<Date>();
        dataEngine = DataEngine.getInstance(getActivity());
        standardUtil = StandardUtil.getInstance(getActivity());
        dataLogic = DataLogic.init(getActivity());
        weightLineColor = new int[]{getActivity().getResources().getColor(R.color.trend_color_bg), getActivity().getResources().getColor(R.color.trend_color_bg)};

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads the full record list from DataLogic on every call; the type only selects which
     * measure notifyTrendView extracts.
     */
    private void loadWeightData(String type) {
        entities.clear();
        entities.addAll(dataLogic.getTrendWeightData());
        if (entities != null) {
            notifyTrendView(type);
        }
    }

    /**
     * 界面适配并刷新view
     */
    public void notifyTrendView(String type) {
        List<WeightEntity> tempWeightEntities;
        weightUnit.clear();
        weightHaveDates.clear();
        tempWeightEntities = WeightTrendTypeUtils.getWeightFormType(type, entities);
        weightUnit.addAll(WeightTrendTypeUtils.getTrendEnityByWeightEntity(getActivity(), type, tempWeightEntities));
        // Dates are derived from the same Units the chart gets, so an index into weightHaveDates
        // matches a chart point index.
        weightHaveDates.addAll(WeightTrendTypeUtils.getHaveDates(weightUnit));
        float goal = dataEngine.getCurRole().getWeight_goal();
        String weightExchangeValue = StandardUtil.getWeightExchangeValue(getActivity(), goal, "", (byte) 1);
        Unit goalUnit = new Unit(goal, "", weightExchangeValue);
        initTypeView(weightLineColor, goalUnit, weightUnit, type);
    }


    /**
     * 适配
     */
    public void initTypeView(int[] typeColor, Unit unit, List<Unit> typeUnit, String currType) {
        SuitLines trendView = (SuitLines) mParentView.findViewById(R.id.trendView);
        TextView notData = (TextView) mParentView.findViewById(R.id.notData);
        trendView.setDefaultOneLineColor(typeColor);/**默认线的颜色*/
        trendView.setEdgeImp(this);/**左右临界点变化*/
        trendView.setPointImp(this);/**单点改变监听*/
        trendView.setGoalUnit(unit);
        trendView.feedWithAnim(typeUnit, currType);
        trendView.setyScrollLenster(this);
        setNotDataView(typeUnit.size() == 0, trendView, notData);
    }

    /**
     * Swaps the two views by alpha only, so both keep their layout space; for an empty list the
     * chart gets alpha 0 and the text alpha 1.
     */
    public void setNotDataView(boolean noData, SuitLines trendView, TextView notDataText) {
        if (noData) {
            trendView.setAlpha(0f);
            notDataText.setAlpha(1f);
        } else {
            trendView.setAlpha(1f);
            notDataText.setAlpha(0f);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the calendar only when the shown type has at least one date and
        // ViewUtil.isFastClick() returns true.
        if (weightHaveDates != null && weightHaveDates.size() > 0 && ViewUtil.isFastClick()) {
            Intent i = new Intent(getActivity(), TrendCalendarActivity.class);
            Bundle bundle = new Bundle();
            // Dates go under "haveDatas" and the current tab's label under "typeName"; request
            // code 100 is checked again in onActivityResult.
            bundle.putSerializable("haveDatas", weightHaveDates);
            i.putExtras(bundle);
            if (mCurPosition == 0) {
                i.putExtra("typeName", getString(R.string.detailWeight));
            } else if (mCurPosition == 1) {
                i.putExtra("typeName", getString(R.string.detailBmi));
            } else if (mCurPosition == 2) {
                i.putExtra("typeName", getString(R.string.trendFatRateRecord));
            } else if (mCurPosition == 3) {
                i.putExtra("typeName", getString(R.string.detailMuscle));
            } else if (mCurPosition == 4) {
                i.putExtra("typeName", getString(R.string.detailWater));
            } else if (mCurPosition == 5) {
                i.putExtra("typeName", getString(R.string.detailViscera));
            } else if (mCurPosition == 6) {
                i.putExtra("typeName", getString(R.string.detailBone));
            } else if (mCurPosition == 7) {
                i.putExtra("typeName", getString(R.string.detailMetabolism));
            }
            startActivityForResult(i, 100);
        }
    }

    @Override
    public void scrrolYOffset(float deltaY) {

    }

    @Override
    public void requestLeftEdge(SuitLines suitLines, int[] suitEdge) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used in onClick.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            ArrayList<Date> selectDates = (ArrayList<Date>) data.getSerializableExtra("selectDate");
            for (int i = 0; i < selectDates.size(); i++) {
                LogUtil.i(TAG, "+selectDates+" + selectDates.get(i).toString());
            }
            getTypeTrendView(mParentView).setDateSection(weightHaveDates.indexOf(selectDates.get(0)), weightHaveDates.indexOf(selectDates.get(selectDates.size() - 1)));
        }
    }

    /**
     * 选点
     *
     * @param index     选中点的index
     */
    @Override
    public void checkIndex(SuitLines suitLines, int index) {
        LogUtil.i(TAG, "+++mCurPosition+++" + mCurPosition + "++++index++" + index);
        if (index < 0)
            return;
        checkChange(index);
    }

    /**
     * The index points into weightUnit, the list last fed to the chart, and the current tab
     * decides the type string passed to the dialog.
     */
    private void checkChange(int index) {
        if (mCurPosition == 0) {
            showDeatlisDialog(weightUnit.get(index), "weight");
        } else if (mCurPosition == 1) {
            showDeatlisDialog(weightUnit.get(index), "bmi");
        } else if (mCurPosition == 2) {
            showDeatlisDialog(weightUnit.get(index), "fat");
        } else if (mCurPosition == 3) {
            showDeatlisDialog(weightUnit.get(index), "muscle");
        } else if (mCurPosition == 4) {
            showDeatlisDialog(weightUnit.get(index), "water");
        } else if (mCurPosition == 5) {
            showDeatlisDialog(weightUnit.get(index), "viscera");
        } else if (mCurPosition == 6) {
            showDeatlisDialog(weightUnit.get(index), "bone");
        } else if (mCurPosition == 7) {
            showDeatlisDialog(weightUnit.get(index), "metabolism");
        }
    }

    /**
     * 显示弹框
     */
    public void showDeatlisDialog(Unit point, String currWeightType) {
        if (detalisDialog != null && detalisDialog.isShowing()) {
            detalisDialog.dismiss();
        }
        detalisDialog = new TrendDetalisDialog(getActivity(), point, currWeightType);
        detalisDialog.show();
    }


    /**
     * Finds the chart inside the given view; onActivityResult passes the fragment's root view.
     */
    public SuitLines getTypeTrendView(View view) {
        return (SuitLines) view.findViewById(R.id.trendView);
    }

    /**
     * Maps the tab index to title, data type and stored type: 0 weight, 1 bmi, 2 fat, 3 muscle, 4
     * water, 5 viscera, 6 bone, 7 metabolism. Any other index changes nothing.
     */
    private void clickChange() {
        if (mCurPosition == 0) {
            indexName.setText(getString(R.string.detailWeight));
            loadWeightData("weight");
            type = "weight";
        } else if (mCurPosition == 1) {
            indexName.setText(getString(R.string.detailBmi));
            loadWeightData("bmi");
            type = "bmi";
        } else if (mCurPosition == 2) {
            indexName.setText(getString(R.string.trendFatRateRecord));
            loadWeightData("fat");
            type = "fat";
        } else if (mCurPosition == 3) {
            indexName.setText(getString(R.string.detailMuscle));
            loadWeightData("muscle");
            type = "muscle";
        } else if (mCurPosition == 4) {
            indexName.setText(getString(R.string.detailWater));
            loadWeightData("water");
            type = "water";
        } else if (mCurPosition == 5) {
            indexName.setText(getString(R.string.detailViscera));
            loadWeightData("viscera");
            type = "viscera";
        } else if (mCurPosition == 6) {
            indexName.setText(getString(R.string.detailBone));
            loadWeightData("bone");
            type = "bone";
        } else if (mCurPosition == 7) {
            indexName.setText(getString(R.string.detailMetabolism));
            loadWeightData("metabolism");
            type = "metabolism";
        }

    }


    /**
     * One radio-button row per label; the checked state comes from mCurPosition, not the button,
     * so recycled rows show the correct tab.
     */
    private class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NameViewHolder(LayoutInflater.from(
                    getActivity()).inflate(R.layout.radiobutton_unit, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NameViewHolder viewHolder = (NameViewHolder) holder;
            viewHolder.radioButton.setText(getActivity().getString(nameIdList.get(position)));
            // The selected row is checked, shows its indicator and uses the main color; all other
            // rows are unchecked, hide the indicator and use black text.
            if (mCurPosition == position) {
                viewHolder.radioButton.setChecked(true);
                viewHolder.trendIndexIv.setVisibility(View.VISIBLE);
                viewHolder.radioButton.setTextColor(getActivity().getResources().getColor(R.color.mainColor));
            } else {
                viewHolder.radioButton.setChecked(false);
                viewHolder.trendIndexIv.setVisibility(View.INVISIBLE);
                viewHolder.radioButton.setTextColor(getActivity().getResources().getColor(R.color.text_color_black2));
            }
        }

        @Override
        public int getItemCount() {
            return nameIdList == null ? 0 : nameIdList.size();
        }
    }

    /**
     * Each new holder loads the typeface from assets, and a click anywhere on the row counts as a
     * tab choice.
     */
    private class NameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RadioButton radioButton;
        View trendIndexIv;

        NameViewHolder(View rootView) {
            super(rootView);
            radioButton = (RadioButton) rootView.findViewById(R.id.rb);
            trendIndexIv = rootView.findViewById(R.id.trend_index_iv);
            radioButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/sanfranciscotext-medium-webfont.ttf"));
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            LogUtil.i(TAG, "++onClick+++");
            // Clicking the tab that is already checked does nothing. Otherwise only the old and
            // new positions are rebound, and clickChange then runs the load path.
            if (!radioButton.isChecked()) {
                int position = getAdapterPosition();
                int lastPosition = mCurPosition;
                mCurPosition = position;
                mAdapter.notifyItemChanged(lastPosition);
                mAdapter.notifyItemChanged(mCurPosition);
                clickChange();
            }
        }
    }

    private class MyOnScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Updated on every scroll event and read by the centering step; it stays 0 until the first
         * scroll.
         */
        private int firstVisibleItemPosition;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
        }
    }

    /**
     * Sets horizontal spacing: the first row gets 20 dp on the left, the last gets 15 dp left and
     * 20 dp right, and the rest get 15 dp left. With eight tabs the last is position 7.
     */
    private class ItemDivider extends RecyclerView.ItemDecoration {
        /**
         * 15 dp and 20 dp, in pixels.
         */
        private int dp15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        private int dp20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.set(dp20, 0, 0, 0);
            } else if (position == nameIdList.size() - 1) {
                outRect.set(dp15, 0, dp20, 0);
            } else {
                outRect.set(dp15, 0, 0, 0);
            }
        }
    }

    /**
     * 点击滚动到中间
     */
    private void scrollRecyclerViewToProperPosition() {
        try {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            if (mCurPosition - mOnScrollListener.firstVisibleItemPosition - visibleItemCount / 2 > 0) {
                int curLeft = mRecyclerView.getChildAt(mCurPosition - mOnScrollListener.firstVisibleItemPosition).getLeft();
                int halfLeft = mRecyclerView.getChildAt(visibleItemCount / 2).getLeft();
                mRecyclerView.scrollBy(curLeft - halfLeft, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered for all four local actions; the handling depends on the intent's action.
     */
    public class RoleChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A role change resets to the first tab. It sets a new adapter so every row rebinds,
            // then repeats the initial positioning, and the delayed load sets that tab's title
            // and type too.
            if (intent.getAction().equals(ROLE_CHANGE)) {
                mCurPosition = 0;
                mAdapter = new MyRecyclerViewAdapter();
                mRecyclerView.setAdapter(mAdapter);
                linearLayoutManager.scrollToPositionWithOffset(mCurPosition + 1, 0);
                mRecyclerView.smoothScrollToPosition(mCurPosition);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollRecyclerViewToProperPosition();
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) clickChange();
                    }
                }, 100L);
            } else if (intent.getAction().equals(UNIT_CHANGE)) {
                // A unit change rebuilds the chart for the current type.
                loadWeightData(type);
            } else if (intent.getAction().equals(ADD_DATA) || intent.getAction().equals(DELETE_DATA)) {
                // Added or deleted records reload the currently selected type.
                loadWeightData(type);
            }
        }
    }


    /**
     * Removes the receiver registered in initValue, which stops broadcasts from reaching a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRoleChangeReceiver != null) {
            localBroadcastManager.unregisterReceiver(mRoleChangeReceiver);
        }
    }
}
