/*
 * Stores push messages in the cs_push table through the shared DBUtil and reads them back one page
 * at a time, newest first.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solbevio.mode.PushInfo;

import java.util.ArrayList;

/**
 * Push messages received, newest first.
 */
public class PushDataDBUtil {
    private static PushDataDBUtil instance;
    private DBUtil dbUtil;

    private PushDataDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
    }

    public static synchronized PushDataDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PushDataDBUtil(context);
        }
        return instance;
    }

    public long createPushInfo(PushInfo info) {
        ContentValues cv = new ContentValues();
        // An id of 0 counts as unset; leaving the column out lets the table's autoincrement assign
        // one.
        if (info.getId() != 0) {
            cv.put("id", info.getId());
        }
        cv.put("title", info.getTitle());
        cv.put("content", info.getContent());
        cv.put("create_time", info.getCreate_time());
        return dbUtil.insert("cs_push", cv);
    }

    public ArrayList<PushInfo> findPushInfoWithCount(int offset, int count) {
        ArrayList<PushInfo> infos = new ArrayList<>();
        // create_time is compared as text, and ties fall back to the higher id first, so pages do
        // not shuffle equal times. For example, offset 20 with count 10 returns the 21st to 30th
        // newest messages.
        Cursor c = dbUtil.query("select id, title, content, create_time from cs_push order by create_time desc, id desc limit ? offset ?",
                new String[]{String.valueOf(count), String.valueOf(offset)});
        while (c.moveToNext()) {
            PushInfo info = new PushInfo();
            info.setId(c.getInt(0));
            info.setTitle(c.getString(1));
            info.setContent(c.getString(2));
            info.setCreate_time(c.getString(3));
            infos.add(info);
        }
        c.close();
        return infos;
    }
}
