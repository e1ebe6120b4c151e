/*
 * Persists bound scales in cs_scale. create writes one row from a ScaleInfo, remove deletes by
 * MAC, and findALL reads every row back into ScaleInfo objects. All three go through the shared
 * DBUtil singleton. The column names used on write and on read have to stay in step, since findALL
 * looks each one up by name.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solbevio.mode.ScaleInfo;

import java.util.ArrayList;

/**
 * The bound scales, one row per MAC address.
 */
public class ScaleInfoDB {
    private static ScaleInfoDB instance;
    private DBUtil dbUtil;

    private ScaleInfoDB(Context context) {
        dbUtil = DBUtil.getInstance(context);
    }

    public static synchronized ScaleInfoDB getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleInfoDB(context);
        }
        return instance;
    }

    public long create(ScaleInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("mac", info.getMac());
        cv.put("name", info.getName());
        cv.put("version", info.getVersion());
        cv.put("type_id", info.getType_id());
        cv.put("product_id", info.getProduct_id());
        cv.put("procotal_type", info.getProcotalType());
        cv.put("account_id", info.getAccount_id());
        cv.put("last_time", info.getLast_time());
        // These column keys, including procotal_type as spelled, must match both the table's
        // columns and the names findALL looks up.
        return dbUtil.insert("cs_scale", cv);
    }

    public int remove(ScaleInfo info) {
        // Only the MAC decides which row goes; the other fields of info play no part.
        return dbUtil.delete("cs_scale", "mac=?", new String[]{info.getMac()});
    }

    public ArrayList<ScaleInfo> findALL() {
        ArrayList<ScaleInfo> infos = new ArrayList<>();
        // Rows come back ordered by ascending last_time.
        Cursor c = dbUtil.query("select * from cs_scale order by last_time");
        while (c.moveToNext()) {
            ScaleInfo info = new ScaleInfo();
            // Columns are looked up by name, so their position in the table does not matter.
            info.setMac(c.getString(c.getColumnIndex("mac")));
            info.setName(c.getString(c.getColumnIndex("name")));
            info.setVersion(c.getInt(c.getColumnIndex("version")));
            info.setType_id(c.getInt(c.getColumnIndex("type_id")));
            info.setProduct_id(c.getInt(c.getColumnIndex("product_id")));
            info.setProcotalType(c.getInt(c.getColumnIndex("procotal_type")));
            info.setAccount_id(c.getInt(c.getColumnIndex("account_id")));
            info.setLast_time(c.getString(c.getColumnIndex("last_time")));
            infos.add(info);
        }
        // The cursor is closed only after every row has been copied out.
        c.close();
        return infos;
    }
}
