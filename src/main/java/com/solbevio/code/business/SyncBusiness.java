package com.solbevio.code.business;

import android.content.Context;

import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.SyncDataInfo;
import com.solbevio.mode.WeightEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the local readings and the cloud's in step, role by role: readings deleted here are
 * deleted in the cloud, readings without a cloud id are uploaded, and what changed in the cloud
 * since the role's last sync (SyncDataInfo.last_sync_time, the cloud's change counter) is stored.
 */
public class SyncBusiness {
    private static SyncBusiness instance;
    private final Context context;
    private final ApiImpl api;
    private final Gson gson = new Gson();

    private SyncBusiness(Context context) {
        this.context = context.getApplicationContext();
        api = new ApiImpl(this.context);
    }

    public static synchronized SyncBusiness getInstance(Context context) {
        if (instance == null) {
            instance = new SyncBusiness(context);
        }
        return instance;
    }

    /**
     * Syncs the logged-in account's roles and readings in the background and then broadcasts
     * UPDATE_DATA_FNISH, also when the cloud could not be reached, so the pages stop refreshing.
     */
    public void syncRefreshRoleDatas() {
        ApiImpl.runInBackground(new Runnable() {
            @Override
            public void run() {
                DataEngine engine = DataEngine.getInstance(context);
                try {
                    if (engine.isAccountLogined()) {
                        for (RoleInfo role : syncRoles()) {
                            syncRoleData(role.getId());
                        }
                    }
                } catch (ApiImpl.ApiException e) {
                    // Whatever was not sent stays marked locally and goes with the next sync.
                }
                engine.notifyDateChange();
            }
        });
    }

    /** Blocking: the account's roles from the cloud, stored locally. */
    public List<RoleInfo> syncRoles() throws ApiImpl.ApiException {
        List<RoleInfo> roles = Arrays.asList(gson.fromJson(api.call("getRoles", new JsonObject()), RoleInfo[].class));
        DataEngine.getInstance(context).updateRoles(roles);
        return roles;
    }

    /** Blocking: one role's deletions and uploads sent, the cloud's changes stored. */
    public void syncRoleData(int roleId) throws ApiImpl.ApiException {
        DataEngine engine = DataEngine.getInstance(context);
        RoleDataDBUtil db = RoleDataDBUtil.getInstance(context);

        ArrayList<Long> deleted = engine.findDeleteRoleDatasByRoleId(roleId);
        if (!deleted.isEmpty()) {
            JsonObject body = new JsonObject();
            body.add("ids", gson.toJsonTree(deleted));
            api.call("deleteData", body);
            for (long id : deleted) {
                db.removeRoleData(id);
            }
        }

        ArrayList<WeightEntity> unsynced = engine.findUnSyncRoleDatasByRoleId(roleId);
        if (!unsynced.isEmpty()) {
            JsonObject body = new JsonObject();
            body.add("datas", gson.toJsonTree(unsynced));
            for (WeightEntity kept : gson.fromJson(api.call("uploadData", body), WeightEntity[].class)) {
                WeightEntity local = db.findRoleDataByRoleIdAndTime(kept.getRole_id(), kept.getWeight_time());
                if (local != null) {
                    local.setId(kept.getId());
                    if ("t".equals(kept.getInvalid())) local.setIsdelete(2);
                    db.modifyRoleDataByTime(local);
                }
            }
        }

        SyncDataInfo info = engine.getSyncDataInfo(roleId);
        JsonObject body = new JsonObject();
        body.addProperty("role_id", roleId);
        body.addProperty("since", info == null ? 0 : info.getLast_sync_time());
        JsonObject answer = api.call("syncData", body).getAsJsonObject();
        List<WeightEntity> changed = new ArrayList<>();
        for (JsonElement e : answer.getAsJsonArray("datas")) {
            WeightEntity w = gson.fromJson(e, WeightEntity.class);
            if (w.getIsdelete() == 1) {
                db.removeRoleData(w.getRole_id(), w.getWeight_time());
            } else {
                if ("t".equals(w.getInvalid())) w.setIsdelete(2);
                WeightEntity local = db.findRoleDataByRoleIdAndTime(w.getRole_id(), w.getWeight_time());
                if (local == null) db.createRoleData(w);
                else db.modifyRoleDataByTime(w);
            }
            changed.add(w);
        }
        if (!changed.isEmpty()) {
            // Rebuilds the day and week summaries of the days touched.
            engine.parseDeleteRoleData(changed);
        }
        long last = answer.get("last").getAsLong();
        if (info == null) {
            info = new SyncDataInfo();
            info.setAccount_id(engine.getAccount().getId());
            info.setRole_id(roleId);
            info.setStart_time(last);
            info.setLast_sync_time(last);
            engine.storeSyncDataInfo(info);
        } else {
            info.setLast_sync_time(last);
            engine.moditySyncDataInfo(info);
        }
    }
}
