/*
 * Wraps one private SharedPreferences file. Ints and strings are read with defaults, and objects
 * are stored as Gson JSON under fixed keys. getObject turns a missing or null entry into a fresh
 * instance from the class's no-argument constructor, while category info can come back null and
 * the product map comes back empty. Writes use apply, so a value is visible at once to later reads
 * through this instance and reaches disk in the background.
 */
package com.solbevio.code.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.HeadInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.mode.json.JsonCategoryInfo;
import com.solbevio.mode.json.JsonProductInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's SharedPreferences. Objects are kept as Gson JSON; a missing object reads as a new
 * empty one (id 0), so callers can test ids without null checks.
 */
public class PrefsUtil {

    private static final String NAME = "solbevio_prefs";
    private static PrefsUtil instance;
    private final Context app;
    private final SharedPreferences sp;
    private final Gson gson = new Gson();

    private PrefsUtil(Context app) {
        this.app = app;
        sp = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application (a new application, as in each test, gets a new one). */
    public static synchronized PrefsUtil getInstance(Context context) {
        // Falls back to the given context when it has no application context. A different
        // application context replaces the singleton rather than reusing the old preferences
        // handle.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.app != app) {
            instance = new PrefsUtil(app);
        }
        return instance;
    }

    public String getValue(String key, String def) {
        return sp.getString(key, def);
    }

    public void setValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    private int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    private void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    private void setObject(String key, Object value) {
        // A null value reaches putString as null, which removes the key, so the matching getter
        // returns a fresh empty object again.
        setValue(key, value == null ? null : gson.toJson(value));
    }

    private <T> T getObject(String key, Class<T> cls) {
        String json = sp.getString(key, null);
        // Gson also yields null for stored JSON text null, and both cases fall through to
        // newInstance.
        T t = json == null ? null : gson.fromJson(json, cls);
        if (t == null) {
            try {
                t = cls.newInstance();
            } catch (Exception e) {
                // A class without an accessible no-argument constructor fails here with
                // IllegalStateException instead of returning null.
                throw new IllegalStateException(e);
            }
        }
        return t;
    }

    /** 1400 kg (default), 1401 lb, 1402 jin, 1403 st. */
    public int getIntWeightUnit() {
        return getInt("weight_unit", 1400);
    }

    public void setIntWeightUnit(int unit) {
        setInt("weight_unit", unit);
    }

    public int getIntLengthUnit() {
        // Uses the same default, 1400, as the weight unit.
        return getInt("length_unit", 1400);
    }

    public void setIntLengthUnit(int unit) {
        setInt("length_unit", unit);
    }

    /** 0 never opened, 1 opened, 2 logged in. */
    public int getAppstate() {
        return getInt("app_state", 0);
    }

    public void setAppstate(int state) {
        setInt("app_state", state);
    }

    public int getNetworkState() {
        return getInt("network_state", 0);
    }

    public void setNetworkState(int state) {
        setInt("network_state", state);
    }

    public int getBluetoothState() {
        return getInt("bluetooth_state", 0);
    }

    public void setBluetoothState(int state) {
        setInt("bluetooth_state", state);
    }

    public int getIndex(String indexName) {
        // Each index name gets its own key with an index_ prefix; an unset one reads 0.
        return getInt("index_" + indexName, 0);
    }

    public void setIndex(String indexName, int indexType) {
        setInt("index_" + indexName, indexType);
    }

    /** Fitbit export: 2 means connected and exporting. */
    public int getFitBitState() {
        return getInt("fitbit_state", 0);
    }

    public void setFitBitState(int state) {
        setInt("fitbit_state", state);
    }

    public boolean getGoogleFitState() {
        // Stored as a boolean, unlike the other states, and off by default.
        return sp.getBoolean("google_fit_state", false);
    }

    public void setGoogleFitState(boolean enable) {
        sp.edit().putBoolean("google_fit_state", enable).apply();
    }

    /** The cloud's base URL; empty until set. */
    public String getBaseUrl() {
        return getValue("base_url", "");
    }

    public void setBaseUrl(String url) {
        setValue("base_url", url);
    }

    public AccountInfo getAccountInfo() {
        // Never null: with nothing saved, a new AccountInfo is returned, so test its fields rather
        // than testing for null.
        return getObject("account_info", AccountInfo.class);
    }

    public void setAccountInfo(AccountInfo info) {
        setObject("account_info", info);
    }

    public void setHeadInfo(HeadInfo info) {
        setObject("head_info", info);
    }

    /** The current role. */
    public RoleInfo getRoleInfo() {
        return getObject("role_info", RoleInfo.class);
    }

    public void setRoleInfo(RoleInfo info) {
        setObject("role_info", info);
    }

    public RoleInfo getMainRoleInfo() {
        // Kept under its own key, apart from the current role, so setRoleInfo leaves it unchanged.
        return getObject("main_role_info", RoleInfo.class);
    }

    public void setMainRoleInfo(RoleInfo info) {
        setObject("main_role_info", info);
    }

    public RoleInfo getVisitorRoleInfo() {
        return getObject("visitor_role_info", RoleInfo.class);
    }

    public void setVisitorRoleInfo(RoleInfo info) {
        setObject("visitor_role_info", info);
    }

    public WeightEntity getVisitorWeight() {
        return getObject("visitor_weight", WeightEntity.class);
    }

    public void setVisitorWeight(WeightEntity entity) {
        setObject("visitor_weight", entity);
    }

    public WeightEntity getRoleData() {
        return getObject("role_data", WeightEntity.class);
    }

    public void setRoleData(WeightEntity entity) {
        setObject("role_data", entity);
    }

    public ScaleInfo getScale() {
        return getObject("scale_info", ScaleInfo.class);
    }

    public void setScale(ScaleInfo info) {
        setObject("scale_info", info);
    }

    /** Null when nothing is saved. */
    public JsonCategoryInfo getCategoryInfo() {
        String json = sp.getString("category_info", null);
        // Unlike getObject, no empty instance is made here, so callers must handle null.
        return json == null ? null : gson.fromJson(json, JsonCategoryInfo.class);
    }

    public void setCategoryInfo(JsonCategoryInfo info) {
        setObject("category_info", info);
    }

    public Map<String, JsonProductInfo> getProductMap() {
        String json = sp.getString("product_map", null);
        // The TypeToken keeps the value type, so map entries come back as JsonProductInfo rather
        // than generic Gson maps.
        Type type = new TypeToken<HashMap<String, JsonProductInfo>>() {
        }.getType();
        Map<String, JsonProductInfo> map = json == null ? null : gson.<Map<String, JsonProductInfo>>fromJson(json, type);
        // Never null: a missing key or JSON null gives a new empty map.
        return map == null ? new HashMap<String, JsonProductInfo>() : map;
    }

    public void setProductMap(Map<String, JsonProductInfo> map) {
        // A null map removes the key, and getProductMap then returns an empty map.
        setObject("product_map", map);
    }
}
