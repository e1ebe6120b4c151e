/*
 * Keeps a role's daily averages in cs_role_data_day. The table has the reading layout, so
 * RoleDataDBUtil's ContentValues builder and row reader serve it unchanged. Rows are keyed by the
 * day string in weight_time plus role_id. The static findOne and findBetween take the table name
 * as a parameter; this class always passes its own day table.
 */
package com.solbevio.code.db;

import android.content.Context;
import android.database.Cursor;

import com.solbevio.mode.WeightEntity;

import java.util.ArrayList;

/**
 * A role's daily averages (weight_time is yyyy-MM-dd), in the cs_role_data layout.
 */
public class RoleDataDayDBUtil {
    private static final String TABLE = DBUtil.TABLE_ROLE_DATA_DAY;
    private static RoleDataDayDBUtil instance;
    private DBUtil dbUtil;
    private RoleDataDBUtil roleDataDBUtil;

    private RoleDataDayDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
        roleDataDBUtil = RoleDataDBUtil.getInstance(context);
    }

    public static synchronized RoleDataDayDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RoleDataDayDBUtil(context);
        }
        return instance;
    }

    public long createRoleDataDay(WeightEntity info) {
        // Adds a row and does not check for an existing row for that day.
        return dbUtil.insert(TABLE, roleDataDBUtil.instansContentValues(info));
    }

    public int modifyRoleDataDay(WeightEntity info) {
        // Updates only an existing day row; with no match it returns 0 and inserts nothing, so a
        // new day must go through createRoleDataDay.
        return dbUtil.update(TABLE, info.getWeight_time(), info.getRole_id(), roleDataDBUtil.instansContentValues(info));
    }

    public WeightEntity findRoleDataDay(String time, int roleId) {
        return findOne(dbUtil, roleDataDBUtil, TABLE, time, roleId);
    }

    /**
     * The days from startTime to endTime (their yyyy-MM-dd part), both included, oldest first.
     */
    public ArrayList<WeightEntity> findRoleDataDayBetweenTime(int roleId, String startTime, String endTime) {
        return findBetween(dbUtil, roleDataDBUtil, TABLE, roleId, startTime, endTime);
    }

    public int removeRoleDataDayByTimeAndRoleId(String time, int roleId) {
        // Deletes one day of one role; time must equal the stored day string exactly.
        return dbUtil.delete(TABLE, "weight_time=? and role_id=?", new String[]{time, String.valueOf(roleId)});
    }

    public int removeRoleDataDay(int roleId) {
        // Deletes every day row of the role.
        return dbUtil.delete(TABLE, "role_id=?", new String[]{String.valueOf(roleId)});
    }

    static WeightEntity findOne(DBUtil dbUtil, RoleDataDBUtil roleDataDBUtil, String table, String time, int roleId) {
        WeightEntity info = null;
        // The table name is joined into the SQL, while time and role go in as bound arguments.
        Cursor cursor = dbUtil.query("select * from " + table + " where weight_time=? and role_id=?",
                new String[]{time, String.valueOf(roleId)});
        // Only the first matching row is read; null comes back when there is none.
        if (cursor.moveToNext()) {
            info = roleDataDBUtil.initWeightEntity(cursor);
        }
        cursor.close();
        return info;
    }

    static ArrayList<WeightEntity> findBetween(DBUtil dbUtil, RoleDataDBUtil roleDataDBUtil, String table,
                                               int roleId, String startTime, String endTime) {
        ArrayList<WeightEntity> infos = new ArrayList<>();
        // substr keeps the first 10 characters, so a "yyyy-MM-dd HH:mm:ss" bound becomes its
        // yyyy-MM-dd part and the end day itself is included. Text comparison orders these days
        // correctly because the fields are zero-padded and run from year to day.
        Cursor cursor = dbUtil.query("select * from " + table + " where role_id=? and weight_time between substr(?,1,10) and substr(?,1,10)"
                + " order by weight_time", new String[]{String.valueOf(roleId), startTime, endTime});
        while (cursor.moveToNext()) {
            infos.add(roleDataDBUtil.initWeightEntity(cursor));
        }
        cursor.close();
        return infos;
    }
}
