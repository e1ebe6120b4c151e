/*
 * Maps weigh-reminder rows of cs_remind to RemindeWeightTimeInfo objects and back. The seven
 * weekday flags go through the DAYS array in Monday-to-Sunday order in both directions. Reading
 * and writing both depend on that order matching the object's setters and getters. Rows are looked
 * up by id or by account, and an account's reminders come back in id order.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solbevio.mode.RemindeWeightTimeInfo;

import java.util.ArrayList;

/**
 * Weigh reminders: an account has three slots, ordered by id.
 */
public class RemindWeightDBUtil {
    /**
     * Index 0 is Monday and index 6 is Sunday; find and toValues both rely on this order.
     */
    private static final String[] DAYS = {"mon_open", "tue_open", "wed_open", "thu_open", "fri_open", "sat_open", "sun_open"};
    private static RemindWeightDBUtil instance;
    private DBUtil dbUtil;

    private RemindWeightDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
    }

    public static synchronized RemindWeightDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RemindWeightDBUtil(context);
        }
        return instance;
    }

    public long createWeightRemind(RemindeWeightTimeInfo info) {
        // toValues always carries the id, and cs_remind's key replaces on conflict, so inserting
        // an existing id overwrites that row.
        return dbUtil.insert("cs_remind", toValues(info));
    }

    public int modifyWeightRemind(RemindeWeightTimeInfo info) {
        // Matches by id only and returns the number of rows changed, 0 when no such reminder
        // exists.
        return dbUtil.update("cs_remind", toValues(info), "id=?", new String[]{String.valueOf(info.getId())});
    }

    public ArrayList<RemindeWeightTimeInfo> findWeightRemindAllByAccountId(int accountId) {
        return find("select * from cs_remind where account_id=? order by id", String.valueOf(accountId));
    }

    public RemindeWeightTimeInfo findWeightRemindById(int id) {
        ArrayList<RemindeWeightTimeInfo> infos = find("select * from cs_remind where id=?", String.valueOf(id));
        // Null when no row has that id.
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * Columns are found by name, so the column order of select * does not matter.
     */
    private ArrayList<RemindeWeightTimeInfo> find(String sql, String arg) {
        ArrayList<RemindeWeightTimeInfo> infos = new ArrayList<>();
        Cursor c = dbUtil.query(sql, new String[]{arg});
        while (c.moveToNext()) {
            RemindeWeightTimeInfo info = new RemindeWeightTimeInfo();
            info.setId(c.getInt(c.getColumnIndex("id")));
            info.setAccount_id(c.getInt(c.getColumnIndex("account_id")));
            info.setRemind_time(c.getString(c.getColumnIndex("remind_time")));
            info.setIs_open(c.getInt(c.getColumnIndex("is_open")));
            info.setOnce_open(c.getInt(c.getColumnIndex("once_open")));
            // Flags are read in DAYS order and then handed out by position, Monday first.
            int[] days = new int[DAYS.length];
            for (int i = 0; i < DAYS.length; i++) {
                days[i] = c.getInt(c.getColumnIndex(DAYS[i]));
            }
            info.setMon_open(days[0]);
            info.setTue_open(days[1]);
            info.setWed_open(days[2]);
            info.setThu_open(days[3]);
            info.setFri_open(days[4]);
            info.setSat_open(days[5]);
            info.setSun_open(days[6]);
            infos.add(info);
        }
        c.close();
        return infos;
    }

    private ContentValues toValues(RemindeWeightTimeInfo info) {
        ContentValues cv = new ContentValues();
        // The caller picks the id; it is never left for the database to assign.
        cv.put("id", info.getId());
        cv.put("account_id", info.getAccount_id());
        cv.put("remind_time", info.getRemind_time());
        cv.put("is_open", info.getIs_open());
        cv.put("once_open", info.getOnce_open());
        // Listed in the same Monday-to-Sunday order as DAYS, so days[i] lands in column DAYS[i].
        int[] days = {info.getMon_open(), info.getTue_open(), info.getWed_open(), info.getThu_open(),
                info.getFri_open(), info.getSat_open(), info.getSun_open()};
        for (int i = 0; i < DAYS.length; i++) {
            cv.put(DAYS[i], days[i]);
        }
        return cv;
    }
}
