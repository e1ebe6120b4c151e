/*
 * Shows the current role's latest weight record in a list, for either a family member or a
 * visitor, under a header whose background fades from transparent to a solid color as the list
 * scrolls. roleChange is the single redraw path: it sets isVisitor, mCurRoleInfo and weightEntity,
 * then getDataMap builds dataMap from them, then a new adapter is filled, so that order must hold.
 * Redraws are triggered by onResume through judgeSynch, by local broadcasts for finished updates,
 * deletes and adds, by role-popup choices and by deletes from the list. Pull-to-refresh starts a
 * sync at most once per 60 seconds, and the update-finished broadcast ends the spinner and stops
 * SyncService.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.animation.ArgbEvaluator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solbevio.btcontrol.HttpsBusiness;
import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.RegisterAndLoginTipDialog;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.btcontrol.activity.report.HandAddActivity;
import com.solbevio.btcontrol.activity.report.WeightMatchingActivity;
import com.solbevio.btcontrol.adapter.DynamicRecyclerAdapter;
import com.solbevio.btcontrol.fragment.LazyFragment;
import com.solbevio.btcontrol.logic.DataProcessor;
import com.solbevio.btcontrol.service.SyncService;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.business.SyncBusiness;
import com.solbevio.code.config.Constant;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.WeightTmpDB;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.listener.LoadDataCallback;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.CustomToast;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.ViewUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.CircleImageView;
import com.solbevio.view.dialog.RoleListPop;
import com.solbevio.view.dialog.ShareDialog;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicFragment extends LazyFragment implements ApiImplListener, View.OnClickListener, DynamicRecyclerAdapter.WeightCallBack {

    /**
     * Extra value sent to RoleAddActivity under the key "REQUST" when a role is added from this
     * screen's popup.
     */
    private static final String MAIN_ADD = "MAIN_ADD";
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.headImg)
    CircleImageView headImg;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipe;
    @BindView(R.id.titleLayout)
    LinearLayout titleLayout;
    @BindView(R.id.nameText)
    TextView nameText;
    @BindView(R.id.shareIcon)
    ImageView shareIcon;
    @BindView(R.id.addIcon)
    ImageView addIcon;
    @BindView(R.id.claimClose)
    ImageView claimClose;
    @BindView(R.id.claimLayout)
    LinearLayout claimLayout;
    @BindView(R.id.guideText)
    TextView guideText;

    /**
     * Released in onDestroyView together with the broadcast receiver.
     */
    Unbinder unbinder;
    private HttpsBusiness mApi;
    private ArgbEvaluator evaluator;
    /**
     * Current vertical scroll offset in pixels, overwritten on every scroll event.
     */
    private float totalDy = 0.0F;
    /**
     * Scroll distance over which the header fade completes: 200dp in pixels from the system
     * density, e.g. 600px at density 3.
     */
    private float maxScrll = 200.0F * Resources.getSystem().getDisplayMetrics().density;
    private RoleListPop rolePop;
    /**
     * Start and end colors of the header fade; the start value 0 is fully transparent.
     */
    private int[] colors = {0, Color.parseColor("#5456CD")};
    DynamicRecyclerAdapter adapter;
    /**
     * Index of the expanded list item, or -1 when none; toggled by onItemClick.
     */
    int checkIndex = -1;
    /**
     * Time in milliseconds of the last accepted refresh; it starts at 0, so the first pull always
     * syncs.
     */
    long currTime;
    private UpdataReceiver updataReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private DataEngine mDataEngine;
    private RoleDataDBUtil mRoleDataDBUtil;
    private WeightEntity weightEntity;
    private boolean isVisitor;
    private List<Map<String, Object>> dataMap;
    private RoleInfo mCurRoleInfo; //当前选择角色

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        unbinder = ButterKnife.bind(this, mParentView);
        titleLayout.setPadding(ViewUtil.dip2px(getActivity(), 15), ScreenUtils.getStatusBarHeight(getActivity()), ViewUtil.dip2px(getActivity(), 15), 6);
        mDataEngine = DataEngine.getInstance(instance);
        mApi = new HttpsBusiness(instance);
        mApi.setApiImplListener(this);
        evaluator = new ArgbEvaluator(); //标题栏颜色渐变
        mRoleDataDBUtil = RoleDataDBUtil.getInstance(instance);
        mCurRoleInfo = mDataEngine.getCurRole();
        initRecyclerview();
        registerReceiver();
        initSwipeLayout();
        addRecyclerviewScroll();
        return mParentView;
    }

    private void addRecyclerviewScroll() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reads the absolute offset from the RecyclerView instead of adding up dy, so the
                // value does not depend on how many scroll events arrived.
                totalDy = recyclerView.computeVerticalScrollOffset();
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Once an item past position 1 is fully visible, the header is solid whatever the
                // offset.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() > 1) {
                    titleLayout.setBackgroundColor(colors[1]);
                } else {
                    if (totalDy <= 0) {
                        titleLayout.setBackgroundColor(colors[0]);
                    } else if (totalDy < maxScrll) {
                        // Fraction of maxScrll scrolled picks the blend, e.g. offset 150 of 600
                        // gives 0.25, a color a quarter of the way from transparent to the end
                        // color.
                        int coloreEvaluate = (int) evaluator.evaluate(totalDy / maxScrll, colors[0], colors[1]);
                        titleLayout.setBackgroundColor(coloreEvaluate);
                    } else {
                        titleLayout.setBackgroundColor(colors[1]);
                    }
                }
            }
        });
    }

    private void initSwipeLayout() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                long tempTime = System.currentTimeMillis();
                // Integer division drops the remainder, so 59.9 seconds gives 59 and the pull is
                // rejected.
                long time = (tempTime - currTime) / 1000;
                if (time < 60) {
                    // No sync was started, so the spinner must be stopped here; otherwise it stays
                    // until the UPDATE_DATA_FNISH broadcast stops it.
                    swipe.setRefreshing(false);
                } else {
                    currTime = tempTime;
                    SyncBusiness.getInstance(getActivity()).syncRefreshRoleDatas();
                }
            }
        });
    }

    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_DATA_FNISH");
        intentFilter.addAction("DELETE_DATA");
        intentFilter.addAction("ADD_DATA");
        updataReceiver = new UpdataReceiver();
        // Registered with the view and unregistered in onDestroyView, so the receiver lives only
        // as long as the view.
        localBroadcastManager.registerReceiver(updataReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws from local data at once; judgeSynch then draws again, straight away or after an
        // asynchronous load.
        roleChange();
        judgeSynch();
    }

    private void judgeSynch() {
        boolean accountLoaded = DataEngine.getInstance(getActivity()).isCurrentAccountDataLoaded();
        if (!accountLoaded) {
            // Loads account data only when it is not yet loaded and Constant.isnew is not 1; every
            // other branch redraws immediately.
            if (Constant.isnew != 1) {// 加载账户数据
                DataProcessor.InitLoadData initLoadData = new DataProcessor.InitLoadData(getActivity());
                initLoadData.loadData(new LoadDataCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        // The user may have left the page before the load finished.
                        if (isAdded()) {
                            roleChange();
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {

                    }

                });
            } else {
                roleChange();
            }
        } else {
            roleChange();
        }
    }

    /**
     * Only wires the click listeners; the layout manager and adapter are set on each roleChange.
     */
    private void initRecyclerview() {
        headImg.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        claimLayout.setOnClickListener(this);
        claimClose.setOnClickListener(this);
    }

    /**
     * Handles the three actions registered in registerReceiver.
     */
    private class UpdataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UPDATE_DATA_FNISH")) {
                // Redraws only when the account data is loaded and the fragment is still attached.
                if (DataEngine.getInstance(getActivity()).isCurrentAccountDataLoaded() && isAdded()) {
                    roleChange();
                }
                if (getActivity() != null) {
                    Intent intentSer = new Intent(getActivity(), SyncService.class);
                    getActivity().stopService(intentSer);
                }
                // Ends the pull-to-refresh spinner whether or not a redraw happened.
                swipe.setRefreshing(false);
            } else if (intent.getAction().equals("DELETE_DATA") || intent.getAction().equals("ADD_DATA")) {
                roleChange();
            }

        }
    }

    /**
     * 根据当前角色（游客或成员）刷新页面
     */
    private void roleChange() {
        // The visitor flag is a string under "CUR_IS_VISTOR"; only the value "visitor" means
        // visitor mode, and choosing a member clears it to an empty string.
        isVisitor = mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor");
        if (isVisitor) {
            mCurRoleInfo = mDataEngine.getVisitorCurRole();
            // The visitor avatar is vis_woman when the stored sex equals that value, otherwise
            // visitor_logo.
            if (mCurRoleInfo.getSex().equals("女")) {
                new ImageBusiness(getActivity()).setIcon(headImg, "", R.mipmap.vis_woman);
            } else {
                new ImageBusiness(getActivity()).setIcon(headImg, "", R.mipmap.visitor_logo);
            }
            // Visitors get no add button, so they cannot open HandAddActivity.
            addIcon.setVisibility(View.GONE);
            weightEntity = DataEngine.getInstance(getActivity()).getVisitorWeight();
            nameText.setText(getString(R.string.visitor));
        } else {
            mCurRoleInfo = mDataEngine.getCurRole();
            new ImageBusiness(getActivity()).setIcon(headImg, mCurRoleInfo.getIcon_image_path(), R.mipmap.default_head_image);
            nameText.setText(mCurRoleInfo.getNickname());
            addIcon.setVisibility(View.VISIBLE);
            // The claim banner shows only while the account has unmatched temporary weights, e.g.
            // a count of 2 shows it and 0 hides it.
            int unWeightTmp = WeightTmpDB.getInstance(getActivity()).getCount(mCurRoleInfo.getAccount_id());
            claimLayout.setVisibility(unWeightTmp > 0 ? View.VISIBLE : View.GONE);
            weightEntity = RoleDataDBUtil.getInstance(getActivity()).findLastRoleDataByRoleId(mCurRoleInfo);
        }
        // The guide text appears only when the role has no weight record.
        guideText.setVisibility((weightEntity != null) ? View.GONE : View.VISIBLE);
        getDataMap();
        // A new layout manager and adapter are built on each redraw, so the adapter starts from
        // the fresh data passed below.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DynamicRecyclerAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        adapter.refrshData(mCurRoleInfo, weightEntity, isVisitor, dataMap);
    }

    public void getDataMap() {
        // Always starts a fresh list, so a missing role or weight leaves dataMap empty instead of
        // keeping the old items.
        dataMap = new ArrayList<>();
        if (mCurRoleInfo == null || weightEntity == null) {
            return;
        }
        // A visitor with getIsSkip equal to 1 sees only the first item that onRoleDateItem
        // returns; everyone else sees the full list.
        if (isVisitor && mCurRoleInfo.getIsSkip() == 1) {
            dataMap.add(mDataEngine.onRoleDateItem(weightEntity, mCurRoleInfo).get(0));
        } else {
            dataMap = mDataEngine.onRoleDateItem(weightEntity, mCurRoleInfo);
        }
    }

    /**
     * 显示成员列表
     */
    public void showRolePop() {
        // Lists every stored role; the callbacks below handle a member choice, the add entry (a
        // null role) and the visitor entry.
        rolePop = new RoleListPop(getActivity(), mDataEngine.findRoleALL());
        rolePop.setRoleCheckImp(new RoleListPop.RoleCheckImp() {

            @Override
            public void checkRoleResult(RoleInfo tempRole) {
                // Clears visitor mode before either branch, so tapping add also leaves visitor
                // mode.
                mDataEngine.setVisitor("CUR_IS_VISTOR", "");
                if (tempRole == null) {
                    // Stops at RoleAddActivity.MAX_ROLES roles for the account and shows a toast
                    // instead of opening the add screen.
                    if (RoleDBUtil.getInstance(getActivity()).getRoleCount(mCurRoleInfo.getAccount_id()) >= RoleAddActivity.MAX_ROLES) {
                        CustomToast.showToast(getContext(), getString(R.string.myselfNoAdd), Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent(getActivity(), RoleAddActivity.class);
                        intent.putExtra("REQUST", MAIN_ADD);
                        startActivity(intent);
                    }
                } else {
                    mDataEngine.setRole(tempRole);
                    roleChange();
                    // Tells other listeners of the switch through a local ROLE_CHANGE broadcast
                    // after this page has redrawn.
                    Intent intent = new Intent();
                    intent.setAction("ROLE_CHANGE");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }

            @Override
            public void visitorRoleResult() {
                mDataEngine.setVisitor("CUR_IS_VISTOR", "visitor"); // 游客模式的弹窗返回为游客
                // Resets the visitor to a new role and an empty weight entity, so visitor mode
                // starts without data.
                mDataEngine.setVisitorRole(RoleInfo.initVisitor());
                mDataEngine.setVisitorWeight(new WeightEntity());
                roleChange();
            }
        });
        rolePop.showPop(headImg);
    }

    @Override
    public void onSuccess(Object data, Type dataType) {
        if (data != null) {
            Gson gson = new Gson();
            String json = gson.toJson(data);
            WeightEntity[] dataInfos = gson.fromJson(json, WeightEntity[].class);
            if (dataInfos.length > 0) {
                WeightEntity dataInfo = mRoleDataDBUtil.findRoleDataByRoleIdAndTime(dataInfos[0].getRole_id(), dataInfos[0].getWeight_time());
                if (dataInfo != null) {
                    dataInfo.setId(dataInfos[0].getId());
                    dataInfo.setRole_id(dataInfos[0].getRole_id());
                    mRoleDataDBUtil.modifyRoleDataByTime(dataInfo);
                }
            }
        }
    }

    @Override
    public void onFailure(String msg, int code) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        localBroadcastManager.unregisterReceiver(updataReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v == headImg) {
            showRolePop();
        } else if (v == shareIcon) {
            if (mDataEngine.isAccountLogined()) {
                ShareDialog dialog = new ShareDialog(instance);
                dialog.seOnChangedListener(new OnChangedListener() {
                    @Override
                    public void OnChanged(View view, int position) {
                        // The position tapped in the share dialog is passed straight to the share
                        // call.
                        mApi.onShare(instance, position, null);
                    }
                });
                dialog.showAtLocation(swipe, Gravity.BOTTOM, 0, 0);
            } else {
                // Without a logged-in account, sharing shows the register or login prompt instead.
                new RegisterAndLoginTipDialog(instance, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).showDialog();
            }
        } else if (v == addIcon) {
            Intent addIntent = new Intent(getActivity(), HandAddActivity.class);
            startActivity(addIntent);
        } else if (v == claimLayout) {
            startActivity(new Intent(getActivity(), WeightMatchingActivity.class));
        } else if (v == claimClose) {
            // Hides the banner only until the next roleChange recomputes its visibility.
            claimLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int index) {
        // Tapping the expanded item again collapses it to -1; tapping another item expands that
        // one.
        checkIndex = (checkIndex == index) ? -1 : index;
        // Scrolls to the adapter position one past the tapped index.
        recyclerView.smoothScrollToPosition(index + 1);
        adapter.refrshIndex(checkIndex);
    }

    @Override
    public void onDelete(WeightEntity weightEntity) {
        // A visitor's record is cleared by storing an empty weight entity, while a member's record
        // goes through DataChangeUtils.deleteWeight; both then redraw.
        if (isVisitor) {
            mDataEngine.setVisitorWeight(new WeightEntity());
            roleChange();
        } else {
            DataChangeUtils.deleteWeight(getActivity(), weightEntity);
            roleChange();
        }
    }
}
