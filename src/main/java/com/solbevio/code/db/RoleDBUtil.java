/*
 * Reads and writes roles in the cs_role table through the shared DBUtil. RoleInfo objects become
 * ContentValues for inserts and updates, and rows become RoleInfo objects by column name. Single
 * rows are edited and removed by id alone. Any lookup that can return several roles sorts them by
 * id, so the lowest id comes first. Counting runs a separate count query and loads no rows.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solbevio.mode.RoleInfo;

import java.util.ArrayList;

/**
 * The account's roles (members). The main role is the account's first one, so lists are ordered
 * by id.
 */
public class RoleDBUtil {
    private static RoleDBUtil instance;
    private DBUtil dbUtil;

    private RoleDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
    }

    public static synchronized RoleDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RoleDBUtil(context);
        }
        return instance;
    }

    /**
     * The id comes from RoleInfo; cs_role's key replaces on conflict, so creating a role with an
     * existing id overwrites it.
     */
    public long createRole(RoleInfo role) {
        return dbUtil.insert("cs_role", toValues(role));
    }

    public int modifyRole(RoleInfo role) {
        // Every column is rewritten from the object, so fields left unset in role overwrite the
        // stored values.
        return dbUtil.update("cs_role", toValues(role), "id=?", new String[]{String.valueOf(role.getId())});
    }

    /**
     * Only the id of role is used to pick the row.
     */
    public int removeRole(RoleInfo role) {
        return dbUtil.delete("cs_role", "id=?", new String[]{String.valueOf(role.getId())});
    }

    public void clearRole() {
        // Removes the roles of every account, not only one account's.
        dbUtil.delete("cs_role", null, null);
    }

    public RoleInfo findRoleById(int id) {
        // Null when no role has that id.
        ArrayList<RoleInfo> roles = find("select * from cs_role where id=?", new String[]{String.valueOf(id)});
        return roles.isEmpty() ? null : roles.get(0);
    }

    public ArrayList<RoleInfo> findRoleAllByAccountId(int accountId) {
        return find("select * from cs_role where account_id=? order by id", new String[]{String.valueOf(accountId)});
    }

    public ArrayList<RoleInfo> findRoleByIdList(ArrayList<Integer> ids) {
        // Null or empty input returns an empty list without touching the database.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // One placeholder per id: ids 3, 7, 9 give "?,?,?" with arguments "3", "7", "9". A
        // repeated id still matches its row only once.
        StringBuilder marks = new StringBuilder();
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        return find("select * from cs_role where id in (" + marks + ") order by id", args);
    }

    public int getRoleCount(int accountId) {
        Cursor cursor = dbUtil.query("select count(*) from cs_role where account_id=?", new String[]{String.valueOf(accountId)});
        // count(*) always yields a row; the 0 fallback only covers an empty cursor.
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * Columns are looked up by name, so the layout of select * may change without breaking the
     * mapping.
     */
    private ArrayList<RoleInfo> find(String sql, String[] args) {
        ArrayList<RoleInfo> roles = new ArrayList<>();
        Cursor c = dbUtil.query(sql, args);
        while (c.moveToNext()) {
            RoleInfo role = new RoleInfo();
            role.setId(c.getInt(c.getColumnIndex("id")));
            role.setAccount_id(c.getInt(c.getColumnIndex("account_id")));
            role.setNickname(c.getString(c.getColumnIndex("nickname")));
            role.setSex(c.getString(c.getColumnIndex("sex")));
            role.setHeight(c.getInt(c.getColumnIndex("height")));
            role.setBirthday(c.getString(c.getColumnIndex("birthday")));
            role.setWeight_goal(c.getFloat(c.getColumnIndex("weight_goal")));
            role.setIcon_image_path(c.getString(c.getColumnIndex("icon_image_path")));
            role.setCreate_time(c.getString(c.getColumnIndex("create_time")));
            role.setIsSkip(c.getInt(c.getColumnIndex("is_skip")));
            roles.add(role);
        }
        c.close();
        return roles;
    }

    private ContentValues toValues(RoleInfo role) {
        ContentValues cv = new ContentValues();
        // The id is always written, so the caller, not the database, decides it.
        cv.put("id", role.getId());
        cv.put("account_id", role.getAccount_id());
        cv.put("nickname", role.getNickname());
        cv.put("sex", role.getSex());
        cv.put("height", role.getHeight());
        cv.put("birthday", role.getBirthday());
        cv.put("weight_goal", role.getWeight_goal());
        cv.put("icon_image_path", role.getIcon_image_path());
        cv.put("create_time", role.getCreate_time());
        // Stored as an integer flag.
        cv.put("is_skip", role.getIsSkip());
        return cv;
    }
}
