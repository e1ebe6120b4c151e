package com.solbevio.code.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.mode.json.JsonProductInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cloud's HTTP API. Each call is a POST of a JSON body to BASE/api/NAME, made on one worker
 * thread in call order; the answer is {"code":0,"msg":..,"data":..} and code 0 means success.
 * Results reach the listener on the main thread: the data read as the call's type, or the
 * message and code of a refusal (-1 when the cloud could not be reached). The base URL is
 * PrefsUtil's base URL setting.
 */
public class ApiImpl {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    protected Context context;
    protected final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ApiImplListener listener;

    public ApiImpl(Context context) {
        this.context = context;
    }

    public void setApiImplListener(ApiImplListener listener) {
        this.listener = listener;
    }

    /** Runs a task on the worker thread that carries the HTTP calls, after those queued before. */
    public static void runInBackground(Runnable task) {
        WORKER.execute(task);
    }

    public static class ApiException extends Exception {
        public final int code;

        public ApiException(String msg, int code) {
            super(msg);
            this.code = code;
        }
    }

    /** One blocking call; the logged-in account's id is sent as account_id unless the body has one. */
    public JsonElement call(String name, JsonObject body) throws ApiException {
        if (!body.has("account_id")) {
            body.addProperty("account_id", PrefsUtil.getInstance(context).getAccountInfo().getId());
        }
        String base = PrefsUtil.getInstance(context).getBaseUrl();
        if (base == null || base.isEmpty()) {
            throw new ApiException("no cloud address set", -1);
        }
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(base + "/api/" + name).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(20000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = con.getOutputStream();
            os.write(gson.toJson(body).getBytes("UTF-8"));
            os.close();
            int status = con.getResponseCode();
            if (status != 200) {
                con.disconnect();
                throw new ApiException("HTTP " + status, status);
            }
            String text = read(con.getInputStream());
            con.disconnect();
            JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
            int code = answer.get("code").getAsInt();
            if (code != 0) {
                throw new ApiException(answer.get("msg").getAsString(), code);
            }
            return answer.get("data");
        } catch (IOException | RuntimeException e) {
            throw new ApiException(e.toString(), -1);
        }
    }

    /** Posts a body to BASE + path in the background, answer unread (the fitness exports). */
    public static void send(Context context, final String path, final String contentType, final String body) {
        final String base = PrefsUtil.getInstance(context).getBaseUrl();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", contentType);
                    OutputStream os = con.getOutputStream();
                    os.write(body.getBytes("UTF-8"));
                    os.close();
                    con.getResponseCode();
                    con.disconnect();
                } catch (IOException e) {
                    // An export that can't be sent is dropped; the reading itself is kept locally.
                }
            }
        });
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Sends in the background; the data, read as type (raw JSON when type is null), goes to the listener. */
    protected void post(final String name, final JsonObject body, final Type type) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonElement data = call(name, body);
                    final Object result = type == null ? data : gson.fromJson(data, type);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onSuccess(result, type);
                        }
                    });
                } catch (final ApiException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onFailure(e.getMessage(), e.code);
                        }
                    });
                }
            }
        });
    }

    private static JsonObject body(Object... keyValues) {
        JsonObject o = new JsonObject();
        Gson g = new Gson();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], g.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    // Accounts

    /** Mails a verification code to the address (type 0: change of email, 1: register, 2: password). */
    public void getVericode(String email, int type) {
        post("sendCode", body("email", email, "type", type), null);
    }

    /** Data: the new AccountInfo. A role given here becomes the account's main role. */
    public void register(String email, String password, String code, RoleInfo role) {
        JsonObject b = body("email", email, "password", password);
        if (code != null) b.addProperty("code", code);
        if (role != null) b.add("role", gson.toJsonTree(role));
        post("register", b, AccountInfo.class);
    }

    /** Data: the AccountInfo. */
    public void login(String email, String password) {
        post("login", body("email", email, "password", password), AccountInfo.class);
    }

    /** Data: the AccountInfo with the new address. Code 1433: the address is used. */
    public void changeEmail(String email, String code) {
        post("changeEmail", body("email", email, "code", code), AccountInfo.class);
    }

    public void setPassword(String oldPassword, String password) {
        post("setPassword", body("old_password", oldPassword, "password", password), null);
    }

    public void deleteAccount() {
        post("deleteAccount", new JsonObject(), null);
    }

    public void feedback(String content, String contact) {
        post("feedback", body("content", content, "contact", contact), null);
    }

    public void updateUnit(int lengthUnit, int weightUnit) {
        post("updateUnit", body("length_unit", lengthUnit, "weight_unit", weightUnit), AccountInfo.class);
    }

    public void updateRemind(ArrayList<RemindeWeightTimeInfo> reminds) {
        post("updateRemind", body("reminds", reminds), null);
    }

    // Roles

    /** Data: the RoleInfo with the cloud's id. */
    public void addRole(RoleInfo role) {
        post("addRole", body("role", role), RoleInfo.class);
    }

    public void updateRole(RoleInfo role) {
        post("updateRole", body("role", role), RoleInfo.class);
    }

    // Readings

    /** Data: WeightEntity[] as the cloud keeps them (its ids, its invalid flag). */
    public void updateRoleData(ArrayList<WeightEntity> datas) {
        post("uploadData", body("datas", datas), WeightEntity[].class);
    }

    public void deleteRoleData(long[] ids) {
        post("deleteData", body("ids", ids), null);
    }

    // Scales

    /** Data: the ScaleInfo kept. Code 1410: another account holds the scale. */
    public void bindDevice(String mac, int type, int productId) {
        post("bindDevice", body("mac", mac, "type", type, "product_id", productId), ScaleInfo.class);
    }

    /** Code 1404: the account holds no such scale. */
    public void unbindDevice(String mac) {
        post("unbindDevice", body("mac", mac), null);
    }

    /** Data: the JsonProductInfo, dataType JsonProductInfo.getType(). lang may be null. */
    public void getProductInfo(int productId, String lang) {
        JsonObject b = body("product_id", productId);
        if (lang != null) b.addProperty("lang", lang);
        post("productInfo", b, JsonProductInfo.getType());
    }
}
