/*
 * Applies a weight record deletion or addition to the local store and then announces it with a
 * local broadcast whose action is DELETE_DATA or ADD_DATA. deleteWeight looks up the stored record
 * by role id and weight time. It either removes that record or flags it deleted, and it sends a
 * delete request for its id. addWeight first pushes the record to Google Fit and the FitBit upload
 * when conditions allow, then stores it through DataEngine and DataLogic. Receivers tell the two
 * changes apart only by the action string that sendChangeBroadcast sets.
 */
package com.solbevio.btcontrol.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.business.GoogleFit;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.DataLogic;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import java.lang.reflect.Type;

public class DataChangeUtils {

    /**
     * 删除称重数据
     */
    public static void deleteWeight(Context context, WeightEntity weightEntity) {
        WeightEntity cWeight = RoleDataDBUtil.getInstance(context).
                findRoleDataByRoleIdAndTime(weightEntity.getRole_id(),
                        weightEntity.getWeight_time());
        if (cWeight != null) {
            // A record whose id is 0 is removed from the local database by role id and time; any
            // other id keeps the row, marked with isdelete 1 and written back by time.
            if (cWeight.getId() == 0) {
                RoleDataDBUtil.getInstance(context).removeRoleData(cWeight.getRole_id()
                        , cWeight.getWeight_time());
            } else {
                cWeight.setIsdelete(1);
                RoleDataDBUtil.getInstance(context).modifyRoleDataByTime(cWeight);
            }
            ApiImpl api = new ApiImpl(context);
            // The delete request carries the looked-up record's id, not the passed entity's, and
            // its outcome is not acted on by the empty listener below.
            api.deleteRoleData(new long[]{cWeight.getId()});
            api.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object res, Type type) {

                }

                @Override
                public void onFailure(String content, int errorCode) {

                }
            });
            // The broadcast goes out only when a stored record was found; if none matches, nothing
            // changes and no receiver is told.
            sendChangeBroadcast(context, "DELETE_DATA");
        }
    }

    /**
     * 添加称重数据
     */
    public static void addWeight(FragmentActivity context, WeightEntity weightEntity, RoleInfo role) {
        DataEngine engine = DataEngine.getInstance(context);
        // External uploads happen only for the engine's main role with a logged-in account;
        // records for other roles are stored locally only.
        if (role.getId() == engine.getMainRole().getId()) {
            if (engine.isAccountLogined()) {
                if (GoogleFit.getInstance(context).isGoogleFitEnable()) {
                    GoogleFit.getInstance(context).buildFitnessBody(weightEntity);
                }
                // The FitBit upload runs only when the saved FitBit state equals 2.
                if (PrefsUtil.getInstance(context).getFitBitState() == 2) {
                    Util.uploadDataToBitfit(weightEntity, context);
                }
            }
        }
        // The engine's current role is switched to the passed role before the record is set and
        // stored.
        engine.setRole(role);
        engine.setRoleData(weightEntity);
        engine.storeRoleData(weightEntity);
        DataLogic.init(context).updateRoleData(weightEntity);
        sendChangeBroadcast(context, "ADD_DATA");
    }


    /**
     * The intent carries no extras, just the action, and through LocalBroadcastManager it reaches
     * only receivers registered in this app process.
     */
    public static void sendChangeBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
