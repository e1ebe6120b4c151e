package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The one database of the app and its schema. Readings, day and week averages and unclaimed
 * readings share the cs_role_data column layout, because RoleDataDBUtil reads rows by position.
 */
public class DBUtil extends SQLiteOpenHelper {
    private static final String DB_NAME = "solbevio.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_ROLE_DATA_DAY = "cs_role_data_day";
    public static final String TABLE_ROLE_DATA_WEEK = "cs_role_data_week";
    public static final String TABLE_WEIGHT_TMP = "cs_weight_tmp";
    private static final String[] ACCOUNT_TABLES = {"cs_role_data", TABLE_ROLE_DATA_DAY,
            TABLE_ROLE_DATA_WEEK, TABLE_WEIGHT_TMP, "cs_role", "cs_scale", "cs_remind", "cs_sync_data"};
    private static DBUtil instance;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private DBUtil(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DBUtil(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String roleData = RoleDataDBUtil.CREATE_TABLE_ROLE_DATA;
        db.execSQL(roleData);
        db.execSQL(roleData.replace("cs_role_data ", TABLE_ROLE_DATA_DAY + " "));
        db.execSQL(roleData.replace("cs_role_data ", TABLE_ROLE_DATA_WEEK + " "));
        db.execSQL(roleData.replace("cs_role_data ", TABLE_WEIGHT_TMP + " "));
        db.execSQL("create table if not exists cs_role (id integer primary key on conflict replace, "
                + "account_id integer not null, nickname varchar(50), sex varchar(4), height integer, "
                + "birthday varchar(20), weight_goal float, icon_image_path varchar(200), "
                + "create_time varchar(20), is_skip integer)");
        db.execSQL("create table if not exists cs_scale (mac varchar(20) primary key on conflict replace, "
                + "name varchar(50), version integer, type_id integer, product_id integer, "
                + "procotal_type integer, account_id integer, last_time varchar(20))");
        db.execSQL("create table if not exists cs_remind (id integer primary key on conflict replace, "
                + "account_id integer, remind_time varchar(10), is_open integer, once_open integer, "
                + "mon_open integer, tue_open integer, wed_open integer, thu_open integer, "
                + "fri_open integer, sat_open integer, sun_open integer)");
        db.execSQL("create table if not exists cs_push (id integer primary key autoincrement, "
                + "title varchar(100), content text, create_time varchar(20))");
        db.execSQL("create table if not exists cs_sync_data (account_id integer not null, "
                + "role_id bigint not null, start_time bigint, last_sync_time bigint, "
                + "primary key(account_id, role_id) on conflict replace)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * RoleDataDBUtil's synchronized blocks open the database here and close it themselves, so this
     * first waits, letting go of the helper's lock meanwhile, until no other thread holds the read lock.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        while (lock.getReadLockCount() > lock.getReadHoldCount()) {
            try {
                wait(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return super.getWritableDatabase();
    }

    public Lock getReadLock() {
        return lock.readLock();
    }

    public long insert(String table, ContentValues values) {
        lock.writeLock().lock();
        try {
            synchronized (this) {
                return getWritableDatabase().insert(table, null, values);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public int delete(String table, String where, String[] args) {
        lock.writeLock().lock();
        try {
            synchronized (this) {
                return getWritableDatabase().delete(table, where, args);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        lock.writeLock().lock();
        try {
            synchronized (this) {
                return getWritableDatabase().update(table, values, where, args);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Updates the reading of a role at a time, the key of the reading tables.
     */
    public int update(String table, String weightTime, int roleId, ContentValues values) {
        return update(table, values, "weight_time=? and role_id=?",
                new String[]{weightTime, String.valueOf(roleId)});
    }

    public Cursor query(String sql) {
        return query(sql, null);
    }

    /**
     * Runs and reads the query under the helper's lock, which close() takes too, so that a close
     * on another thread neither comes between opening and querying nor cuts the rows short.
     */
    public synchronized Cursor query(String sql, String[] args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        cursor.getCount();
        return cursor;
    }

    /**
     * Closes the database unless another reader still holds the read lock.
     */
    public void closeDB() {
        if (lock.getReadLockCount() <= 1) {
            close();
        }
    }

    /**
     * Removes everything stored for an account, and the push messages.
     */
    public void clearTables(int accountId) {
        for (String table : ACCOUNT_TABLES) {
            delete(table, "account_id=?", new String[]{String.valueOf(accountId)});
        }
        delete("cs_push", null, null);
    }
}
