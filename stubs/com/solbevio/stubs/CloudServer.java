/*
 * Stand-in for the scale maker's cloud service (accounts, roles, readings, scales, products,
 * units, reminders, feedback, mailed verification codes) and for the Google Fit and Fitbit
 * record services. A small HTTP server of our own on a loopback port; it keeps what it is sent
 * and answers from that. Protocol: POST /api/NAME with a JSON body, answer
 * {"code":0,"msg":"ok","data":...}; a code other than 0 is a refusal. POST /fit/googlefit and
 * /fit/fitbit take the export records.
 */
package com.solbevio.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudServer {
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int nextId = 1;
    private long seq = 0;
    private final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> roles = new LinkedHashMap<>();
    private final Map<Long, JsonObject> readings = new LinkedHashMap<>();
    private final Map<String, JsonObject> scales = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final Map<Integer, JsonArray> reminders = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> googleFit = new ArrayList<>();
    private final List<JsonObject> fitbit = new ArrayList<>();

    /** Starts on the given port (0 = any free one) and returns the base URL the app is given. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The last code mailed to this address, or null. */
    public synchronized String lastCode(String email) {
        return codes.get(email);
    }

    public synchronized JsonObject account(String email) {
        for (JsonObject a : accounts.values()) if (email.equals(str(a, "email"))) return a.deepCopy();
        return null;
    }

    public synchronized List<JsonObject> roles(int accountId) {
        return copies(roles.values(), "account_id", accountId);
    }

    /** Every reading the cloud holds for a role, deleted ones too (isdelete 1). */
    public synchronized List<JsonObject> readings(int roleId) {
        return copies(readings.values(), "role_id", roleId);
    }

    public synchronized List<JsonObject> scales(int accountId) {
        return copies(scales.values(), "account_id", accountId);
    }

    public synchronized JsonArray reminders(int accountId) {
        JsonArray r = reminders.get(accountId);
        return r == null ? new JsonArray() : r.deepCopy();
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<JsonObject> googleFitRecords() {
        return new ArrayList<>(googleFit);
    }

    public synchronized List<JsonObject> fitbitRecords() {
        return new ArrayList<>(fitbit);
    }

    /** Adds a product to the catalogue; units is the allowed weight units, e.g. "1400,1401". */
    public synchronized void putProduct(int id, String name, String units) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("logo_path", "");
        JsonObject u = new JsonObject();
        u.addProperty("allowunit", units);
        p.add("units", u);
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        info.addProperty("address", "");
        info.addProperty("phone", "");
        p.add("zh", info);
        p.add("en", info.deepCopy());
        products.put(id, p);
    }

    /** Stores a reading as an upload from another phone would (for sync tests and the start). */
    public synchronized JsonObject putReading(int accountId, JsonObject reading) {
        return storeReading(accountId, reading.deepCopy());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer;
        synchronized (this) {
            try {
                if (path.startsWith("/fit/")) {
                    answer = fit(path.substring(5), text, ex.getRequestHeaders().getFirst("Content-Type"));
                } else if (path.startsWith("/api/")) {
                    JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                    answer = ok(api(path.substring(5), body));
                } else {
                    answer = null;
                }
            } catch (Refusal r) {
                answer = new JsonObject();
                answer.addProperty("code", r.code);
                answer.addProperty("msg", r.getMessage());
            } catch (RuntimeException e) {
                answer = new JsonObject();
                answer.addProperty("code", 1400);
                answer.addProperty("msg", "bad request: " + e);
            }
        }
        byte[] out = (answer == null ? "not found" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement api(String name, JsonObject b) {
        switch (name) {
            case "sendCode": {
                String email = need(b, "email");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email, code);
                return new JsonObject();
            }
            case "register": {
                String email = need(b, "email");
                if (account(email) != null) throw new Refusal(1433, "email is used");
                if (b.has("code")) checkCode(email, str(b, "code"));
                JsonObject a = new JsonObject();
                a.addProperty("id", nextId++);
                a.addProperty("email", email);
                a.addProperty("password", need(b, "password"));
                a.addProperty("weight_unit", 1400);
                a.addProperty("length_unit", 1400);
                a.addProperty("create_time", now());
                accounts.put(a.get("id").getAsInt(), a);
                if (b.has("role") && b.get("role").isJsonObject()) addRole(a.get("id").getAsInt(), b.getAsJsonObject("role"));
                return open(a);
            }
            case "login": {
                JsonObject a = accountByEmail(need(b, "email"));
                if (!a.get("password").getAsString().equals(str(b, "password"))) throw new Refusal(1001, "wrong password");
                return open(a);
            }
            case "changeEmail": {
                JsonObject a = owner(b);
                String email = need(b, "email");
                checkCode(email, str(b, "code"));
                JsonObject other = account(email);
                if (other != null && other.get("id").getAsInt() != a.get("id").getAsInt()) throw new Refusal(1433, "email is used");
                a.addProperty("email", email);
                return open(a);
            }
            case "setPassword": {
                JsonObject a = owner(b);
                String pw = need(b, "password");
                if (!str(a, "password").equals(str(b, "old_password"))) throw new Refusal(1001, "wrong password");
                a.addProperty("password", pw);
                return new JsonObject();
            }
            case "deleteAccount": {
                int id = owner(b).get("id").getAsInt();
                accounts.remove(id);
                roles.values().removeIf(r -> r.get("account_id").getAsInt() == id);
                readings.values().removeIf(r -> r.get("account_id").getAsInt() == id);
                scales.values().removeIf(s -> s.get("account_id").getAsInt() == id);
                reminders.remove(id);
                return new JsonObject();
            }
            case "feedback": {
                owner(b);
                need(b, "content");
                JsonObject f = b.deepCopy();
                f.addProperty("time", now());
                feedback.add(f);
                return new JsonObject();
            }
            case "updateUnit": {
                JsonObject a = owner(b);
                a.addProperty("weight_unit", b.get("weight_unit").getAsInt());
                a.addProperty("length_unit", b.get("length_unit").getAsInt());
                return open(a);
            }
            case "updateRemind": {
                JsonObject a = owner(b);
                reminders.put(a.get("id").getAsInt(), b.getAsJsonArray("reminds"));
                return new JsonObject();
            }
            case "getRemind":
                return reminders(owner(b).get("id").getAsInt());
            case "getRoles": {
                JsonArray out = new JsonArray();
                for (JsonObject r : roles(owner(b).get("id").getAsInt())) out.add(r);
                return out;
            }
            case "addRole":
                return addRole(owner(b).get("id").getAsInt(), b.getAsJsonObject("role"));
            case "updateRole": {
                JsonObject r = ownRole(b, b.getAsJsonObject("role").get("id").getAsInt());
                for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("role").entrySet())
                    if (!e.getKey().equals("account_id")) r.add(e.getKey(), e.getValue());
                return r.deepCopy();
            }
            case "uploadData": {
                int accountId = owner(b).get("id").getAsInt();
                JsonArray out = new JsonArray();
                for (JsonElement e : b.getAsJsonArray("datas")) out.add(storeReading(accountId, e.getAsJsonObject()).deepCopy());
                return out;
            }
            case "deleteData": {
                int accountId = owner(b).get("id").getAsInt();
                int n = 0;
                for (JsonElement e : b.getAsJsonArray("ids")) {
                    JsonObject r = readings.get(e.getAsLong());
                    if (r != null && r.get("account_id").getAsInt() == accountId) {
                        mark(r, 1);
                        n++;
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("deleted", n);
                return out;
            }
            case "syncData": {
                int roleId = ownRole(b, b.get("role_id").getAsInt()).get("id").getAsInt();
                long since = b.has("since") ? b.get("since").getAsLong() : 0;
                JsonArray datas = new JsonArray();
                for (JsonObject r : readings.values())
                    if (r.get("role_id").getAsInt() == roleId && r.get("seq").getAsLong() > since) datas.add(r.deepCopy());
                JsonObject out = new JsonObject();
                out.addProperty("last", seq);
                out.add("datas", datas);
                return out;
            }
            case "bindDevice": {
                int accountId = owner(b).get("id").getAsInt();
                String mac = need(b, "mac");
                JsonObject s = scales.get(mac);
                if (s != null && s.get("account_id").getAsInt() != accountId) throw new Refusal(1410, "scale is bound to another account");
                s = new JsonObject();
                s.addProperty("mac", mac);
                s.addProperty("account_id", accountId);
                s.addProperty("type_id", b.has("type") ? b.get("type").getAsInt() : 0);
                s.addProperty("product_id", b.has("product_id") ? b.get("product_id").getAsInt() : 0);
                s.addProperty("last_time", now());
                scales.put(mac, s);
                return s.deepCopy();
            }
            case "unbindDevice": {
                int accountId = owner(b).get("id").getAsInt();
                JsonObject s = scales.get(need(b, "mac"));
                if (s == null || s.get("account_id").getAsInt() != accountId) throw new Refusal(1404, "scale not bound");
                scales.remove(str(s, "mac"));
                return new JsonObject();
            }
            case "getScales": {
                JsonArray out = new JsonArray();
                for (JsonObject s : scales(owner(b).get("id").getAsInt())) out.add(s);
                return out;
            }
            case "productInfo": {
                JsonObject p = products.get(b.get("product_id").getAsInt());
                if (p == null) throw new Refusal(1404, "no such product");
                return p.deepCopy();
            }
            default:
                throw new Refusal(1404, "no such call: " + name);
        }
    }

    private JsonObject fit(String service, String text, String type) {
        JsonObject rec;
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            rec = new JsonObject();
            for (String kv : text.split("&")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2) rec.addProperty(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
            }
        } else {
            rec = JsonParser.parseString(text).getAsJsonObject();
        }
        // Any record is kept without checking for an OAuth access token, whereas the real Google
        // Fit and Fitbit web APIs turn away requests that carry no valid token.
        if (service.equals("googlefit")) googleFit.add(rec);
        else if (service.equals("fitbit")) fitbit.add(rec);
        else return null;
        return ok(new JsonObject());
    }

    private JsonObject storeReading(int accountId, JsonObject r) {
        if (!r.has("role_id") || !r.has("weight_time")) throw new Refusal(1400, "reading needs role_id and weight_time");
        JsonObject old = null;
        for (JsonObject o : readings.values())
            if (o.get("role_id").getAsInt() == r.get("role_id").getAsInt() && str(o, "weight_time").equals(str(r, "weight_time"))) old = o;
        long id = old != null ? old.get("id").getAsLong() : nextId++;
        r.addProperty("id", id);
        r.addProperty("account_id", accountId);
        float w = r.has("weight") ? r.get("weight").getAsFloat() : 0;
        r.addProperty("invalid", w <= 0 || w > 250 ? "t" : "f");
        readings.put(id, r);
        mark(r, r.has("isdelete") ? r.get("isdelete").getAsInt() : 0);
        return r;
    }

    private void mark(JsonObject r, int isdelete) {
        r.addProperty("isdelete", isdelete);
        r.addProperty("seq", ++seq);
        r.addProperty("sync_time", now());
    }

    private JsonObject addRole(int accountId, JsonObject role) {
        if (roles(accountId).size() >= 8) throw new Refusal(1409, "an account holds at most 8 roles");
        JsonObject r = role.deepCopy();
        r.addProperty("id", nextId++);
        r.addProperty("account_id", accountId);
        roles.put(r.get("id").getAsInt(), r);
        return r.deepCopy();
    }

    private JsonObject ownRole(JsonObject b, int roleId) {
        JsonObject r = roles.get(roleId);
        if (r == null || r.get("account_id").getAsInt() != owner(b).get("id").getAsInt()) throw new Refusal(1404, "no such role");
        return r;
    }

    private JsonObject owner(JsonObject b) {
        JsonObject a = b.has("account_id") ? accounts.get(b.get("account_id").getAsInt()) : null;
        if (a == null) throw new Refusal(1002, "no such account");
        return a;
    }

    private JsonObject accountByEmail(String email) {
        for (JsonObject a : accounts.values()) if (email.equals(str(a, "email"))) return a;
        throw new Refusal(1002, "no such account");
    }

    private void checkCode(String email, String code) {
        if (code == null || !code.equals(codes.get(email))) throw new Refusal(1003, "wrong verification code");
        codes.remove(email);
    }

    private static JsonObject open(JsonObject account) {
        JsonObject a = account.deepCopy();
        a.remove("password");
        return a;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    private static String need(JsonObject b, String key) {
        String v = str(b, key);
        if (v == null || v.trim().isEmpty()) throw new Refusal(1400, key + " is required");
        return v;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static List<JsonObject> copies(Iterable<JsonObject> all, String key, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) if (o.get(key).getAsInt() == value) out.add(o.deepCopy());
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
