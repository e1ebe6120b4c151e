/*
 * Central singleton that sits between the screens and the stored data. It keeps account, role,
 * unit and app-state values in PrefsUtil and raw weigh-in rows, per-day averages and per-week
 * averages in the DBUtil helpers. It turns scale readings into unsaved WeightEntity objects and
 * matches a reading to a role by comparing it with each role's latest weight. It turns one
 * measurement into an ordered list of display maps for a report. It rebuilds the day and week
 * averages for changed dates and then broadcasts UPDATE_DATA_FNISH. The context and instance are
 * static and scaleInfo lives only in memory, so setScale must run before any method that reads the
 * scale.
 */
package com.solbevio.code.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.solbevio.code.R;
import com.solbevio.code.algorithm.CsAlgoBuilder;
import com.solbevio.code.db.DBUtil;
import com.solbevio.code.db.PushDataDBUtil;
import com.solbevio.code.db.RemindWeightDBUtil;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.RoleDataDayDBUtil;
import com.solbevio.code.db.RoleDataWeekDBUtil;
import com.solbevio.code.db.SyncDataDBUtil;
import com.solbevio.code.util.CacheUtil;
import com.solbevio.code.util.DecimalFormatUtils;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.CategoryInfo;
import com.solbevio.mode.HeadInfo;
import com.solbevio.mode.PushInfo;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.SyncDataInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.mode.json.JsonCategoryInfo;
import com.solbevio.mode.json.JsonProductInfo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 数据对象
 */
public class DataEngine {

    private static final String BODYAGENAME = "BODYAGENAME";
    private static final String CORPULENTNAME = "CORPULENTNAME";
    private static final String PROTEINNAME = "PROTEINNAME";
    private static final String THINWEIGHTNAME = "THINWEIGHTNAME";

    /**
     * Tag passed to LogUtil.i by the bone and thin-weight report builders.
     */
    private final static String TAG = DataEngine.class.getSimpleName();
    /**
     * Created by the first getInstance call and reused after that. The constructor is public, so
     * each direct new DataEngine(...) also overwrites the static context below.
     */
    private static DataEngine instance;
    /**
     * Static and replaced by every constructor call. It is used for string and image resources,
     * the locale check, package info and LocalBroadcastManager.
     */
    private static Context context;

    /**
     * Helper singletons resolved once in the constructor. PrefsUtil holds key-value state such as
     * account, roles, units and app state. The RoleData, RoleDataDay and RoleDataWeek helpers hold
     * raw weigh-ins, daily averages and weekly averages, which compute and parseLocalRoleData keep
     * in step.
     */
    private PrefsUtil mPrefsUtil;
    private RoleDataDBUtil mRoleDataDBUtil;
    private RoleDBUtil mRoleDBUtil;
    private StandardUtil mStandardUtil;
    private CacheUtil mCacheUtil;
    private RemindWeightDBUtil mRemindWeightDBUtil;
    private PushDataDBUtil mPushDataDBUtil;
    private SyncDataDBUtil mSyncDataDBUtil;
    private RoleDataDayDBUtil mRoledataDayDBUtil;
    private RoleDataWeekDBUtil mRoleDataWeekDBUtil;

    /**
     * 账户数据加载完毕
     */
    public static final String KEY_ACCOUNT_LOAD_DATA_FINISHED = "KEY_ACCOUNT_LOAD_DATA_FINISHED";

    /**
     * Intent action sent through LocalBroadcastManager by parseLocalRoleData and notifyDateChange
     * once stored data has changed.
     */
    public static final String UPDATE_DATA_FNISH = "UPDATE_DATA_FNISH";

    /**
     * Held only in memory and not written to preferences. It stays null until setScale runs, so
     * isFatScale, isDeviceBounded and the five-argument csWeightRoleDataInfo depend on that call.
     */
    private ScaleInfo scaleInfo;

    /**
     * Progress of a multi-role load. parseRoleData with isNotify false broadcasts only when this
     * index equals the last position of roloes, and then resets both fields to 0 and null.
     */
    private int roloeIndex;
    private List<RoleInfo> roloes;

    public int getRoloeIndex() {
        return roloeIndex;
    }

    public void setRoloeIndex(int roloeIndex) {
        this.roloeIndex = roloeIndex;
    }

    public List<RoleInfo> getRoloes() {
        return roloes;
    }

    public void setRoloes(List<RoleInfo> roloes) {
        this.roloes = roloes;
    }

    /**
     * Each helper is fetched with the same context. The static context field is assigned before
     * any of the helpers, so later calls to getString or getPackageManager use the newest context.
     */
    public DataEngine(Context context) {
        DataEngine.context = context;
        mPrefsUtil = PrefsUtil.getInstance(context);
        mRoleDataDBUtil = RoleDataDBUtil.getInstance(context);
        mRoledataDayDBUtil = RoleDataDayDBUtil.getInstance(context);
        mRoleDataWeekDBUtil = RoleDataWeekDBUtil.getInstance(context);
        mRoleDBUtil = RoleDBUtil.getInstance(context);
        mStandardUtil = StandardUtil.getInstance(context);
        mCacheUtil = CacheUtil.getInstance(context);
        mRemindWeightDBUtil = RemindWeightDBUtil.getInstance(context);
        mPushDataDBUtil = PushDataDBUtil.getInstance(context);
        mSyncDataDBUtil = SyncDataDBUtil.getInstance(context);
    }

    /**
     * Only the context of the first call is kept. Later calls return the existing instance and
     * ignore their argument.
     */
    public static DataEngine getInstance(Context context) {
        if (instance == null)
            instance = new DataEngine(context);
        return instance;
    }

    /**
     * Compares the display name of the configuration locale's language with that of
     * Locale.CHINESE, both rendered in the default locale. Any Chinese variant such as zh_CN or
     * zh_TW therefore counts as Chinese.
     */
    public boolean isChinese() {
        String localLan = context.getResources().getConfiguration().locale.getDisplayLanguage();
        return localLan.equals(Locale.CHINESE.getDisplayLanguage());
    }


    /**
     * Both sync lookups are scoped to the account id read from preferences at call time, so they
     * follow whichever account was set last.
     */
    public long getSyncStartMin() {
        return mSyncDataDBUtil.findSyncStartMinByAccountId(getAccount().getId());
    }

    public long getSyncLastSyncMin() {
        return mSyncDataDBUtil.findSyncLastSyncMinByAccountId(getAccount().getId());
    }

    public void storeSyncDataInfo(SyncDataInfo info) {
        mSyncDataDBUtil.createSyncDataInfo(info);
    }

    /**
     * Looks up the sync row by the current account id together with the given role id.
     */
    public SyncDataInfo getSyncDataInfo(long role_id) {
        return mSyncDataDBUtil.findSyncDataInfoById(getAccount().getId(), role_id);
    }

    public void moditySyncDataInfo(SyncDataInfo dataInfo) {
        mSyncDataDBUtil.modifySyncDataInfoById(dataInfo);
    }

    public void storePushInfo(PushInfo info) {
        mPushDataDBUtil.createPushInfo(info);
    }

    /**
     * Pages through stored push messages, starting at offset and returning up to count entries, as
     * PushDataDBUtil interprets them.
     */
    public ArrayList<PushInfo> getPushInfo(int offset, int count) {
        return mPushDataDBUtil.findPushInfoWithCount(offset, count);
    }


    public void setJsonCategoryInfo(JsonCategoryInfo categoryInfo) {
        mPrefsUtil.setCategoryInfo(categoryInfo);
    }

    public JsonCategoryInfo getJsonCategoryInfo() {
        return mPrefsUtil.getCategoryInfo();
    }

    /**
     * Returns the category ids as strings, in list order. add(i, ...) always inserts at the
     * current end, so it behaves as a plain append. With no stored category info, or a null cate
     * list, the result is an empty list and never null.
     */
    public ArrayList<String> getCategories() {
        JsonCategoryInfo jsonCategoryInfo = getJsonCategoryInfo();
        ArrayList<String> categories = new ArrayList<>();
        if (jsonCategoryInfo != null) {
            ArrayList<CategoryInfo> categoryInfos = jsonCategoryInfo.getCate();
            if (categoryInfos != null) {
                for (int i = 0; i < categoryInfos.size(); i++) {
                    categories.add(i, categoryInfos.get(i).getId() + "");
                }
            }
        }
        return categories;
    }

    /**
     * Returns null when no category info is stored. Otherwise each category becomes an inner map
     * with color, checked set to false, and a Chinese or English title picked by isChinese. The
     * outer map is keyed by the id string, so a repeated id keeps only the last entry.
     */
    public Map<String, Map<String, Object>> onCategoryInfo() {
        JsonCategoryInfo categoryInfo = getJsonCategoryInfo();
        if (categoryInfo == null) {
            return null;
        }
        ArrayList<CategoryInfo> categoryInfos = categoryInfo.getCate();
        Map<String, Map<String, Object>> map = new HashMap<>();
        for (int i = 0; i < categoryInfos.size(); i++) {
            Map<String, Object> categoryMap = new HashMap<>();
            CategoryInfo info = categoryInfos.get(i);
            categoryMap.put("color", info.getBgcolor());
            categoryMap.put("checked", false);

            if (isChinese()) {
                categoryMap.put("title", info.getTitle());
            } else {
                categoryMap.put("title", info.getTitle_en());
            }
            map.put(info.getId() + "", categoryMap);
        }
        return map;
    }

    public void setNetworkState(int state) {
        mPrefsUtil.setNetworkState(state);
    }

    public int getNetworkState() {
        return mPrefsUtil.getNetworkState();
    }

    public void setProductMap(Map<String, JsonProductInfo> map) {
        mPrefsUtil.setProductMap(map);
    }

    public Map<String, JsonProductInfo> getProductMap() {
        return mPrefsUtil.getProductMap();
    }

