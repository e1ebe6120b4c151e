/*
 * Uploads weight readings through ApiImpl and, when the upload succeeds, copies the server's id
 * and deletion state back onto the matching local row through RoleDataDBUtil. It also reads the
 * current role's readings for history pages and trends. The current role comes from DataEngine,
 * and one ApiImpl, built in the constructor, serves every upload.
 */
package com.solbevio.code.util;

import android.content.Context;

import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataLogic {
    /**
     * Set by init. The constructor is public, so objects made with new are separate and each
     * builds its own ApiImpl.
     */
    private static DataLogic instance;
    private ApiImpl impl;
    protected Context context;

    public DataLogic(Context context) {
        this.context = context;
        impl = new ApiImpl(context);
    }

    /**
     * The first call fixes the context. It keeps that context's application context, and later
     * calls return the same object whatever they pass.
     */
    public static DataLogic init(Context context) {
        if (instance == null) {
            synchronized (DataLogic.class) {
                if (instance == null) {
                    instance = new DataLogic(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void updateRoleData(WeightEntity info) {
        ArrayList<WeightEntity> infos = new ArrayList<>();
        infos.add(info);
        updateRoleData(infos);
    }

    public void updateRoleData(ArrayList<WeightEntity> entitys) {
        impl.updateRoleData(entitys);
        // The listener is set after the request call. On success the reply is serialized and
        // re-parsed with Gson into typed WeightEntity objects, and only the first one is
        // reconciled. The local row with the same role id and weight time takes the server id and
        // role id, an invalid flag of "t" sets isdelete to 2, and the row is then saved by time.
        // Null data, an empty array or no matching row change nothing, and failures are ignored.
        impl.setApiImplListener(new ApiImplListener() {

            @Override
            public void onSuccess(Object data, Type dataType) {
                if (data != null) {
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    WeightEntity[] dataInfos = gson.fromJson(json, WeightEntity[].class);
                    if(dataInfos.length > 0) {
                        LogUtil.i("DataLogic","上传成功~~~~~~" + data.toString());
                        WeightEntity dataInfo =  RoleDataDBUtil.getInstance(context).findRoleDataByRoleIdAndTime(dataInfos[0].getRole_id(), dataInfos[0].getWeight_time());
                        if (dataInfo != null) {
                            if(dataInfos[0].getInvalid() !=null && dataInfos[0].getInvalid().equals("t")) {
                                dataInfo.setIsdelete(2);
                            }
                            dataInfo.setId(dataInfos[0].getId());
                            dataInfo.setRole_id(dataInfos[0].getRole_id());
                            RoleDataDBUtil.getInstance(context).modifyRoleDataByTime(dataInfo);
                        }
                    }

                }
            }

            @Override
            public void onFailure(String error, int errorCode) {

            }
        });
    }

    /** The current role's readings before endTime, newest first, HISTORY_PAGE at a time. */
    public ArrayList<WeightEntity> findHistoryWeightByEndTime(String endTime) {
        RoleInfo role = DataEngine.getInstance(context).getCurRole();
        return RoleDataDBUtil.getInstance(context).find(role.getAccount_id(), role.getId(), HISTORY_PAGE, endTime);
    }

    /** Every kept reading of the current role, newest first. */
    public ArrayList<WeightEntity> getTrendWeightData() {
        return RoleDataDBUtil.getInstance(context).findRoleData(DataEngine.getInstance(context).getCurRole());
    }

    /**
     * Count passed to RoleDataDBUtil.find with each history request.
     */
    public static final int HISTORY_PAGE = 15;

}
