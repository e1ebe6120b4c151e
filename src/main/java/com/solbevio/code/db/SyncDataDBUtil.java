/*
 * Keeps one cs_sync_data row per account and role, holding the start time and the last sync time
 * as longs. Rows are created and rewritten whole from a SyncDataInfo and read back singly by
 * account and role. They are also summarised per account as the minimum of either time column
 * through findMin.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solbevio.mode.SyncDataInfo;

/**
 * Per role of an account, the time span already fetched from the cloud.
 */
public class SyncDataDBUtil {
    private static SyncDataDBUtil instance;
    private DBUtil dbUtil;

    private SyncDataDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
    }

    public static synchronized SyncDataDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SyncDataDBUtil(context);
        }
        return instance;
    }

    public long createSyncDataInfo(SyncDataInfo info) {
        return dbUtil.insert("cs_sync_data", toValues(info));
    }

    public int modifySyncDataInfoById(SyncDataInfo info) {
        // account_id and role_id both select the row and are written again with the same values,
        // so in effect only the two times change.
        return dbUtil.update("cs_sync_data", toValues(info), "account_id=? and role_id=?",
                new String[]{String.valueOf(info.getAccount_id()), String.valueOf(info.getRole_id())});
    }

    public SyncDataInfo findSyncDataInfoById(int accountId, long roleId) {
        SyncDataInfo info = null;
        Cursor c = dbUtil.query("select start_time, last_sync_time from cs_sync_data where account_id=? and role_id=?",
                new String[]{String.valueOf(accountId), String.valueOf(roleId)});
        // Null is returned when the pair has no row. The ids are taken from the arguments, and the
        // two times by their position in the select list.
        if (c.moveToNext()) {
            info = new SyncDataInfo();
            info.setAccount_id(accountId);
            info.setRole_id(roleId);
            info.setStart_time(c.getLong(0));
            info.setLast_sync_time(c.getLong(1));
        }
        c.close();
        return info;
    }

    /**
     * The earliest start time over the account's roles, 0 when none is stored.
     */
    public long findSyncStartMinByAccountId(int accountId) {
        return findMin("start_time", accountId);
    }

    /**
     * The oldest last-sync time over the account's roles, 0 when none is stored.
     */
    public long findSyncLastSyncMinByAccountId(int accountId) {
        return findMin("last_sync_time", accountId);
    }

    private long findMin(String column, int accountId) {
        // column is concatenated into the SQL, and the two callers pass only the fixed names
        // start_time or last_sync_time.
        Cursor c = dbUtil.query("select min(" + column + ") from cs_sync_data where account_id=?",
                new String[]{String.valueOf(accountId)});
        // An aggregate query without grouping yields one row, so the 0 fallback covers only a
        // cursor that has none.
        long min = c.moveToNext() ? c.getLong(0) : 0;
        c.close();
        return min;
    }

    private ContentValues toValues(SyncDataInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("account_id", info.getAccount_id());
        cv.put("role_id", info.getRole_id());
        cv.put("start_time", info.getStart_time());
        cv.put("last_sync_time", info.getLast_sync_time());
        return cv;
    }
}