    /**
     * A null or empty list is replaced by three closed reminders (is_open 0) with ids 1, 2 and 3
     * at 08:00, 12:00 and 18:00 for the given account. Every element, given or default, is then
     * inserted with createWeightRemind, one row each.
     */
    public void storeRemindWeightTime(ArrayList<RemindeWeightTimeInfo> timeInfos, int accountId) {
        if (timeInfos == null || timeInfos.size() == 0) {
            timeInfos = new ArrayList<>();
            RemindeWeightTimeInfo timeInfo = new RemindeWeightTimeInfo();
            timeInfo.setIs_open(0);
            timeInfo.setAccount_id(accountId);
            timeInfo.setId(1);
            timeInfo.setRemind_time("08:00");
            timeInfos.add(timeInfo);
            timeInfo = new RemindeWeightTimeInfo();
            timeInfo.setIs_open(0);
            timeInfo.setAccount_id(accountId);
            timeInfo.setId(2);
            timeInfo.setRemind_time("12:00");
            timeInfos.add(timeInfo);
            timeInfo = new RemindeWeightTimeInfo();
            timeInfo.setIs_open(0);
            timeInfo.setAccount_id(accountId);
            timeInfo.setId(3);
            timeInfo.setRemind_time("18:00");
            timeInfos.add(timeInfo);
        }
        for (int i = 0; i < timeInfos.size(); i++) {
            mRemindWeightDBUtil.createWeightRemind(timeInfos.get(i));
        }
    }

    public void setWeightUnit(int weightUnit) {
        mPrefsUtil.setIntWeightUnit(weightUnit);
    }

    public int getWeightUnit() {
        return mPrefsUtil.getIntWeightUnit();
    }

    public void setLengthUnit(int lengthUnit) {
        mPrefsUtil.setIntLengthUnit(lengthUnit);
    }

    public int getLengthUnit() {
        return mPrefsUtil.getIntLengthUnit();
    }

    public void setBluetoothState(int state) {
        mPrefsUtil.setBluetoothState(state);
    }

    /**
     * Only the stored state value 1 counts as bound. Any other value, including one never set,
     * returns false.
     */
    public boolean isBluetoothBounded() {
        return mPrefsUtil.getBluetoothState() == 1;
    }

    /**
     * App state moves through three values: 0 before the first open, 1 after setAppOpened, and 2
     * after setAppLogined. isOpenAppFirst is true only at 0, while isLoginFirst is true for both 0
     * and 1.
     */
    public boolean isOpenAppFirst() {
        return mPrefsUtil.getAppstate() == 0;
    }

    public void setAppOpened() {
        mPrefsUtil.setAppstate(1);
    }

    public boolean isLoginFirst() {
        return mPrefsUtil.getAppstate() != 2;
    }

    /**
     * Appends the id to a comma-separated list in preferences. For example, an empty value with id
     * 5 stores "5", and a later id 7 stores "5,7". An id that is already listed is appended again,
     * not skipped.
     */
    public void setLoadFinishedAccounts(String accountId) {
        String accounts = mPrefsUtil.getValue(KEY_ACCOUNT_LOAD_DATA_FINISHED, "").trim();
        if (TextUtils.isEmpty(accounts)) {
            mPrefsUtil.setValue(KEY_ACCOUNT_LOAD_DATA_FINISHED, accountId);
        } else {
            mPrefsUtil.setValue(KEY_ACCOUNT_LOAD_DATA_FINISHED, accounts + "," + accountId);
        }
    }

    public String getLoadFinishedAccounts() {
        return mPrefsUtil.getValue(KEY_ACCOUNT_LOAD_DATA_FINISHED, "").trim();
    }

