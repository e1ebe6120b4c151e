/*
 * Stores and queries weighing records in the cs_role_data SQLite table through a shared DBUtil
 * instance. Writes go through instansContentValues, which maps a WeightEntity onto the table's
 * columns. Reads map every selected row back through initWeightEntity, which depends on the column
 * order in CREATE_TABLE_ROLE_DATA. Some queries serialize on the monitor of dbUtil, and others
 * hold DBUtil's read lock, which is a separate java.util.concurrent Lock and not that monitor.
 * Rows are keyed by (role_id, weight_time). An isdelete flag marks soft-deleted rows, and id=0 is
 * what findUnSyncRoleDatasByRoleId treats as not yet synced.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

public class RoleDataDBUtil {
    private static final String TAG = "RoleDataDBUtil";
    private DBUtil dbUtil;//操作数据库的工具类
    private static PrefsUtil mPrefsUtil;
    private static RoleDataDBUtil instance;

    public RoleDataDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
        mPrefsUtil = PrefsUtil.getInstance(context);
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same one afterwards.
     * The method is not synchronized, and the constructor stays public, so other instances can
     * still be built directly.
     */
    public static RoleDataDBUtil getInstance(Context context) {
        instance = instance == null ? new RoleDataDBUtil(context) : instance;
        return instance;
    }

    /**
     * The composite primary key with "on conflict replace" means that inserting a second row with
     * the same role_id and weight_time deletes the old row and keeps the new one. id is not part
     * of the key, so several rows may share an id, for example many rows with id 0.
     */
    public final static String CREATE_TABLE_ROLE_DATA = "create table if not exists cs_role_data "
            + "(id bigint not null, "
            + "weight float null," + "weight_time date null,"
            + "bmi float null," + "axunge float null,"
            + "bone integer null," + "muscle float null,"
            + "water float null," + "metabolism float null,"
            + "body_age float null," + "viscera float null,"
            + "account_id integer not null, role_id integer not null,"
            + "sync_time date null," + "isdelete integer not null,"
            + "scaleweight varchar(20) null,"
            + "scaleproperty integer null," + "productid integer not null,"
            + "height integer null," + "sex integer null," + "age integer null,"
            + "r1 float null,"
            + "score integer null," + "bw float null,"
            + "primary key(role_id,weight_time) on conflict replace)";

    /**
     * 创建备孕档案称重数据
     */
    public long createRoleData(WeightEntity info) {
        // Relies on the table's conflict clause, so a record whose role and time already exist
        // overwrites that row instead of failing.
        return dbUtil.insert("cs_role_data", instansContentValues(info));
    }

    /**
     * 批量创建备孕档案称重数据
     */
    public void createListRoleData(ArrayList<WeightEntity> infos) {
        // Each record is inserted on its own, with no shared transaction in this method. If two
        // entries carry the same role_id and weight_time, the later one replaces the earlier one.
        for (WeightEntity info : infos) {
            createRoleData(info);
        }
    }

    /**
     * 根据id号移除role data
     */
    public int removeRoleData(long id) {
        // id is not unique in this table, so every row carrying this id is deleted. Passing 0
        // removes all rows that still have the unsynced id 0.
        return dbUtil.delete("cs_role_data", "id=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * 根据role_id移除role data
     */
    public int removeRoleDataByRoleId(long roleId) {
        return dbUtil.delete("cs_role_data", "role_id=?",
                new String[]{String.valueOf(roleId)});
    }

    /**
     * 根据role_id、称重日期移除role data
     */
    public int removeRoleData(long role_id, String dateTime) {
        // dateTime is compared as raw text, so it must match the stored weight_time string
        // exactly. This method does not normalize it through datetime().
        return dbUtil.delete("cs_role_data", "role_id=? and weight_time=?",
                new String[]{String.valueOf(role_id), dateTime});
    }

    /**
     * 修改备孕档案称重数据
     */
    public int modifyRoleDataByTime(WeightEntity roleData) {
        // A null entity returns 0 without touching the database. Otherwise the entity's
        // weight_time and role_id, which together form the table key, are handed to DBUtil.update
        // along with the full column set.
        return roleData == null ? 0 : dbUtil.update("cs_role_data",
                roleData.getWeight_time(), roleData.getRole_id(),
                instansContentValues(roleData));
    }

    /**
     * Every column is written, including id and isdelete, so an update built from this replaces
     * all stored values of the row.
     */
    public ContentValues instansContentValues(WeightEntity roleData) {
        ContentValues cv = new ContentValues();
        cv.put("id", roleData.getId());
        cv.put("weight", roleData.getWeight());
        cv.put("weight_time", roleData.getWeight_time());
        cv.put("bmi", roleData.getBmi());
        cv.put("axunge", roleData.getAxunge());
        cv.put("bone", roleData.getBone());
        cv.put("muscle", roleData.getMuscle());
        cv.put("water", roleData.getWater());
        cv.put("metabolism", roleData.getMetabolism());
        cv.put("body_age", roleData.getBody_age());
        cv.put("viscera", roleData.getViscera());
        cv.put("account_id", roleData.getAccount_id());
        cv.put("role_id", roleData.getRole_id());
        cv.put("sync_time", roleData.getSync_time());
        cv.put("isdelete", roleData.getIsdelete());
        cv.put("scaleweight", roleData.getScaleWeight());
        cv.put("scaleproperty", roleData.getScaleProperty());
        cv.put("productid", roleData.getProductid());
        cv.put("height", roleData.getHeight());
        cv.put("sex", roleData.getSex());
        cv.put("age", roleData.getAge());
        cv.put("r1", roleData.getR1());
        cv.put("score", roleData.getScore());
        // bw is derived only when the entity carries 0 and StandardUtil has a current role. In
        // that case the sex is narrowed to a byte and passed with the height to
        // StandardUtil.getBW. Otherwise the stored bw stays exactly what the entity held,
        // including 0.
        if (roleData.getBw() == 0) {
            if (StandardUtil.getRoleInfo() != null) {
                cv.put("bw", StandardUtil.getBW((byte) roleData.getSex(), roleData.getHeight()));
            } else {
                cv.put("bw", roleData.getBw());
            }
        } else {
            cv.put("bw", roleData.getBw());
        }
        return cv;
    }

    /**
     * 根据备孕档案ID和称重日期查询备孕档案称重数据
     */
    public WeightEntity findRoleDataByRoleIdAndTime(int role_id, String dataTime) {
        // datetime(?) normalizes the argument, so stored weight_time values must be in that same
        // normalized text form for the equality to match. The key allows at most one row per role
        // and time, so the loop yields that row or leaves null.
        synchronized (dbUtil) {
            WeightEntity roleData = null;
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data where role_id=" + role_id + " and weight_time=datetime(?)";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(dataTime)});
            while (cursor.moveToNext()) {
                roleData = initWeightEntity(cursor);
            }
            cursor.close();
            db.close();
            return roleData;
        }
    }

    /**
     * 查询时间段内的平均体重
     */
    public float findLastRoleDataByTimeAndRoleId(String startTime, String endTime,
                                                 int role_id) {
        synchronized (dbUtil) {
            float averageWeight = 0;
            // Averages only positive weights, so zero readings do not pull the mean down. Bounds
            // are inclusive, and the comparison is plain text, so startTime and endTime must use
            // the stored date format. With no matching rows, avg returns NULL in a single result
            // row.
            Cursor cursor = dbUtil.query("select avg(weight) from cs_role_data" +
                    " where weight_time >= '" + startTime + "' and weight_time <='" + endTime + "'" + " and role_id=" + role_id + " and weight>0 ");
            while (cursor.moveToNext()) {
                averageWeight = cursor.getFloat(0);
            }
            cursor.close();
            return averageWeight;
        }
    }

    /**
     * 根据时间查询备孕档案称重数据
     */
    public WeightEntity findLastRoleDataByTimeAndRoleId(String time, int role_id) {
        synchronized (dbUtil) {
            WeightEntity roleData = null;
            // A strict "<" with descending order and limit 0,1 picks the closest earlier record:
            // with records at times t1 < t2 < t3 and time = t3, this returns t2. It returns null
            // when nothing is earlier. Soft-deleted rows are not excluded here.
            Cursor cursor = dbUtil.query("select * from cs_role_data" +
                    " where role_id=" + role_id +
                    " and weight_time<datetime('" + time + "') order by weight_time desc limit 0,1");
            while (cursor.moveToNext()) {
                roleData = initWeightEntity(cursor);
            }
            cursor.close();
            return roleData;
        }
    }

    /**
     * 根据角色号查询其的所有称重记录
     */
    public ArrayList<WeightEntity> findAllRoleDataByRoleId(int role_id) {
        // Unlike most readers here, this one includes rows with isdelete=1 and returns newest
        // first.
        ArrayList<WeightEntity> roleDatas = new ArrayList<WeightEntity>();
        synchronized (dbUtil) {

            Cursor cursor = dbUtil
                    .query("select * from cs_role_data where role_id=" + role_id + " order by weight_time desc ");
            while (cursor.moveToNext()) {
                WeightEntity roleData = initWeightEntity(cursor);
                roleDatas.add(roleData);
            }
            cursor.close();
            return roleDatas;
        }
    }

    /**
     * Reads by position, so index 0 is id and index 23 is bw, exactly following
     * CREATE_TABLE_ROLE_DATA. Adding a column anywhere but at the end of the table would shift
     * every later index. Any query passed in must select all columns in table order. bone is
     * declared integer but read as a float.
     */
    public WeightEntity initWeightEntity(Cursor cursor) {
        WeightEntity roleData = new WeightEntity();
        roleData.setId(cursor.getLong(0));
        roleData.setWeight(cursor.getFloat(1));
        roleData.setWeight_time(cursor.getString(2));
        roleData.setBmi(cursor.getFloat(3));
        roleData.setAxunge(cursor.getFloat(4));
        roleData.setBone(cursor.getFloat(5));
        roleData.setMuscle(cursor.getFloat(6));
        roleData.setWater(cursor.getFloat(7));
        roleData.setMetabolism(cursor.getFloat(8));
        roleData.setBody_age(cursor.getFloat(9));
        roleData.setViscera(cursor.getFloat(10));
        roleData.setAccount_id(cursor.getInt(11));
        roleData.setRole_id(cursor.getInt(12));
        roleData.setSync_time(cursor.getString(13));
        roleData.setIsdelete(cursor.getInt(14));
        roleData.setScaleWeight(cursor.getString(15));
        roleData.setScaleProperty((byte) cursor.getInt(16));
        roleData.setProductid(cursor.getInt(17));
        roleData.setHeight(cursor.getInt(18));
        roleData.setSex(cursor.getInt(19));
        roleData.setAge(cursor.getInt(20));
        roleData.setR1(cursor.getFloat(21));
        roleData.setScore(cursor.getInt(22));
        roleData.setBw(cursor.getFloat(23));
        return roleData;
    }

    /**
     * 根据时间查询备孕档案称重数据
     */
    public WeightEntity findNextRoleDataByTimeAndRoleId(String time,
                                                        int role_id) {
        synchronized (dbUtil) {
            WeightEntity roleData = null;
            // The mirror of the earlier-record lookup: a strict ">" with ascending order returns
            // the closest later record, or null if none.
            Cursor cursor = dbUtil.query("select * from cs_role_data " +
                    "where role_id=" + role_id +
                    " and weight_time>datetime('" + time + "') order by weight_time asc limit 0,1");
            while (cursor.moveToNext()) {
                roleData = initWeightEntity(cursor);
            }
            cursor.close();
            return roleData;
        }
    }

    /**
     * 根据账户ID分页查询称重记录
     */
    public ArrayList<WeightEntity> findRoleDataAllByAccountId(int account_id,
                                                              int offset, int limit) {
        synchronized (dbUtil) {
            ArrayList<WeightEntity> roleDatas = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            // offset and limit page through the account's live rows, newest first. For example,
            // offset 20 with limit 10 returns the 21st through 30th most recent rows.
            String sql = "select * from cs_role_data where isdelete=0 and account_id="
                    + account_id + " order by weight_time desc " + "limit " + offset + "," + limit;
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                WeightEntity roleData = initWeightEntity(cursor);
                roleDatas.add(roleData);
            }
            cursor.close();
            db.close();
            return roleDatas;
        }
    }

    /**
     * 根据角色ID和账户ID查询备孕档案最新的称重数据
     */
    public WeightEntity findLastRoleDataByRoleId(RoleInfo roleInfo) {
        WeightEntity roleData = null;
        // Holds DBUtil's read lock instead of the dbUtil monitor, and releases it in finally after
        // the cursor and DBUtil's connection are closed.
        Lock readLock = dbUtil.getReadLock();
        readLock.lock();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbUtil.getReadableDatabase();
            // Filters by both account and role, so a role id reused under another account does not
            // match.
            String sql = "select * from cs_role_data where isdelete=0 and account_id=? and role_id=? "
                    + "order by weight_time desc limit 0,1";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(roleInfo.getAccount_id()),
                    String.valueOf(roleInfo.getId())});
            // At most one row is read because of limit 0,1, so roleData ends as the newest live
            // record or null.
            while (cursor.isClosed() ? getCursor(roleInfo).moveToNext() : cursor.moveToNext()) {
                roleData = initWeightEntity(cursor);
            }

        } finally {
            if (cursor != null)
                cursor.close();
            dbUtil.closeDB();
            readLock.unlock();
        }
        return roleData;
    }

    //游标已关闭时重新查询
    private Cursor getCursor(RoleInfo roleInfo) {
        // Builds the same newest-live-record query as findLastRoleDataByRoleId and returns the
        // open cursor to the caller.
        SQLiteDatabase db = dbUtil.getReadableDatabase();
        String sql = "select * from cs_role_data where isdelete=0 and account_id=? and role_id=? "
                + "order by weight_time desc limit 0,1";
        return db.rawQuery(sql, new String[]{String.valueOf(roleInfo.getAccount_id()),
                String.valueOf(roleInfo.getId())});
    }

    /**
     * 查询备孕档案所有的称重数据
     */
    public ArrayList<WeightEntity> findRoleData(RoleInfo roleInfo) {
        ArrayList<WeightEntity> roleDatas;
        Lock readLock = dbUtil.getReadLock();
        readLock.lock();
        try {
            roleDatas = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getReadableDatabase();
            // Returns every live row of the role under its account, newest first. An empty list
            // means no rows, never null.
            String sql = "select * from cs_role_data where account_id=? and role_id=? and isdelete=0 order by weight_time desc";
            Cursor cursor = db.rawQuery(sql, new String[]{roleInfo.getAccount_id() + "", roleInfo.getId() + ""});
            while (cursor.moveToNext()) {
                WeightEntity roleData = initWeightEntity(cursor);
                roleDatas.add(roleData);
            }
            cursor.close();
            dbUtil.closeDB();
        } finally {
            readLock.unlock();
        }
        return roleDatas;
    }


    //查询倒数第二条称重数据
    public WeightEntity findReciprocalSecondRoleDataByRoleId(RoleInfo roleInfo) {
        WeightEntity roleData = null;
        Lock readLock = dbUtil.getReadLock();
        readLock.lock();
        try {
            SQLiteDatabase db = dbUtil.getReadableDatabase();
            // limit 1,1 skips the newest row and takes the next one, so with records at t1 < t2 <
            // t3 the result is t2. It is null when the role has fewer than two live rows.
            String sql = "select * from cs_role_data where isdelete=0 and account_id=? and role_id=? "
                    + "order by weight_time desc limit 1,1";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(roleInfo.getAccount_id()),
                    String.valueOf(roleInfo.getId())});
            while (cursor.moveToNext()) {
                roleData = initWeightEntity(cursor);
            }
            cursor.close();
            dbUtil.closeDB();
        } finally {
            readLock.unlock();
        }
        return roleData;
    }

    /**
     * 根据roledata的id查询备孕档案称重数据
     */
    public WeightEntity findRoleDataById(long id) {
        synchronized (dbUtil) {
            WeightEntity roleData = null;
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            // Matches on id alone, and id is not unique, so when several rows share it the loop
            // keeps the last one the cursor returns.
            String sql = "select * from cs_role_data where id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{id + ""});
            while (cursor.moveToNext()) {
                roleData = initWeightEntity(cursor);
            }
            cursor.close();
            db.close();
            return roleData;
        }
    }

    /**
     * 根据角色ID查询备孕档案最新的称重数据
     */
    public WeightEntity findLastRoleDataByRoleId(int role_id) {
        synchronized (dbUtil) {
            WeightEntity roleData = null;
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            // Unlike the RoleInfo overload, this one ignores account_id, so it returns the newest
            // live row for the role across all accounts.
            String sql = "select * from cs_role_data where isdelete=0 and role_id=? "
                    + "order by weight_time desc limit 0,1";
            Cursor cursor = db.rawQuery(sql, new String[]{role_id + ""});
            while (cursor.moveToNext()) {
                roleData = initWeightEntity(cursor);
            }
            cursor.close();
            db.close();
            return roleData;
        }
    }

    /**
     * 查询角色下所有被删除的数据
     */
    public ArrayList<Long> findDeleteRoleDatasByRoleId(int role_id) {
        synchronized (dbUtil) {
            ArrayList<Long> roleDatas = new ArrayList<Long>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            // Collects only the ids of soft-deleted rows, taken from column 0, without building
            // entities.
            String sql = "select * from cs_role_data where role_id=" + role_id
                    + " and isdelete=1";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                roleDatas.add(cursor.getLong(0));
            }
            cursor.close();
            db.close();
            return roleDatas;
        }
    }

    /**
     * 查询所有没有同步的数据
     */
    public ArrayList<WeightEntity> findUnSyncRoleDatasByRoleId(int role_id) {
        synchronized (dbUtil) {
            ArrayList<WeightEntity> roleDatas = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            // id=0 is the marker for rows not yet synced. Soft-deleted rows are left out.
            String sql = "select * from cs_role_data where role_id=" + role_id
                    + " and id=0 and isdelete=0";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                WeightEntity roleData = initWeightEntity(cursor);
                roleDatas.add(roleData);
            }
            cursor.close();
            db.close();
            return roleDatas;
        }

    }

    /**
     * 查询截止时间之前指定条数的历史数据
     */
    public ArrayList<WeightEntity> find(long account_id, long role_id, int sum,
                                        String enddate) {
        Lock readLock = dbUtil.getReadLock();
        readLock.lock();
        Cursor cursor = null;
        try {
            ArrayList<WeightEntity> roleDatas = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getReadableDatabase();
            // sum is concatenated into the limit clause, so sum=5 yields at most the five newest
            // live rows strictly before enddate.
            String sql = "select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? "
                    + "order by weight_time desc limit " + sum;
            cursor = db.rawQuery(sql, new String[]{account_id + "", role_id + "", enddate});
            // The list comes back newest first, and it is empty when nothing precedes enddate.
            while (cursor.isClosed() ? getfindCursor(account_id, role_id, sum, enddate).moveToNext() : cursor.moveToNext()) {
                WeightEntity roleData = initWeightEntity(cursor);
                roleDatas.add(roleData);
            }
            return roleDatas;
        } finally {
            if (cursor != null)
                cursor.close();
            dbUtil.closeDB();
            readLock.unlock();
        }
    }

    private Cursor getfindCursor(long account_id, long role_id, int sum, String enddate) {
        SQLiteDatabase db = dbUtil.getReadableDatabase();
        String sql = "select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? "
                + "order by weight_time desc limit " + sum;
        return db.rawQuery(sql, new String[]{account_id + "", role_id + "", enddate});
    }

    /**
     * 查询截止时间所在月份内、截止时间之前的数据
     */
    public ArrayList<WeightEntity> findHistroyMonthData(long account_id, long role_id, String enddate) {
        Lock readLock = dbUtil.getReadLock();
        readLock.lock();
        Cursor cursor = null;
        try {
            ArrayList<WeightEntity> roleDatas = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getReadableDatabase();
            // Combines two conditions: rows strictly before enddate, and rows whose weight_time
            // starts with the first seven characters of enddate. A value of the form "YYYY-MM-DD
            // ..." gives the prefix "YYYY-MM%", so only earlier rows in that same month are
            // returned.
            String sql = "select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? and weight_time like ?"
                    + "  order by weight_time desc";
            // enddate must be non-null and at least seven characters long, or substring throws
            // before the query runs.
            cursor = db.rawQuery(sql, new String[]{account_id + "", role_id + "", enddate, enddate.substring(0, 7) + "%"});
            while (cursor.isClosed() ? getfindHistroyMonthDataCursor(account_id, role_id, enddate).moveToNext() : cursor.moveToNext()) {
                WeightEntity roleData = initWeightEntity(cursor);
                roleDatas.add(roleData);
            }
            return roleDatas;
        } finally {
            if (cursor != null)
                cursor.close();
            dbUtil.closeDB();
            readLock.unlock();
        }
    }

    private Cursor getfindHistroyMonthDataCursor(long account_id, long role_id, String enddate) {
        SQLiteDatabase db = dbUtil.getReadableDatabase();
        String sql = "select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? and weight_time like ?"
                + "  order by weight_time desc";
        return db.rawQuery(sql, new String[]{account_id + "", role_id + "", enddate, enddate.substring(0, 7) + "%"});
    }

    /**
     * 根据角色号、称重时间前缀查询其的所有称重记录
     */
    public ArrayList<WeightEntity> findDayRoleDataAllByRoleIdAndTime(int role_id, String clause) {
        synchronized (dbUtil) {
            ArrayList<WeightEntity> roleDatas = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            // clause is used as a prefix, so a date prefix selects that day's live rows. An empty
            // clause becomes "%" and matches every live row of the role.
            String sql = "select * from cs_role_data where isdelete=0 and role_id=" + role_id + " and weight_time like ? order by weight_time desc";
            Cursor cursor = db.rawQuery(sql, new String[]{clause + "%"});
            while (cursor.moveToNext()) {
                WeightEntity roleData = initWeightEntity(cursor);
                roleDatas.add(roleData);
            }
            cursor.close();
            db.close();
            return roleDatas;
        }
    }

    public ArrayList<WeightEntity> findRoleDataBetweenTime(String tableName,
                                                           String timeField, int role_id, String startTime, String endTime) {
        synchronized (dbUtil) {
            ArrayList<WeightEntity> roleDatas = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            // tableName and timeField are inserted into the SQL text. The rows are mapped through
            // initWeightEntity, so the table must share cs_role_data's column layout. BETWEEN
            // includes both ends, and no isdelete filter applies.
            String sql = "select * from " + tableName + " where " + timeField
                    + " Between ? and ? and role_id=" + role_id;
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startTime), String.valueOf(endTime)});
            while (cursor.moveToNext()) {
                WeightEntity roleData = initWeightEntity(cursor);
                roleDatas.add(roleData);
            }
            cursor.close();
            db.close();
            return roleDatas;
        }
    }

    public ArrayList<WeightEntity> findRoleDataBetweenTimeLess(
            String tableName, String timeField, int role_id, String startTime,
            String endTime) {
        synchronized (dbUtil) {
            ArrayList<WeightEntity> roleDatas = new ArrayList<WeightEntity>();
            // Normalizes the stored column with datetime() and compares it to the bounds as text,
            // giving a half-open range: startTime is included and endTime is excluded. Both bounds
            // must therefore be in datetime()'s output format.
            String sql = "select * from " + tableName + " where datetime("
                    + timeField + ")>='" + startTime + "' and datetime("
                    + timeField + ")<'" + endTime + "' and role_id=" + role_id;
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                WeightEntity roleData = initWeightEntity(cursor);
                roleDatas.add(roleData);
            }
            cursor.close();
            return roleDatas;
        }
    }

    public ArrayList<WeightEntity> findRoleDataOneMonthSingle(RoleInfo roleInfo, String monthStart, String monthEnd) {
        synchronized (dbUtil) {
            ArrayList<WeightEntity> roleDatas = new ArrayList<WeightEntity>();
            // Both month bounds are inclusive, and only live rows of this role and account are
            // kept. The order is by weight descending, so the first element is the heaviest
            // reading, not the latest one.
            String sql = "select * from cs_role_data where weight_time>= '" + monthStart +
                    "' and weight_time<= '" + monthEnd + "' and role_id=" + roleInfo.getId() + " and account_id=" + roleInfo.getAccount_id() + " and isdelete=0" +
                    " order by weight desc";
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                WeightEntity roleData = initWeightEntity(cursor);
                roleDatas.add(roleData);
            }
            cursor.close();
            return roleDatas;
        }
    }

}
