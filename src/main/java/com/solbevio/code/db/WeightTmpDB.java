/*
 * Holds unassigned readings in DBUtil.TABLE_WEIGHT_TMP. RoleDataDBUtil turns a WeightEntity into
 * column values on insert and a cursor row back into an entity on read. Listing and counting are
 * scoped to one account, while removal is keyed by reading time and role.
 */
package com.solbevio.code.db;

import android.content.Context;
import android.database.Cursor;

import com.solbevio.mode.WeightEntity;

import java.util.ArrayList;

/**
 * Readings that matched no role, waiting to be claimed; kept in the cs_role_data layout.
 */
public class WeightTmpDB {
    private static final String TABLE = DBUtil.TABLE_WEIGHT_TMP;
    private static WeightTmpDB instance;
    private DBUtil dbUtil;
    private RoleDataDBUtil roleDataDBUtil;

    private WeightTmpDB(Context context) {
        dbUtil = DBUtil.getInstance(context);
        roleDataDBUtil = RoleDataDBUtil.getInstance(context);
    }

    public static synchronized WeightTmpDB getInstance(Context context) {
        if (instance == null) {
            instance = new WeightTmpDB(context);
        }
        return instance;
    }

    public long create(WeightEntity info) {
        return dbUtil.insert(TABLE, roleDataDBUtil.instansContentValues(info));
    }

    public int remove(WeightEntity info) {
        // There is no account_id condition: any row with this time and role is removed, whichever
        // account it belongs to.
        return dbUtil.delete(TABLE, "weight_time=? and role_id=?",
                new String[]{info.getWeight_time(), String.valueOf(info.getRole_id())});
    }

    /**
     * The account's unclaimed readings, newest first.
     */
    public ArrayList<WeightEntity> findALL(int accountId) {
        ArrayList<WeightEntity> infos = new ArrayList<>();
        // select * hands initWeightEntity every column of the row.
        Cursor cursor = dbUtil.query("select * from " + TABLE + " where account_id=? order by weight_time desc",
                new String[]{String.valueOf(accountId)});
        while (cursor.moveToNext()) {
            infos.add(roleDataDBUtil.initWeightEntity(cursor));
        }
        cursor.close();
        return infos;
    }

    public int getCount(int accountId) {
        Cursor cursor = dbUtil.query("select count(*) from " + TABLE + " where account_id=?",
                new String[]{String.valueOf(accountId)});
        // count(*) always returns one row, so the 0 fallback covers only an empty cursor.
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }
}
