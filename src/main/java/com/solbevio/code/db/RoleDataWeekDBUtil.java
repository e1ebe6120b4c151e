/*
 * Stores one weekly row per role and week end in the table named by DBUtil.TABLE_ROLE_DATA_WEEK.
 * Writes build their values through RoleDataDBUtil.instansContentValues. Reads go through the
 * static findOne and findBetween helpers of RoleDataDayDBUtil, passing this table's name. So this
 * table shares one column mapping with the other role-data tables.
 */
package com.solbevio.code.db;

import android.content.Context;

import com.solbevio.mode.WeightEntity;

import java.util.ArrayList;

/**
 * A role's weekly averages (weight_time is the week's last day), in the cs_role_data layout.
 */
public class RoleDataWeekDBUtil {
    private static final String TABLE = DBUtil.TABLE_ROLE_DATA_WEEK;
    private static RoleDataWeekDBUtil instance;
    private DBUtil dbUtil;
    private RoleDataDBUtil roleDataDBUtil;

    private RoleDataWeekDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
        roleDataDBUtil = RoleDataDBUtil.getInstance(context);
    }

    public static synchronized RoleDataWeekDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RoleDataWeekDBUtil(context);
        }
        return instance;
    }

    public long createRoleDataWeek(WeightEntity info) {
        // The insert result comes straight from DBUtil.insert; nothing here looks for an existing
        // row of the same week and role first.
        return dbUtil.insert(TABLE, roleDataDBUtil.instansContentValues(info));
    }

    public int modifyRoleDataWeek(WeightEntity info) {
        // The entity's own weight_time and role_id are what select the row, so both must already
        // equal the stored values.
        return dbUtil.update(TABLE, info.getWeight_time(), info.getRole_id(), roleDataDBUtil.instansContentValues(info));
    }

    public WeightEntity findRoleDataWeekByTimeAndRoleId(String time, int roleId) {
        return RoleDataDayDBUtil.findOne(dbUtil, roleDataDBUtil, TABLE, time, roleId);
    }

    public ArrayList<WeightEntity> findRoleDataWeekBetweenTime(int roleId, String startTime, String endTime) {
        return RoleDataDayDBUtil.findBetween(dbUtil, roleDataDBUtil, TABLE, roleId, startTime, endTime);
    }

    public int removeRoleDataWeekByTimeAndRoleId(String time, int roleId) {
        // weight_time is matched as the exact stored string, so a differently formatted date finds
        // no row.
        return dbUtil.delete(TABLE, "weight_time=? and role_id=?", new String[]{time, String.valueOf(roleId)});
    }

    public int removeRoleDataWeekByRoleId(int roleId) {
        // Removes every week of the role in one call.
        return dbUtil.delete(TABLE, "role_id=?", new String[]{String.valueOf(roleId)});
    }
}
