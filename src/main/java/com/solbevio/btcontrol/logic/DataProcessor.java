/*
 * InitLoadData.loadData runs load on a background thread through ApiImpl.runInBackground and posts
 * the result to the main thread. load runs in this order: roles, each role's readings, scales,
 * then reminders. The main and current roles are fixed before the readings are synced, and the
 * account is marked loaded only as the last step. An ApiImpl.ApiException ends the load at that
 * step and is reported through onFailure, and the steps already done stay in place.
 */
package com.solbevio.btcontrol.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.business.SyncBusiness;
import com.solbevio.code.db.RemindWeightDBUtil;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.LoadDataCallback;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataProcessor {

    /**
     * Loads the logged-in account from the cloud into the local tables: its roles (the first is
     * the main role), every role's readings, its bound scales and its weigh reminders. Then the
     * account counts as loaded (DataEngine.isCurrentAccountDataLoaded).
     */
    public static class InitLoadData {
        private final Context context;
        private final ApiImpl api;
        /**
         * Tied to the main looper, so both callbacks run on the UI thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public InitLoadData(Context context) {
            // The application context is kept, so a loader that outlives the call holds no
            // Activity.
            this.context = context.getApplicationContext();
            api = new ApiImpl(this.context);
        }

        /** The callback runs on the main thread. */
        public void loadData(final LoadDataCallback callback) {
            ApiImpl.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        final RoleInfo main = load();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(main);
                            }
                        });
                    } catch (final ApiImpl.ApiException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.getMessage(), e.code);
                            }
                        });
                    }
                }
            });
        }

        private RoleInfo load() throws ApiImpl.ApiException {
            DataEngine engine = DataEngine.getInstance(context);
            if (!engine.isAccountLogined()) {
                // Code -1 marks the local not-logged-in case, unlike codes that come from the
                // server.
                throw new ApiImpl.ApiException("not logged in", -1);
            }
            Gson gson = new Gson();
            int accountId = engine.getAccount().getId();
            List<RoleInfo> roles = SyncBusiness.getInstance(context).syncRoles();
            // With no roles returned, the stored main and current roles are left as they are.
            if (!roles.isEmpty()) {
                if (!containsRole(roles, engine.getMainRole().getId())) {
                    engine.setMainRole(roles.get(0));
                }
                // This runs after the main role is fixed, so it can fall back to it. For example,
                // with roles 7 and 9, and main and current both 5, both become 7.
                if (!containsRole(roles, engine.getCurRole().getId())) {
                    engine.setRole(engine.getMainRole());
                }
            }
            for (RoleInfo role : roles) {
                // Roles are synced one after another, and a failure stops before the later roles.
                SyncBusiness.getInstance(context).syncRoleData(role.getId());
            }

            ScaleInfo[] scales = gson.fromJson(api.call("getScales", new JsonObject()), ScaleInfo[].class);
            ScaleInfoDB scaleDB = ScaleInfoDB.getInstance(context);
            for (ScaleInfo scale : scales) {
                // Remove then create replaces any local copy of the same scale with the cloud one.
                scaleDB.remove(scale);
                scaleDB.create(scale);
            }
            // The state is set to 1 only when the cloud has at least one scale; otherwise it is
            // left unchanged.
            if (scales.length > 0) {
                engine.setBluetoothState(1);
            }

            RemindeWeightTimeInfo[] reminds = gson.fromJson(api.call("getRemind", new JsonObject()), RemindeWeightTimeInfo[].class);
            // Cloud reminders are stored only when the account has none locally, so local
            // reminders are kept over cloud ones.
            if (RemindWeightDBUtil.getInstance(context).findWeightRemindAllByAccountId(accountId).isEmpty()) {
                engine.storeRemindWeightTime(new ArrayList<>(Arrays.asList(reminds)), accountId);
            }

            // The main role's id, as a string, marks the account as loaded; this runs only when
            // every earlier step succeeded.
            engine.setLoadFinishedAccounts(String.valueOf(engine.getMainRole().getId()));
            return engine.getMainRole();
        }

        /**
         * A linear scan by id, which returns false for an empty list.
         */
        private static boolean containsRole(List<RoleInfo> roles, int id) {
            for (RoleInfo r : roles) {
                if (r.getId() == id) return true;
            }
            return false;
        }
    }
}