    /**
     * Checks the main role's id, not the account id, against the stored list. With "5,7" stored
     * and main role id 7, the loop reaches 7 and returns true. When nothing is stored, "".split
     * gives one empty token, parseInt throws, and the catch returns false. Tokens before a bad
     * token are still checked.
     */
    public boolean isCurrentAccountDataLoaded() {
        int accountId = getMainRole().getId();
        String loadFinishedAccounts = getLoadFinishedAccounts();
        try {
            String[] finishedAccountIds = loadFinishedAccounts.split(",");
            for (String s : finishedAccountIds) {
                int finishedAccountId = Integer.parseInt(s);
                if (accountId == finishedAccountId) {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setAppLogined() {
        mPrefsUtil.setAppstate(2);
    }

    public void setRole(RoleInfo roleInfo) {
        mPrefsUtil.setRoleInfo(roleInfo);
    }

    /**
     * Stores an integer choice under a caller-chosen name in preferences; getIndex reads it back
     * by the same name.
     */
    public void setIndex(String indexName, int indexType) {
        mPrefsUtil.setIndex(indexName, indexType);
    }

    public int getIndex(String indexName) {
        return mPrefsUtil.getIndex(indexName);
    }

    public RoleInfo getCurRole() {
        return mPrefsUtil.getRoleInfo();
    }

    public void setVisitorRole(RoleInfo roleInfo) {
        mPrefsUtil.setVisitorRoleInfo(roleInfo);
    }

    public void setVisitorWeight(WeightEntity weightEntity) {
        mPrefsUtil.setVisitorWeight(weightEntity);
    }

    /**
     * Treats a stored weight of exactly 0 as no visitor weight and returns null. Any other value
     * is returned through a second read from preferences, not the object already loaded.
     */
    public WeightEntity getVisitorWeight() {
        WeightEntity weightEntity = mPrefsUtil.getVisitorWeight();
        return weightEntity.getWeight() == 0 ? null : mPrefsUtil.getVisitorWeight();
    }

    public RoleInfo getVisitorCurRole() {
        return mPrefsUtil.getVisitorRoleInfo();
    }

    public void setMainRole(RoleInfo role) {
        mPrefsUtil.setMainRoleInfo(role);
    }

    public RoleInfo getMainRole() {
        return mPrefsUtil.getMainRoleInfo();
    }

    public String getVisitor(String key) {
        return mPrefsUtil.getValue(key, "");
    }

    public void setVisitor(String key, String value) {
        mPrefsUtil.setValue(key, value);
    }

    /**
     * Main role id 0 means no main role, and id -1 marks the visitor role created by
     * creatVisitorAccount. So a visitor both has a main role and is a visitor.
     */
    public boolean hasMainRole() {
        return getMainRole().getId() != 0;
    }

    public boolean isVisitor() {
        return getMainRole().getId() == -1;
    }

    /**
     * Matches by id only, so a stale RoleInfo copy of the main role still counts as the main role.
     */
    public boolean isMainRole(RoleInfo roleInfo) {
        return getMainRole().getId() == roleInfo.getId();
    }

    public RoleInfo findRole(int roleId) {
        return mRoleDBUtil.findRoleById(roleId);
    }

    public void storeRole(RoleInfo roleInfo) {
        mRoleDBUtil.createRole(roleInfo);
    }

    public void updateRole(RoleInfo roleInfo) {
        mRoleDBUtil.modifyRole(roleInfo);
    }

    /**
     * Makes the local roles match the given list. Null or empty input changes nothing. A local
     * role missing from the list is deleted with all its data. While scanning, a listed role whose
     * id equals the main role's id replaces the stored main role. Example: local 1, 2, 3 and
     * incoming 1, 3, 4 remove role 2, update roles 1 and 3, and insert role 4.
     */
    public void updateRoles(List<RoleInfo> roles) {
        if (null == roles || roles.size() == 0) {
            return;
        }
        ArrayList<RoleInfo> localRoles = findRoleALL();
        ArrayList<RoleInfo> deleteRoles = new ArrayList<>();
        for (int i = 0; i < localRoles.size(); i++) {
            boolean has = false;
            RoleInfo roleInfo = localRoles.get(i);
            for (int j = 0; j < roles.size(); j++) {
                // Runs inside both loops, so it repeats once per local role. If the account has no
                // local roles yet, the main role is never refreshed here.
                if (roles.get(j).getId() == getMainRole().getId())
                    setMainRole(roles.get(j));
                if (roleInfo.getId() == roles.get(j).getId()) {
                    has = true;
                }
            }
            if (!has) {
                deleteRoles.add(roleInfo);
            }
        }
        // Deletions run before the upsert loop, so a role is never deleted after being written in
        // the same call.
        if (deleteRoles.size() > 0) {
            for (RoleInfo role : deleteRoles) {
                clearRoleAndRoleData(role);
            }
        }
        // Chooses insert or modify for each role by whether findRole finds its id, so running the
        // same list twice gives the same rows.
        for (RoleInfo role : roles) {
            if (null == findRole(role.getId())) {
                storeRole(role);
            } else {
                updateRole(role);
            }
        }
    }

    /**
     * 查找所有角色，此处取消了主角色的查询
     */
    public ArrayList<RoleInfo> findRoles() {
        // Depends on the order returned by findRoleAllByAccountId, because the first element is
        // removed whatever it is. With one role the result is an empty list, and with none it is
        // null.
        ArrayList<RoleInfo> roleInfos = findRoleALL();
        if (roleInfos != null && roleInfos.size() > 0) {
            roleInfos.remove(0);
        } else {
            roleInfos = null;
        }
        return roleInfos;
    }

    /**
     * Scoped to the account id currently in preferences, so after loginOut it reads the fresh
     * account object.
     */
    public ArrayList<RoleInfo> findRoleALL() {
        return mRoleDBUtil.findRoleAllByAccountId(getAccount().getId());
    }

    public ArrayList<RoleInfo> findRoleByListId(ArrayList<Integer> ids) {
        return mRoleDBUtil.findRoleByIdList(ids);
    }

    public void clearRole() {
        mRoleDBUtil.clearRole();
    }

    /**
     * Removes the role row first. If that role is the current role, the current role falls back to
     * the stored main role. The raw, daily and weekly rows for the role id are then removed, so no
     * aggregate is left without its source.
     */
    public void clearRoleAndRoleData(RoleInfo roleInfo) {
        mRoleDBUtil.removeRole(roleInfo);
        if (roleInfo.getId() == mPrefsUtil.getRoleInfo().getId()) {
            mPrefsUtil.setRoleInfo(mPrefsUtil.getMainRoleInfo());
        }
        mRoleDataDBUtil.removeRoleDataByRoleId(roleInfo.getId());
        mRoledataDayDBUtil.removeRoleDataDay(roleInfo.getId());
        mRoleDataWeekDBUtil.removeRoleDataWeekByRoleId(roleInfo.getId());
    }

    /**
     * @param value          输入的值
     * @param scaleValue     体重称上获取的值
     * @param scaleProperty  体重称单位
     * @param curRole        当前角色
     */
    public WeightEntity onAddWeight(float value, String scaleValue, byte scaleProperty, RoleInfo curRole) {
        WeightEntity weightEntity = new WeightEntity();
        weightEntity.setAccount_id(getAccount().getId());
        weightEntity.setWeight(value);
        weightEntity.setScaleWeight(scaleValue);
        weightEntity.setScaleProperty(scaleProperty);
        weightEntity.setProductid(101L);
        weightEntity.setWeight_time(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        weightEntity.setRole_id(curRole.getId());
        float bmi = mStandardUtil.getBMI(curRole.getHeight(), weightEntity.getWeight());
        if (bmi > 40) {
            bmi = 40;
        }
        weightEntity.setBmi(bmi);

        return weightEntity;
    }

    /**
     * Both lookups go to the raw table by role id: one returns unsynced entries and the other
     * returns ids of entries marked for deletion.
     */
    public ArrayList<WeightEntity> findUnSyncRoleDatasByRoleId(int roleId) {
        return mRoleDataDBUtil.findUnSyncRoleDatasByRoleId(roleId);
    }

    public ArrayList<Long> findDeleteRoleDatasByRoleId(int roleId) {
        return mRoleDataDBUtil.findDeleteRoleDatasByRoleId(roleId);
    }

    public WeightEntity getRoleData() {
        return mPrefsUtil.getRoleData();
    }

    public void setRoleData(WeightEntity weightEntity) {
        mPrefsUtil.setRoleData(weightEntity);
    }

    /**
     * Pages the raw table across all roles of the current account.
     */
    public List<WeightEntity> findRoleDataWithArgs(int offset, int count) {
        return mRoleDataDBUtil.findRoleDataAllByAccountId(getAccount().getId(), offset, count);
    }


    /**
     * Fills dataMap under startTime and returns the rows read. dateType 0 reads the day table into
     * 7 slots, dateType 1 reads the day table into one slot per day of the month of startTime, and
     * dateType 2 reads the week table into 13 slots. When there are no rows the key maps to null.
     * Any other dateType leaves the map untouched and returns null.
     */
    public List<WeightEntity> findRoleDataWithArgs(Map<String, List<float[]>> dataMap, int dateType, int roleId, String startTime, String endTime) {
        List<WeightEntity> dataInfos = null;
        if (dateType == 0) {
            dataInfos = mRoledataDayDBUtil.findRoleDataDayBetweenTime(roleId, startTime, endTime);
            if (dataInfos.size() > 0) {
                dataMap.put(startTime, onTrendRoleDataItem(dataInfos, 7, dateType));
            } else {
                dataMap.put(startTime, null);
            }
        } else if (dateType == 1) {
            dataInfos = mRoledataDayDBUtil.findRoleDataDayBetweenTime(roleId, startTime, endTime);
            if (dataInfos.size() > 0) {
                dataMap.put(startTime, onTrendRoleDataItem(dataInfos, TimeUtil.getDaysWithDate(startTime), dateType));
            } else {
                dataMap.put(startTime, null);
            }
        } else if (dateType == 2) {
            dataInfos = mRoleDataWeekDBUtil.findRoleDataWeekBetweenTime(roleId, startTime, endTime);
            if (dataInfos.size() > 0) {
                dataMap.put(startTime, onTrendRoleDataItem(dataInfos, 13, dateType));
            } else {
                dataMap.put(startTime, null);
            }
        }

        return dataInfos;
    }


    /**
     * Same bucketing for rows the caller already holds. The key comes from the first row's date:
     * the week start for dateType 0, and the month start for dateType 1 and dateType 2. An empty
     * list leaves the map unchanged.
     */
    public void findRoleDataWithArgs(Map<String, List<float[]>> dataMap, int dateType, ArrayList<WeightEntity> dataInfos) {
        if (dateType == 0) {
            if (dataInfos.size() > 0) {
                String[] weeks = TimeUtil.getWeekDateRange(dataInfos.get(0).getWeight_time());
                dataMap.put(weeks[0], onTrendRoleDataItem(dataInfos, 7, dateType));
            }
        } else if (dateType == 1) {
            if (dataInfos.size() > 0) {
                String[] months = TimeUtil.getMonthDateRange(dataInfos.get(0).getWeight_time());
                dataMap.put(months[0], onTrendRoleDataItem(dataInfos, TimeUtil.getDaysWithDate(months[0]), dateType));
            }
        } else if (dateType == 2) {
            if (dataInfos.size() > 0) {
                String[] quats = TimeUtil.getMonthDateRange(dataInfos.get(0).getWeight_time());
                dataMap.put(quats[0], onTrendRoleDataItem(dataInfos, 13, dateType));
            }
        }
    }

    /**
     * Spreads rows into eight arrays of length count by a slot index. A slot with no row stays 0,
     * and a later row in the same slot overwrites an earlier one. Arrays are returned in the order
     * weight, bmi, axunge, viscera, muscle, bone, water, metabolism, which is not the order they
     * are filled, so callers must read them by that list position.
     */
    private List<float[]> onTrendRoleDataItem(List<WeightEntity> dataInfos, int count, int dateType) {
        WeightEntity dataInfo;
        Timestamp timestamp;

        float[] weight = new float[count];
        float[] bmi = new float[count];
        float[] axunge = new float[count];
        float[] muscle = new float[count];
        float[] bone = new float[count];
        float[] viscera = new float[count];
        float[] water = new float[count];
        float[] metabolism = new float[count];
        int index = 0;
        for (int i = 0; i < dataInfos.size(); i++) {
            dataInfo = dataInfos.get(i);
            if (dateType == 0) {
                // The stored date has no time part, so it is widened to yyyy-MM-dd HH:mm:ss, the
                // form Timestamp.valueOf accepts. getDay then gives the weekday, with Sunday as 0
                // through Saturday as 6, and Sunday lands in slot 0.
                timestamp = Timestamp.valueOf(TimeUtil.dateFormatChange(dataInfo.getWeight_time(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"));
                index = timestamp.getDay();
            } else if (dateType == 1) {
                timestamp = Timestamp.valueOf(TimeUtil.dateFormatChange(dataInfo.getWeight_time(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"));
                // getDate is the day of the month counted from 1, so subtracting one makes it
                // zero-based. For example, the 15th goes into slot 14.
                index = timestamp.getDate() - 1;
            } else if (dateType == 2) {
                index = TimeUtil.getQuarterWeekIndex(dataInfo.getWeight_time());
            }
            // A negative index skips the row. An index past the end is clamped, so quarter-week
            // index 14 with 13 slots writes slot 12. With any other dateType the index stays at
            // its previous value.
            if (index >= 0) {
                if (index >= count) {
                    index = count - 1;
                }
                weight[index] = dataInfo.getWeight();
                axunge[index] = dataInfo.getAxunge();
                muscle[index] = dataInfo.getMuscle();
                bone[index] = dataInfo.getBone();
                viscera[index] = dataInfo.getViscera();
                water[index] = dataInfo.getWater();
                metabolism[index] = dataInfo.getMetabolism();
                bmi[index] = dataInfo.getBmi();
            }
        }
        List<float[]> list = new ArrayList<>();
        list.add(weight);
        list.add(bmi);
        list.add(axunge);
        list.add(viscera);
        list.add(muscle);
        list.add(bone);
        list.add(water);
        list.add(metabolism);

        return list;
    }

    public void storeRoleData(WeightEntity weightEntity) {
        mRoleDataDBUtil.createRoleData(weightEntity);
    }


    /**
     * A body-fat value of zero or below, including the -1 marker set by csWeightRoleDataInfo,
     * produces the two weight-only cards. A positive value produces the full body-composition
     * list.
     */
    public ArrayList<Map<String, Object>> onRoleDateItem(WeightEntity weightEntity, RoleInfo curRoleInfo) {
        return weightEntity.getAxunge() <= 0 ? forWeightDate(weightEntity) :

                forResistanceData(weightEntity, curRoleInfo);
    }

    /**
     * True only when the stored R1 value is positive.
     */
    public static boolean judgeRlAndBw(WeightEntity mRoleDataInfo) {
        if (mRoleDataInfo.getR1() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Builds the full report as fifteen maps in display order: weight, BMI, fat rate and fat
     * weight, muscle rate and muscle weight, water rate and water weight, viscera, bone,
     * metabolism, protein, corpulent, body age and thin weight. Every map carries name, icon,
     * value, unit, standardName, standardImage and index_interpretation. Each builder below
     * chooses its icon and tip from the localized name, so the names must come from the same
     * string resources.
     */
    private ArrayList<Map<String, Object>> forResistanceData(WeightEntity weightEntity, RoleInfo curRoleInfo) {
        ArrayList<Map<String, Object>> dataMaps = new ArrayList<>();
        String weightName = context.getString(R.string.weight);
        String bmiName = context.getString(R.string.detailBmi);
        String axungeName = context.getString(R.string.trendFatRateRecord);
        String muscleName = context.getString(R.string.detailMuscle);
        String waterName = context.getString(R.string.detailWater);
        String visceraName = context.getString(R.string.detailViscera);
        String boneName = context.getString(R.string.detailBone);
        String metabolismName = context.getString(R.string.detailMetabolism);

        //bmi
        dataMaps.add(onStandard4forWeight(weightName, mStandardUtil.getWeightExchangeValue(weightEntity.getWeight(), weightEntity.getScaleWeight(), weightEntity.getScaleProperty()), StandardUtil.getBmiLevel(weightEntity)));

        // The BMI card reuses the BMI level already given to the weight card above, so both always
        // show the same standard.
        dataMaps.add(onStandard4(bmiName, weightEntity.getBmi(), StandardUtil.getBmiLevel(weightEntity)));

        //体脂
        dataMaps.add(onStandard4(axungeName, weightEntity.getAxunge(), StandardUtil.getAxungeLevel(curRoleInfo, weightEntity)));
        // The fat-weight card gets its own level index from getFatWeightMap, which shifts
        // getAxungeLevel down by one to index the standard arrays.
        dataMaps.add(getFatWeightMap(weightEntity, curRoleInfo));

        //肌肉
        dataMaps.add(onStandard5(muscleName, weightEntity.getMuscle(), StandardUtil.getMuscleLevel(curRoleInfo, weightEntity)));
        dataMaps.add(getMuscleWeightMap(weightEntity, curRoleInfo));

        //水分
        dataMaps.add(onStandard5(waterName, weightEntity.getWater(), StandardUtil.getWaterLevel(curRoleInfo, weightEntity)));
        dataMaps.add(getWaterHanMap(weightEntity, curRoleInfo));

        //内脏脂肪
        dataMaps.add(onStandard4(visceraName, weightEntity.getViscera(), StandardUtil.getVisceraLevel(weightEntity)));

        //骨量
        dataMaps.add(onStandard3forWeight(boneName, mStandardUtil.getWeightExchangeValue(weightEntity.getBone(), "", (byte) 5), StandardUtil.getBoneLevel(curRoleInfo, weightEntity), weightEntity.getBone()));

        //基础代谢
        dataMaps.add(onStandard3(metabolismName, weightEntity.getMetabolism(), StandardUtil.getMetabolismLevel(curRoleInfo, weightEntity)));

        //蛋白质
        String proteinName = context.getString(R.string.detailProtein);
        // getProtein is computed twice, once for the level and once for the shown value, and both
        // calls give the same result for the same inputs.
        int proteinLevel = StandardUtil.getProteinLevel(getProtein(weightEntity, curRoleInfo));
        dataMaps.add(onStandard3(proteinName, getProtein(weightEntity, curRoleInfo), proteinLevel));
        //肥胖
        String corpulentName = context.getString(R.string.detailCorpulent);
        // The corpulent value from getOd drives both the 1 to 5 level and the shown percentage.
        int corpulentLevel = StandardUtil.getCorpulentLevel(getOd(weightEntity, curRoleInfo));
        dataMaps.add(onStandardCorpulent5(corpulentName, getOd(weightEntity, curRoleInfo), corpulentLevel));
        //身体年龄
        String bodyAgeName = context.getString(R.string.reportBodyAge);
        // Body age is passed as a string with level 0, so its card always shows the first thin
        // state and color.
        dataMaps.add(onStandardThin4(bodyAgeName, getBodyAge(weightEntity, curRoleInfo) + "", 0));

        //瘦体重
        String thinWeightName = context.getString(R.string.detailThinWeight);
        // getThinLevel is shifted down by one because onStandardThin4 switches on 0 to 3. A
        // returned 2 therefore becomes case 1, which is thinState2.
        int thinLevel = StandardUtil.getThinLevel(getThinWeight(weightEntity, curRoleInfo), curRoleInfo, weightEntity) - 1;
        LogUtil.i(TAG, "+thinWeightFlage+thinLevel+++" + thinLevel);
        dataMaps.add(onStandardThin4(thinWeightName, mStandardUtil.getWeightExchangeValue(getThinWeight(weightEntity, curRoleInfo), "", (byte) 5), thinLevel));
        return dataMaps;
    }

    /**
     * Computes one BMI level and shares it between the weight and BMI cards. The weight value is
     * converted to the user's unit from the scale reading.
     */
    private ArrayList<Map<String, Object>> forWeightDate(WeightEntity weightEntity) {
        int level = StandardUtil.getBmiLevel(weightEntity);

        ArrayList<Map<String, Object>> dataMaps = new ArrayList<>();
        dataMaps.add(onStandard4forWeight(context.getString(R.string.weight), mStandardUtil.getWeightExchangeValue(weightEntity.getWeight(), weightEntity.getScaleWeight(), weightEntity.getScaleProperty()), level));
        dataMaps.add(onStandard4(context.getString(R.string.detailBmi), weightEntity.getBmi(), level));
        return dataMaps;
    }

    // 肥胖度
    public static float getOd(WeightEntity info, RoleInfo roleInfo) {
        float floatValue = 0;
        byte sex;
        if (StandardUtil.getCalSex(roleInfo, info).equals("男")) {
            sex = 1;
        } else {
            sex = 0;
        }
        float height = StandardUtil.getCalHeight(roleInfo, info);
        int age = StandardUtil.getCalAge(roleInfo, info);
        if (info.getR1() == 0 && info.getAxunge() > 0) {
            floatValue = Float.valueOf(DecimalFormatUtils.getTwo(CsAlgoBuilder.calOD(height, info.getWeight(), sex, age)));
        } else {
            CsAlgoBuilder csAlgoBuilder = new CsAlgoBuilder(height, info.getWeight(), sex, age, info.getR1());
            float od = csAlgoBuilder.getOD();
            if (od < 0) {
                // A negative result has its leading minus removed from the string form, is
                // formatted to two places by getTwo, and is then negated. The rounding therefore
                // acts on the magnitude, so -3.456 and 3.456 end up symmetric.
                floatValue = -Float.valueOf(DecimalFormatUtils.getTwo(Float.valueOf(String.valueOf(od).substring(1))));
            } else {
                floatValue = Float.valueOf(DecimalFormatUtils.getTwo(od));
            }
        }
        return floatValue;
    }


    // 瘦体重
    public static float getThinWeight(WeightEntity info, RoleInfo roleInfo) {
        return Float.valueOf(DecimalFormatUtils.getTwo(CsAlgoBuilder.calLBM(info.getWeight(), info.getAxunge())));
    }
    // 水含量 = 体重 * 水率
    public static float getWaterWeight(WeightEntity info) {
        // Result is in the same unit as weight. For example, 70 with water 55 gives 38.5.
        return ( info.getWeight()  *  info.getWater()) / 100;
    }

    /**
     * 身体年龄
     */
    public static int getBodyAge(WeightEntity info, RoleInfo roleInfo) {

        int bodyAge = 0;
        byte sex;
        if(StandardUtil.getCalSex(roleInfo,info).equals("男")){
            sex = 1;
        }else {
            sex = 0;
        }
        float height = StandardUtil.getCalHeight(roleInfo, info);
        int age = StandardUtil.getCalAge(roleInfo, info);

        if(info.getR1()==0&&info.getAxunge()>0){
            bodyAge = CsAlgoBuilder.calBodyAge(height,info.getWeight(),sex, age, info.getAxunge());
        }else{
            CsAlgoBuilder csAlgoBuilder = new CsAlgoBuilder(height, info.getWeight(), sex, age, info.getR1());
             bodyAge = csAlgoBuilder.getBodyAge();
        }
        return bodyAge;
    }

    /**
     * 蛋白质
     */
    public static float getProtein(WeightEntity info, RoleInfo roleInfo) {
        // Without R1 but with a body-fat value, protein comes from calPM using weight, sex, body
        // fat and water. Otherwise it is muscle minus water, but only when the entry's own age is
        // above 17, for example 75 minus 55 gives 20. Every other case returns 0.
        float protein = 0;
        if(info.getR1()==0&&info.getAxunge()>0){
            int sex ;
            if(StandardUtil.getCalSex(roleInfo,info).equals("男")){
                sex = 1;
            }else {
                sex = 0;
            }
            protein = Float.parseFloat(DecimalFormatUtils.getTwo(CsAlgoBuilder.calPM(info.getWeight(), (byte) sex,  info.getAxunge(),info.getWater())));
        }
        else if (info.getAge() > 17) {
            protein = Float.parseFloat(DecimalFormatUtils.getTwo((info.getMuscle() - info.getWater())));
        }
        return protein;
    }

    /**
     * Returns four boundaries as shares of body weight, each rounded to one decimal by getOne. The
     * lowest is 37.8% and the highest 66%. The two middle shares depend on sex ("男" or any other
     * value) and on whether age is 30 or less. For example, a weight of 70 with "男" and age 25
     * gives about 26.5, 37.5, 39.9 and 46.2.
     */
    public static float[] getWaterContainStandardRange(WeightEntity info,String calSex,int age){
        float[] range;
        if(calSex.equals("男")){
            if(age<=30){
                float value0 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*37.8f/100));
                float value1 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*53.6/100));
                float value2 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*57.0f/100));
                float value3 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*66.0f/100));
                range = new float[]{value0,value1,value2,value3};
            }else{
                float value0 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*37.8f/100));
                float value1 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*52.3f/100));
                float value2 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*55.6f/100));
                float value3 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*66.0f/100));
                range = new float[]{value0,value1,value2,value3};
            }
        }else{
            if(age<=30){
                float value0 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*37.8f/100));
                float value1 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*49.5f/100));
                float value2 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*52.9f/100));
                float value3 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*66.0f/100));
                range = new float[]{value0,value1,value2,value3};
            }else{
                float value0 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*37.8f/100));
                float value1 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*48.1f/100));
                float value2 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*51.5f/100));
                float value3 = Float.parseFloat(DecimalFormatUtils.getOne(info.getWeight()*66.0f/100));
                range = new float[]{value0,value1,value2,value3};
            }
        }
        return range;
    }


    /**
     * Only the BMI, fat-rate and viscera names get an icon, a tip and a unit, so any other name
     * gets a map without those keys. A value of zero or below shows the no-data text. Levels 1 to
     * 4 pick a label and a color from the BMI set; any other level leaves the label null and the
     * image 0.
     */
    private Map<String, Object> onStandard4(String name, float value, int level) {
        String standardName = null;
        int standardImageid = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);

        if(name.equals(context.getString(R.string.detailBmi))){
            map.put("icon", R.mipmap.report_bmi);
            map.put("index_interpretation", R.string.reportBMITip);
            map.put("unit", "");
        }else if(name.equals(context.getString(R.string.trendFatRateRecord))){
            map.put("icon", R.mipmap.report_axunge_icon);
            map.put("index_interpretation", R.string.reportAxungeTip);
            map.put("unit", "%");
        }else if(name.equals(context.getString(R.string.detailViscera))){
            map.put("icon", R.mipmap.report_viscera_icon);
            map.put("index_interpretation", R.string.reportVisceraTip);
            map.put("unit", "");
        }
        map.put("value", value<=0f?context.getString(R.string.reportNoData):DecimalFormatUtils.getOneFloat(value));
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportSlim);
                standardImageid = StandardUtil.StandardSet.BMI.getColor()[0];
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImageid = StandardUtil.StandardSet.BMI.getColor()[1];
                break;
            case 3:
                standardName = context.getString(R.string.reportExtraBaggage);
                standardImageid = StandardUtil.StandardSet.BMI.getColor()[2];
                break;
            case 4:
                standardName = context.getString(R.string.reportObesity);
                standardImageid = StandardUtil.StandardSet.BMI.getColor()[3];
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImageid);
        return map;
    }
    /**
     * Levels 1 to 5 map to corState1 to corState5 and the matching CORPULENT colors. Unlike the
     * other builders there is no no-data check, so zero or negative values are shown as numbers.
     */
    private Map<String, Object> onStandardCorpulent5(String name, float value, int level) {
        String standardName = null;
        int standardImageid = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("icon",R.mipmap.obesity_icon);
        map.put("value", DecimalFormatUtils.getOneFloat(value));
        switch (level) {
            case 1:
                standardName = context.getString(R.string.corState1);
                standardImageid = StandardUtil.StandardSet.CORPULENT.getColor()[0];
                break;
            case 2:
                standardName = context.getString(R.string.corState2);
                standardImageid = StandardUtil.StandardSet.CORPULENT.getColor()[1];
                break;
            case 3:
                standardName = context.getString(R.string.corState3);
                standardImageid = StandardUtil.StandardSet.CORPULENT.getColor()[2];
                break;
            case 4:
                standardName = context.getString(R.string.corState4);
                standardImageid = StandardUtil.StandardSet.CORPULENT.getColor()[3];
                break;
            case 5:
                standardName = context.getString(R.string.corState5);
                standardImageid = StandardUtil.StandardSet.CORPULENT.getColor()[4];
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImageid);
        map.put("index_interpretation", R.string.reportCorpulentTip);
        map.put("unit", "%");
        return map;
    }

    /**
     * The label starts as thinState1, so a level outside 0 to 3 keeps that label with image 0.
     * Only the body-age branch parses the string as a float, and a value of zero or below shows
     * the no-data text there. The thin-weight value is shown as given, in the user's weight unit.
     */
    private Map<String, Object> onStandardThin4(String name, String value, int level) {
        String standardName = null;
        int standardImageid = 0;
        standardName = context.getString(R.string.thinState1);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        if(name.equals(context.getString(R.string.reportBodyAge))){
            map.put("icon", R.mipmap.report_bodyage_icon);
            map.put("index_interpretation", R.string.ReportIndexExplanation_body_age);
            map.put("value", Float.valueOf(value)<=0f?context.getString(R.string.reportNoData):value);
            map.put("unit", "");
        }else if(name.equals(context.getString(R.string.detailThinWeight))){
            map.put("icon", R.mipmap.report_thin_weight_icon);
            map.put("index_interpretation", R.string.reportThinWeightTip);
            map.put("value", value);
            map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        }
        switch (level) {
            case 0:
                standardName = context.getString(R.string.thinState1);
                standardImageid = StandardUtil.StandardSet.BODYAGE.getColor()[0];
                break;
            case 1:
                standardName = context.getString(R.string.thinState2);
                standardImageid = StandardUtil.StandardSet.BODYAGE.getColor()[1];
                break;
            case 2:
                standardName = context.getString(R.string.thinState3);
                standardImageid = StandardUtil.StandardSet.BODYAGE.getColor()[2];
                break;
            case 3:
                standardName = context.getString(R.string.thinState3);
                standardImageid = StandardUtil.StandardSet.BODYAGE.getColor()[3];
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImageid);
        return map;
    }

    /**
     * The caller passes a value already converted to the display unit as a string. Levels 1 to 4
     * use the WEIGHT color set, and the unit text follows the current weight-unit setting.
     */
    private Map<String, Object> onStandard4forWeight(String name, String value, int level) {
        String standardName = null;
        int standardImageid = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("icon", R.mipmap.report_corpulent_icon);
        map.put("name", name); map.put("value", value);
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportSlim);
                standardImageid = StandardUtil.StandardSet.WEIGHT.getColor()[0];
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImageid = StandardUtil.StandardSet.WEIGHT.getColor()[1];
                break;
            case 3:
                standardName = context.getString(R.string.reportExtraBaggage);
                standardImageid = StandardUtil.StandardSet.WEIGHT.getColor()[2];
                break;
            case 4:
                standardName = context.getString(R.string.reportObesity);
                standardImageid = StandardUtil.StandardSet.WEIGHT.getColor()[3];
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImageid);
        map.put("index_interpretation", R.string.reportIndex_explanation_weight);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        return map;
    }


    /**
     * The value string is already converted to the user's unit, while boneValue is the raw number.
     * The later put decides what is shown, so a raw value of zero or below shows the no-data text.
     * Levels here are zero-based, 0 to 2.
     */
    private Map<String, Object> onStandard3forWeight(String name, String value, int level,float boneValue) {
        String standardName = null;
        int standardImageid = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("icon", R.mipmap.report_bone_icon);
        map.put("index_interpretation", R.string.reportBoneTip);
        map.put("value", value);
        map.put("value", boneValue<=0f?context.getString(R.string.reportNoData):value);
        LogUtil.i(TAG, "++level++"+level);
        switch (level) {
            case 0:
                standardName = context.getString(R.string.reportLow);
                standardImageid = StandardUtil.StandardSet.BONE.getColor()[0];
                break;
            case 1:
                standardName = context.getString(R.string.reportStandard);
                standardImageid = StandardUtil.StandardSet.BONE.getColor()[1];
                break;
            case 2:
                standardName = context.getString(R.string.reportExcellent_1);
                standardImageid = StandardUtil.StandardSet.BONE.getColor()[2];
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImageid);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        return map;
    }
    /**
     * Used for the muscle-rate and water-rate cards. Levels 1 to 3 map to low, standard and
     * excellent from the GUMUSCLE1 set, and the unit is always a percent sign.
     */
    private Map<String, Object> onStandard5(String name, float value, int level) {
        String standardName = null;
        int standardImageid = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);

        if(name.equals(context.getString(R.string.detailMuscle))){
            map.put("icon", R.mipmap.report_gu_muscle_icon);
            map.put("index_interpretation", R.string.reportMuscleTip);
        }else if(name.equals(context.getString(R.string.detailWater))){
            map.put("icon", R.mipmap.report_water_icon);
            map.put("index_interpretation", R.string.reportWaterTip);
        }
        map.put("value", value<=0f?context.getString(R.string.reportNoData):DecimalFormatUtils.getOneFloat(value));
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportLow);
                standardImageid = StandardUtil.StandardSet.GUMUSCLE1.getColor()[0];
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImageid = StandardUtil.StandardSet.GUMUSCLE1.getColor()[1];
                break;
            case 3:
                standardName = context.getString(R.string.reportExcellent_1);
                standardImageid = StandardUtil.StandardSet.GUMUSCLE1.getColor()[2];
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImageid);
        map.put("unit", "%");
        return map;
    }

    /**
     * Levels 1 to 3 use the GUMUSCLE colors. At level 3, metabolism and protein get the high label
     * when LanguageUIUtil reports Chinese. In every other case level 3 uses the extra-baggage
     * label.
     */
    private Map<String, Object> onStandard3(String name, float value, int level) {
        String standardName = null;
        int standardImageid = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);

        if(name.equals(context.getString(R.string.detailMuscle))){
            map.put("icon", R.mipmap.report_gu_muscle_icon);
            map.put("index_interpretation", R.string.reportMuscleTip);
            map.put("unit", "%");
        }else if(name.equals(context.getString(R.string.detailWater))){
            map.put("icon", R.mipmap.report_water_icon);
            map.put("index_interpretation", R.string.reportWaterTip);
            map.put("unit", "%");
        }else if(name.equals(context.getString(R.string.detailMetabolism))){
            map.put("icon", R.mipmap.report_metabolism_icon);
            map.put("index_interpretation", R.string.reportMetabolismTip);
            map.put("unit", "");
        }else if(name.equals(context.getString(R.string.detailProtein))){
            map.put("icon", R.mipmap.report_protein_icon);
            map.put("index_interpretation", R.string.reportProteinTip);
            map.put("unit", "%");
        }

        map.put("value", value<=0f?context.getString(R.string.reportNoData):DecimalFormatUtils.getOneFloat(value));
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportLow);
                standardImageid = StandardUtil.StandardSet.GUMUSCLE.getColor()[0];
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImageid = StandardUtil.StandardSet.GUMUSCLE.getColor()[1];
                break;
            case 3:
                if(name.equals(context.getString(R.string.detailMetabolism)) && LanguageUIUtil.getInstance(context).isChinese()){
                    standardName = context.getString(R.string.reportHigh);
                }else if(name.equals(context.getString(R.string.detailProtein)) && LanguageUIUtil.getInstance(context).isChinese()){
                    standardName = context.getString(R.string.reportHigh);
                }else{
                    standardName = context.getString(R.string.reportExtraBaggage);
                }
                standardImageid = StandardUtil.StandardSet.GUMUSCLE.getColor()[2];
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImageid);
        return map;
    }

    /**
     * Muscle weight is weight times the muscle percentage from getDbMuscle divided by 100, for
     * example 70 times 45 divided by 100 gives 31.5. The 0 to 2 level from getMuscleWeightLevel
     * indexes the NEWMUSCLEWEIGHT labels and colors directly, without any shift.
     */
    public Map<String, Object> getMuscleWeightMap(WeightEntity entity, RoleInfo roleInfo) {
        float value = entity.getWeight() * entity.getDbMuscle() / 100;
        int newMuscleLevel = getMuscleWeightLevel(roleInfo, entity);
        Map<String, Object> map = new HashMap<>();
        map.put("value", value <= 0f ? context.getString(R.string.reportNoData) : DecimalFormatUtils.getOneFloat(value));
        map.put("name", context.getString(R.string.detailMuscleWeight));
        map.put("icon", R.mipmap.report_muscle_weight_icon);
        map.put("index_interpretation", R.string.reportMuscleTip);
        map.put("standardName", context.getString(StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards()[newMuscleLevel]));
        map.put("standardImage", StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getColor()[newMuscleLevel]);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        return map;
    }

    /**
     * Fat weight is weight times body-fat percentage divided by 100, for example 70 times 20
     * divided by 100 gives 14. getAxungeLevel is shifted down by one to index the BMI arrays, so
     * it must return at least 1.
     */
    public Map<String, Object> getFatWeightMap(WeightEntity entity, RoleInfo roleInfo) {
        float value = entity.getWeight() * entity.getAxunge() / 100;
        int level = StandardUtil.getAxungeLevel(roleInfo, entity) - 1;
        Map<String, Object> map = new HashMap<>();
        map.put("value", value <= 0f ? context.getString(R.string.reportNoData) : DecimalFormatUtils.getOneFloat(value));
        map.put("name", context.getString(R.string.detailFatWeight));
        map.put("icon", R.mipmap.report_axunge_weight_icon);
        map.put("index_interpretation", R.string.reportAxungeTip);
        map.put("standardName", context.getString(StandardUtil.StandardSet.BMI.getStandards()[level]));
        map.put("standardImage", StandardUtil.StandardSet.BMI.getColor()[level]);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));

        return map;
    }

    /**
     * Water weight is weight times water percentage divided by 100. The water level is shifted
     * down by one to index the GUMUSCLE1 labels and colors, so it must return at least 1.
     */
    public Map<String, Object> getWaterHanMap(WeightEntity entity, RoleInfo roleInfo) {
        float value = entity.getWeight() * entity.getWater() / 100;
        int level = StandardUtil.getWaterLevel(roleInfo, entity) - 1;
        Map<String, Object> map = new HashMap<>();
        map.put("value", value <= 0f ? context.getString(R.string.reportNoData) : DecimalFormatUtils.getOneFloat(value));
        map.put("name", context.getString(R.string.detailWaterPercent));
        map.put("icon", R.mipmap.report_water_han_icon);
        map.put("index_interpretation", R.string.reportWaterTip);
        map.put("standardName", context.getString(StandardUtil.StandardSet.GUMUSCLE1.getStandards()[level]));
        map.put("standardImage", StandardUtil.StandardSet.GUMUSCLE1.getColor()[level]);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        return map;
    }

    /**
     * Compares muscle mass against boundaries 1 and 2 of the height band. A value below boundary 1
     * gives 0, a value up to and including boundary 2 gives 1, and anything above gives 2. For "男"
     * at height 175 the boundaries are 49.4 and 59.4, so weight 80 with muscle 70% gives 56 and
     * level 1.
     */
    public static int getMuscleWeightLevel(RoleInfo roleInfo, WeightEntity info) {
        int newMuscleLevel = 1;
        float[] muscleStandardRange = getNewMuscleStandardRange(StandardUtil.getCalSex(roleInfo, info), StandardUtil.getCalHeight(roleInfo, info));
        float newMuscleWeight = info.getWeight() * info.getDbMuscle() / 100;
        if (newMuscleWeight < muscleStandardRange[1]) {
            newMuscleLevel = 0;
        } else if (newMuscleWeight <= muscleStandardRange[2]) {
            newMuscleLevel = 1;
        } else {
            newMuscleLevel = 2;
        }
        return newMuscleLevel;
    }

    /**
     * Turns the kilogram boundaries into percentages of this entry's weight, each rounded to one
     * decimal. For "男" at height 175 and weight 80, the boundary 39 becomes 48.75 before rounding.
     */
    public static float[] getMuscleStandardRange(WeightEntity weightEntity, String calSex, int calHeight) {
        float[] muscleStandardRange = getNewMuscleStandardRange(calSex, calHeight);
        float[] range = new float[muscleStandardRange.length];
        for (int i = 0; i < muscleStandardRange.length; i++) {
            range[i] = DecimalFormatUtils.getOneFloat((muscleStandardRange[i] / weightEntity.getWeight()) * 100);
        }
        return range;
    }

    /**
     * Any sex string other than "男" uses the second table. The bands are below 160, 160 to 170
     * inclusive, and above 170 for the first table, and below 150, 150 to 160 inclusive, and above
     * 160 for the second. Each band gives four rising boundaries in kilograms.
     */
    public static float[] getNewMuscleStandardRange(String calSex, int calHeight) {
        float[] ranges;
        if (calSex.equals("男")) {
            if (calHeight < 160) {
                ranges = new float[]{30, 38.5f, 46.5f, 54};
            } else if (calHeight >= 160 && calHeight <= 170) {
                ranges = new float[]{36, 44, 52.4f, 60};
            } else {
                ranges = new float[]{39, 49.4f, 59.4f, 69};
            }
        } else {
            if (calHeight < 150) {
                ranges = new float[]{10, 21.9f, 34.7f, 47};
            } else if (calHeight >= 150 && calHeight <= 160) {
                ranges = new float[]{27, 32.9f, 37.5f, 42};
            } else {
                ranges = new float[]{30, 36.5f, 42.5f, 48};
            }
        }
        return ranges;
    }


    /**
     * 根据测量数据计算身体得分
     */
    public int calculateCode(WeightEntity info, RoleInfo curRoleInfo) {
        int code;
        String sexStr = StandardUtil.getCalSex(curRoleInfo, info);
        float height = StandardUtil.getCalHeight(curRoleInfo, info);
        int age = StandardUtil.getCalAge(curRoleInfo, info);
        byte sex;
        if (sexStr.equals("男")) {
            sex = 1;
        } else {
            sex = 0;
        }
        code = (int) CsAlgoBuilder.calScore(height, info.getWeight(), sex,
                age, info.getAxunge(), info.getMuscle() * info.getWeight() * 0.01f, 0);
        return code;
    }

    /**
     * Builds an unsaved entry with role id 0, to be assigned later. BMI uses the current role's
     * height from preferences and is capped at 40. The sync time is set to the all-zero timestamp
     * string that compute also uses for new rows.
     */
    public WeightEntity csWeightRoleDataInfo(float weight) {
        WeightEntity info = new WeightEntity();
        info.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        info.setRole_id(0);
        info.setWeight(weight);
        float bmi = mStandardUtil.getBMI(mPrefsUtil.getRoleInfo().getHeight(), weight);
        if(bmi > 40){
            bmi = 40;
        }
        info.setBmi(bmi);
        info.setWeight_time(TimeUtil.getCurDateAndTime());
        info.setSync_time("0000-00-00 00:00:00");
        return info;
    }

    /**
     * The product id is read from the in-memory scale, so setScale must have run. A body-fat value
     * of -1 or 0 both send onRoleDateItem to the weight-only cards until body-composition values
     * are filled in.
     */
    public WeightEntity csWeightRoleDataInfo(float weight, String scaleWeight, byte scaleProp, float r1, int scaleType) {
        WeightEntity info = new WeightEntity();
        info.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        info.setRole_id(0);
        info.setWeight(weight);
        info.setScaleWeight(scaleWeight);
        info.setScaleProperty(scaleProp);
        info.setProductid(getScale().getProduct_id());
        float bmi = mStandardUtil.getBMI(mPrefsUtil.getRoleInfo().getHeight(), weight);
        if(bmi > 40){
            bmi = 40;
        }
        info.setBmi(bmi);
        info.setWeight_time(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        info.setSync_time("0000-00-00 00:00:00");
        // 无阻抗值且秤类型为 2 时，体脂率标记为 -1
        if(r1 == 0 && scaleType == 2 ) {
            info.setAxunge(-1);
        }else {
            info.setAxunge(0f);
        }
        info.setR1(r1);
        return info;
    }

    /**
     * The unit wrappers delegate to StandardUtil, which applies the current weight-unit setting.
     */
    public float getWeightExchangeValue(float value) {
        return mStandardUtil.getWeightExchangeValue(value);
    }

    public String getWeightExchangeValue(float value,String scaleWeight,byte scaleProp) {
        return mStandardUtil.getWeightExchangeValue(value,scaleWeight,scaleProp);
    }

    public int getWeightExchangeUnit() {
        return mStandardUtil.getWeightExchangeUnit();
    }

    /**
     * A phone number, QQ value or Sina value counts as bound only when it is not null, not blank,
     * and not the text "0" after trimming. The same test is used in all three login checks.
     */
    public boolean isUIDLogin() {
        String uid = getAccount().getPhone();
        return (uid != null && !uid.trim().equals("0") && !uid.trim().equals(""));
    }

    public boolean isQQLogin() {
        String qq = getAccount().getQq();
        return (qq != null && !qq.trim().equals("0") && !qq.trim().equals(""));
    }

    public boolean isSinaLogin() {
        String sina = getAccount().getSina_blog();
        return (sina != null && !sina.trim().equals("0") && !sina.trim().equals(""));
    }

    public void setAccount(AccountInfo account) {
        mPrefsUtil.setAccountInfo(account);
    }

    public AccountInfo getAccount() {
        return mPrefsUtil.getAccountInfo();
    }

    /**
     * Logged in means the stored account id is not 0.
     */
    public boolean isAccountLogined() {
        return mPrefsUtil.getAccountInfo().getId() != 0;
    }

    /**
     * Starts a visitor session with an empty account and empty role data. A role with id -1 and
     * fixed defaults is built. The role row is inserted only when the stored main role id is 0,
     * which is checked before setMainRole runs, so repeated calls do not add duplicate rows. The
     * role then becomes both the current and the main role.
     */
    public void creatVisitorAccount() {
        setAccount(new AccountInfo());
        setRoleData(new WeightEntity());
        RoleInfo info = new RoleInfo();
        info.setId(-1);
        info.setNickname(context.getString(R.string.visitor));
        info.setSex("男");
        info.setHeight(160);
        info.setBirthday("1990-01-01");
        info.setCreate_time(TimeUtil.getCurDateAndTime());
        if (!hasMainRole()) {
            mRoleDBUtil.createRole(info);
        }
        setRole(info);
        setMainRole(info);
    }

    /**
     * Replaces the main role, current role, account and head info in preferences with newly built
     * objects. Both units are set to 1400 and all role rows are cleared. Raw measurement tables
     * are not cleared here; clearTables handles those.
     */
    public void loginOut() {
        mPrefsUtil.setMainRoleInfo(new RoleInfo());
        mPrefsUtil.setRoleInfo(new RoleInfo());
        mPrefsUtil.setAccountInfo(new AccountInfo());
        mPrefsUtil.setHeadInfo(new HeadInfo());
        mPrefsUtil.setIntWeightUnit(1400);
        mPrefsUtil.setIntLengthUnit(1400);
        mRoleDBUtil.clearRole();
    }

    /**
     * Fat scale means type id 1, and a bound device means a MAC other than the text "0". Both
     * throw if setScale has not run.
     */
    public boolean isFatScale() {
        return getScale().getType_id() == 1;
    }

    public boolean isDeviceBounded() {
        return !getScale().getMac().equals("0");
    }

    public ScaleInfo getScale() {
        return scaleInfo;
    }

    public void setScale(ScaleInfo scale) {
        scaleInfo = scale;
    }

    /**
     * Clears the tables for the account id currently in preferences, so it must run before
     * loginOut resets the account.
     */
    public void clearTables() {
        DBUtil.getInstance(context).clearTables(getAccount().getId());
    }


    /**
     * Returns "- -" when the entry is null, no account is logged in, the role is not found, or the
     * role's goal is 0. Otherwise weight minus goal is rounded half-up to one decimal and
     * converted to the display unit with a sign prefix. For example, 72.34 with goal 70 gives +2.3
     * and 68.74 gives -1.3, while an exact zero has no prefix.
     */
    public String getGoalCompare(WeightEntity weightEntity) {
        String goalCompare;
        if (weightEntity != null) {
            RoleInfo info = findRole(weightEntity.getRole_id());

            if (isAccountLogined() && info != null) {
                if (info.getWeight_goal() != 0) {
                    float difference = weightEntity.getWeight() - info.getWeight_goal();
                    // new BigDecimal(float) uses the exact binary value of the float, so 2.34f,
                    // which is slightly below 2.34, rounds to 2.3.
                    difference = new BigDecimal(difference).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                    if (difference < 0) {
                        String unitValue = mStandardUtil.getWeightExchangeValue(Math.abs(difference), "", weightEntity.getScaleProperty());
                        goalCompare = "-" + unitValue;
                    } else if (difference == 0) {
                        String unitValue = mStandardUtil.getWeightExchangeValue(difference, "", weightEntity.getScaleProperty());
                        goalCompare = unitValue + "";
                    } else {
                        String unitValue = mStandardUtil.getWeightExchangeValue(difference, "", weightEntity.getScaleProperty());
                        goalCompare = "+" + unitValue;
                    }
                } else {
                    goalCompare = "- -";
                }
            } else {
                goalCompare = "- -";
            }
        } else {
            goalCompare = "- -";
        }
        return goalCompare;
    }

    /**
     * Builds a string of the form package/versionName (Android;MODEL;RELEASE) from the package
     * name, getVersionName and android.os.Build. If the version lookup fails, the text null
     * appears in place of the version.
     */
    public String getUser_agent() {
        String app = context.getPackageName() + "/";
        String versionName = getVersionName();
        String model = " (Android;" + android.os.Build.MODEL;
        String release = ";" + Build.VERSION.RELEASE + ")";
        return app + versionName + model + release;
    }

    /**
     * 获取当前程序的版本名
     */
    public String getVersionName() {
        String version = null;
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Keeps the roles whose latest stored weight is within 3 of the reading, inclusive. If no role
     * matches, it returns every role of the account, including roles with no data. For example,
     * latest weights of 60, 62.5 and 80 with a reading of 61 keep the first two, while a reading
     * of 100 returns all three.
     */
    public ArrayList<RoleInfo> matchRole(float weight) {
        ArrayList<RoleInfo> tmpRoleInfos = new ArrayList<>();
        ArrayList<RoleInfo> roleInfos = mRoleDBUtil.findRoleAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        for (int i = 0; i < roleInfos.size(); i++) {
            WeightEntity dataInfo = mRoleDataDBUtil.findLastRoleDataByRoleId(roleInfos.get(i).getId());
            if (dataInfo != null) {
                float difference = dataInfo.getWeight() - weight;
                if (difference >= -3 && difference <= 3) {
                    tmpRoleInfos.add(roleInfos.get(i));
                }
            }
        }
        if (tmpRoleInfos.size() != 0) {
            roleInfos = tmpRoleInfos;
        }
        return roleInfos;
    }

    // 根据各角色最新的一条数据匹配角色：返回差值在3以内且最接近的角色
    public RoleInfo matchPreciseRole(float weight) {
        RoleInfo matchedRole = null;
        float minValue = 3;
        ArrayList<RoleInfo> roleInfos = mRoleDBUtil.findRoleAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        for (int i = 0; i < roleInfos.size(); i++) {
            //获取指定角色的最新的一条数据
            WeightEntity dataInfo = mRoleDataDBUtil.findLastRoleDataByRoleId(roleInfos.get(i).getId());
            if (dataInfo != null) {
                float difference = Math.abs(dataInfo.getWeight() - weight);
                if (difference <= minValue) {
                    matchedRole = roleInfos.get(i);
                    minValue = difference;
                }
            }
        }

        return matchedRole;
    }

    /**
     * Unlike matchPreciseRole this uses a strict comparison. A difference of exactly 3 is
     * rejected, and on a tie the earlier role stays. Returns 0 when nothing matches or the id list
     * finds no roles.
     */
    public int matchRole(float weight, ArrayList<Integer> roleIds) {
        int matchedRoleId = 0;
        float minDifference = 3;
        ArrayList<RoleInfo> roleInfos = mRoleDBUtil.findRoleByIdList(roleIds);
        for (int i = 0; i < roleInfos.size(); i++) {
            WeightEntity dataInfo = mRoleDataDBUtil.findLastRoleDataByRoleId(roleInfos.get(i).getId());
            if (dataInfo != null) {
                float difference = Math.abs(dataInfo.getWeight() - weight);
                if (difference < minDifference) {
                    minDifference = difference;
                    matchedRoleId = roleInfos.get(i).getId();
                }
            }
        }
        return matchedRoleId;
    }


    /**
     * Reduces the record's timestamp to its date and rebuilds that day and its week from the raw
     * rows that remain.
     */
    public void parseDeleteRoleData(WeightEntity dataInfo) {
        ArrayList<String> time = new ArrayList<>();
        time.add(TimeUtil.dateFormatChange(dataInfo.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        parseLocalRoleData(dataInfo.getRole_id(), time);
    }

    /**
     * Collects the distinct dates in order of first appearance and rebuilds them for the first
     * entry's role, so every entry must belong to that role. An empty list throws at get(0).
     */
    public void parseDeleteRoleData(List<WeightEntity> weightEntities) {
        ArrayList<String> times = new ArrayList<>();
        String tmpTime = TimeUtil.dateFormatChange(weightEntities.get(0).getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        times.add(tmpTime);
        for (int i = 0; i < weightEntities.size(); i++) {
            String newTime = TimeUtil.dateFormatChange(weightEntities.get(i).getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            if (!times.contains(newTime)) {
                times.add(newTime);
            }
        }
        parseLocalRoleData(weightEntities.get(0).getRole_id(), times);
    }

    /**
     * Inserts or updates each entry in the raw table, keyed by role id and exact weight time. Day
     * and week averages are not rebuilt here. With isNotify true it always broadcasts. With
     * isNotify false it broadcasts only for a non-empty list when the loop index is at the last
     * role, and then clears that progress.
     */
    public void parseRoleData(List<WeightEntity> weightEntities, boolean isNotify) {
        WeightEntity dataInfo;
        for (int i = 0; i < weightEntities.size(); i++) {
            dataInfo = mRoleDataDBUtil.findRoleDataByRoleIdAndTime(weightEntities.get(i).getRole_id(), weightEntities.get(i).getWeight_time());
            if (dataInfo == null) {
                mRoleDataDBUtil.createRoleData(weightEntities.get(i));
            } else {
                mRoleDataDBUtil.modifyRoleDataByTime(weightEntities.get(i));
            }
        }
        if (!isNotify) {
            if (weightEntities.size() > 0 && getRoloes() != null && getRoloeIndex() == getRoloes().size() - 1) {
                notifyDateChange();
                setRoloeIndex(0);
                setRoloes(null);
            }
        } else {
            notifyDateChange();
        }
    }

    /**
     * Reverses the caller's list in place. Every date's day row is rebuilt before any week row,
     * because week rows are averaged from day rows. A week is queued for the first date and for
     * each date whose week differs from the date just before it. For example, dates a and b in one
     * week and c in the next queue a and c. An empty list does nothing and sends no broadcast.
     */
    public void parseLocalRoleData(int roleId, ArrayList<String> times) {
        if (!times.isEmpty()) {
            Collections.reverse(times);
            ArrayList<String> weekTimes = new ArrayList<>();
            weekTimes.add(times.get(0));
            String tmpTime = times.get(0);
            for (int i = 0; i < times.size(); i++) {
                parseLocalRoleDataDay(roleId, times.get(i));
                if (!TimeUtil.isSameWeek(tmpTime, times.get(i))) {
                    weekTimes.add(times.get(i));
                }
                tmpTime = times.get(i);
            }
            for (int i = 0; i < weekTimes.size(); i++) {
                parseLocalRoleDataWeek(roleId, weekTimes.get(i));
            }
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.sendBroadcast(new Intent(UPDATE_DATA_FNISH));
        }
    }

    public void notifyDateChange() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent(UPDATE_DATA_FNISH));
    }


    /**
     * Averages the day rows within the week range of the given date and stores the result under
     * the week's end date, creating or modifying that row. When no day rows exist, the week row
     * for that end date is removed, so rebuild the days first.
     */
    public void parseLocalRoleDataWeek(int roleId, String time) {
        String[] weekDatas = TimeUtil.getWeekDateRange(time);
        ArrayList<WeightEntity> weekLocaList = mRoledataDayDBUtil.findRoleDataDayBetweenTime(roleId, weekDatas[0], weekDatas[1]);
        if (!weekLocaList.isEmpty()) {
            WeightEntity weightEntity = compute(new ArrayList<WeightEntity>(), weekLocaList, time, roleId);
            weightEntity.setWeight_time(weekDatas[1]);
            if (weightEntity != null) {
                if (mRoleDataWeekDBUtil.findRoleDataWeekByTimeAndRoleId(weekDatas[1], roleId) == null) {
                    mRoleDataWeekDBUtil.createRoleDataWeek(weightEntity);
                } else {
                    mRoleDataWeekDBUtil.modifyRoleDataWeek(weightEntity);
                }
            }
        } else {
            mRoleDataWeekDBUtil.removeRoleDataWeekByTimeAndRoleId(weekDatas[1], roleId);
        }
    }


    /**
     * Averages all raw rows of the role on that date into one day row keyed by date and role,
     * creating or modifying it. When the last raw row of a day has been removed, the day row is
     * removed too.
     */
    public void parseLocalRoleDataDay(int roleId, String time) {
        ArrayList<WeightEntity> dayLocaList = mRoleDataDBUtil.findDayRoleDataAllByRoleIdAndTime(roleId, time);
        if (!dayLocaList.isEmpty()) {
            WeightEntity weightEntity = compute(new ArrayList<WeightEntity>(), dayLocaList, time, roleId);
            if (weightEntity != null) {
                if (mRoledataDayDBUtil.findRoleDataDay(time, roleId) == null) {
                    mRoledataDayDBUtil.createRoleDataDay(weightEntity);
                } else {
                    mRoledataDayDBUtil.modifyRoleDataDay(weightEntity);
                }
            }
        } else {
            mRoledataDayDBUtil.removeRoleDataDayByTimeAndRoleId(time, roleId);
        }
    }


    /**
     * Averages each field separately over its non-zero values only, treating zero as not measured.
     * For example, weights 70, 0 and 72 average to 71.00. Non-zero markers such as a -1 body fat
     * are included. Both callers pass an empty tmpList, so only locaList contributes. The result
     * takes the given time and role, the current account and the all-zero sync time.
     */
    private WeightEntity compute(ArrayList<WeightEntity> tmpList, ArrayList<WeightEntity> locaList, String time, int roleId) {
        ArrayList<Float> weightList = new ArrayList<>();
        ArrayList<Float> bmiList = new ArrayList<>();
        ArrayList<Float> axungeList = new ArrayList<>();
        ArrayList<Float> boneList = new ArrayList<>();
        ArrayList<Float> muscleList = new ArrayList<>();
        ArrayList<Float> waterList = new ArrayList<>();
        ArrayList<Float> metabolismList = new ArrayList<>();
        ArrayList<Float> body_ageList = new ArrayList<>();
        ArrayList<Float> visceraList = new ArrayList<>();
        if (!tmpList.isEmpty()) {
            //tmplist中第一个元素是否一个默认值
            if (tmpList.get(0).getId() == 0) {
                if (locaList.size() == 0) {
                    return null;
                }
            } else {

                for (int i = 0, count = tmpList.size(); i < count; i++) {
                    if (Float.compare(tmpList.get(i).getWeight(), 0f) != 0) {
                        weightList.add(tmpList.get(i).getWeight());
                    }
                    if (Float.compare(tmpList.get(i).getBmi(), 0f) != 0) {
                        bmiList.add(tmpList.get(i).getBmi());
                    }
                    if (Float.compare(tmpList.get(i).getAxunge(), 0f) != 0) {
                        axungeList.add(tmpList.get(i).getAxunge());
                    }
                    if (Float.compare(tmpList.get(i).getBone(), 0f) != 0) {
                        boneList.add(tmpList.get(i).getBone());
                    }
                    if (Float.compare(tmpList.get(i).getMuscle(), 0f) != 0) {
                        muscleList.add(tmpList.get(i).getMuscle());
                    }
                    if (Float.compare(tmpList.get(i).getWater(), 0f) != 0) {
                        waterList.add(tmpList.get(i).getWater());
                    }
                    if (Float.compare(tmpList.get(i).getMetabolism(), 0f) != 0) {
                        metabolismList.add(tmpList.get(i).getMetabolism());
                    }
                    if (Float.compare(tmpList.get(i).getBody_age(), 0f) != 0) {
                        body_ageList.add(tmpList.get(i).getBody_age());
                    }
                    if (Float.compare(tmpList.get(i).getViscera(), 0f) != 0) {
                        visceraList.add(tmpList.get(i).getViscera());
                    }
                }
            }
        }
        if (!locaList.isEmpty()) {
            for (int i = 0, count = locaList.size(); i < count; i++) {
                if (Float.compare(locaList.get(i).getWeight(), 0f) != 0) {
                    weightList.add(locaList.get(i).getWeight());
                }
                if (Float.compare(locaList.get(i).getBmi(), 0f) != 0) {
                    bmiList.add(locaList.get(i).getBmi());
                }
                if (Float.compare(locaList.get(i).getAxunge(), 0f) != 0) {
                    axungeList.add(locaList.get(i).getAxunge());
                }
                if (Float.compare(locaList.get(i).getBone(), 0f) != 0) {
                    boneList.add(locaList.get(i).getBone());
                }
                if (Float.compare(locaList.get(i).getMuscle(), 0f) != 0) {
                    muscleList.add(locaList.get(i).getMuscle());
                }
                if (Float.compare(locaList.get(i).getWater(), 0f) != 0) {
                    waterList.add(locaList.get(i).getWater());
                }
                if (Float.compare(locaList.get(i).getMetabolism(), 0f) != 0) {
                    metabolismList.add(locaList.get(i).getMetabolism());
                }
                if (Float.compare(locaList.get(i).getBody_age(), 0f) != 0) {
                    body_ageList.add(locaList.get(i).getBody_age());
                }
                if (Float.compare(locaList.get(i).getViscera(), 0f) != 0) {
                    visceraList.add(locaList.get(i).getViscera());
                }
            }
        }
        float weight = 0;
        float bmi = 0;
        float axunge = 0;
        float bone = 0;
        float muscle = 0;
        float water = 0;
        float metabolism = 0;
        float body_age = 0;
        float viscera = 0;
        WeightEntity dayDataInfo = new WeightEntity();

        // The decimal separator is forced to '.' so that Float.parseFloat can read the formatted
        // text in locales whose separator is a comma. The pattern keeps two decimals, so 71
        // becomes "71.00".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();//构造方法
        symbols.setDecimalSeparator('.');//设置分隔符
        DecimalFormat format = new DecimalFormat("##0.00", symbols);
        if (!weightList.isEmpty()) {
            for (int i = 0; i < weightList.size(); i++) {
                weight += weightList.get(i);
            }
            // For Arabic or Hebrew UI, DecimalFormatUtils.getTwoFloat rounds instead of the local
            // format. The same branch repeats for every averaged field below.
            if(LanguageUIUtil.getInstance(context).isArOrIw()){
                dayDataInfo.setWeight(DecimalFormatUtils.getTwoFloat(weight / weightList.size()));
            }else{
                dayDataInfo.setWeight(Float.parseFloat(format.format(weight / weightList.size())));
            }
        } else {
            dayDataInfo.setWeight(0f);
        }

        if (!bmiList.isEmpty()) {
            for (int i = 0; i < bmiList.size(); i++) {
                bmi += bmiList.get(i);
            }

            if(LanguageUIUtil.getInstance(context).isArOrIw()){
                dayDataInfo.setBmi(DecimalFormatUtils.getTwoFloat(bmi / bmiList.size()));
            }else{
                dayDataInfo.setBmi(Float.parseFloat(format.format(bmi / bmiList.size())));
            }
        } else {
            dayDataInfo.setBmi(0f);
        }
        if (!axungeList.isEmpty()) {
            for (int i = 0; i < axungeList.size(); i++) {
                axunge += axungeList.get(i);
            }

            if(LanguageUIUtil.getInstance(context).isArOrIw()){
                dayDataInfo.setAxunge(DecimalFormatUtils.getTwoFloat(axunge / axungeList.size()));
            }else{
                dayDataInfo.setAxunge(Float.parseFloat(format.format(axunge / axungeList.size())));
            }
        } else {
            dayDataInfo.setAxunge(0f);
        }
        if (!boneList.isEmpty()) {
            for (int i = 0; i < boneList.size(); i++) {
                bone += boneList.get(i);
            }

            if(LanguageUIUtil.getInstance(context).isArOrIw()){
                dayDataInfo.setBone(DecimalFormatUtils.getTwoFloat(bone / boneList.size()));
            }else{
                dayDataInfo.setBone(Float.parseFloat(format.format(bone / boneList.size())));
            }
        } else {
            dayDataInfo.setBone(0f);
        }
        if (!muscleList.isEmpty()) {
            for (int i = 0; i < muscleList.size(); i++) {
                muscle += muscleList.get(i);
            }

            if(LanguageUIUtil.getInstance(context).isArOrIw()){
                dayDataInfo.setMuscle(DecimalFormatUtils.getTwoFloat(muscle / muscleList.size()));
            }else{
                dayDataInfo.setMuscle(Float.parseFloat(format.format(muscle / muscleList.size())));
            }
        } else {
            dayDataInfo.setMuscle(0f);
        }
        if (!waterList.isEmpty()) {
            for (int i = 0; i < waterList.size(); i++) {
                water += waterList.get(i);
            }

            if(LanguageUIUtil.getInstance(context).isArOrIw()){
                dayDataInfo.setWater(DecimalFormatUtils.getTwoFloat(water / waterList.size()));
            }else{
                dayDataInfo.setWater(Float.parseFloat(format.format(water / waterList.size())));
            }
        } else {
            dayDataInfo.setWater(0f);
        }
        if (!metabolismList.isEmpty()) {
            for (int i = 0; i < metabolismList.size(); i++) {
                metabolism += metabolismList.get(i);
            }

            if(LanguageUIUtil.getInstance(context).isArOrIw()){
                dayDataInfo.setMetabolism(DecimalFormatUtils.getTwoFloat(metabolism / metabolismList.size()));
            }else{
                dayDataInfo.setMetabolism(Float.parseFloat(format.format(metabolism / metabolismList.size())));
            }
        } else {
            dayDataInfo.setMetabolism(0f);
        }
        if (!body_ageList.isEmpty()) {
            for (int i = 0; i < body_ageList.size(); i++) {
                body_age += body_ageList.get(i);
            }

            if(LanguageUIUtil.getInstance(context).isArOrIw()){
                dayDataInfo.setBody_age(DecimalFormatUtils.getTwoFloat(body_age / body_ageList.size()));
            }else{
                dayDataInfo.setBody_age(Float.parseFloat(format.format(body_age / body_ageList.size())));
            }
        } else {
            dayDataInfo.setBody_age(0f);
        }
        if (!visceraList.isEmpty()) {
            for (int i = 0; i < visceraList.size(); i++) {
                viscera += visceraList.get(i);
            }
            if(LanguageUIUtil.getInstance(context).isArOrIw()){
                dayDataInfo.setViscera(DecimalFormatUtils.getTwoFloat(viscera / visceraList.size()));
            }else{
                dayDataInfo.setViscera(Float.parseFloat(format.format(viscera / visceraList.size())));
            }
        } else {
            dayDataInfo.setViscera(0f);
        }
        // For day rows this is the day's date. parseLocalRoleDataWeek overwrites it with the
        // week's end date before storing.
        dayDataInfo.setWeight_time(time);
        dayDataInfo.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        dayDataInfo.setRole_id(roleId);
        dayDataInfo.setSync_time("0000-00-00 00:00:00");
        return dayDataInfo;
    }

}
