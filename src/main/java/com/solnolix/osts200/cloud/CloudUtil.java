/*
 * Each request builder assembles a JSON body, usually starting from account(), and hands it to
 * post together with a reply action and a path. post does the HTTP call on one background thread,
 * so requests go out one at a time in the order they were made, and it sends the reply broadcast
 * from the main thread. A null action makes a request fire-and-forget: the reply is read and then
 * dropped. The one instance is kept across calls and rebuilt only when a different application
 * context is passed. statusCount and lastStatusByte are plain holders that callers read and write.
 */
package com.solnolix.osts200.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.CloudDayLog;
import com.solnolix.osts200.R;
import com.solnolix.osts200.utils.SharedPrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cloud server's client. Each call posts a JSON body to the server at the base address that
 * R.string.cloud_base_url names, off the main thread; the reply comes back as a broadcast within
 * the app whose action names the call and whose extras are the reply's fields (statusCode as an
 * int, objects as JSON text). With no answer from the server, statusCode is -9.
 */
public class CloudUtil {
    public static final String TAG = "CloudUtil";
    public static final int NO_NETWORK = -9;
    /**
     * Shared-preferences key under which saveSession stores the session and account() reads it
     * back.
     */
    private static final String SESSION = "CLOUD_SESSION";
    private static CloudUtil instance;

    private final Context context;
    /**
     * Broadcasts are sent through this handler so that receivers registered by screens get them
     * from the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One worker thread: a second call waits until the first request's reply has been read or has
     * failed.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private int statusCount = 0;
    private String lastStatusByte = "";

    private CloudUtil(Context context) {
        this.context = context;
    }

    public static synchronized CloudUtil getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Keeps only the application context, so an activity passed in is not held by the
        // instance.
        if (instance == null || instance.context != app) instance = new CloudUtil(app);
        return instance;
    }

    public int getStatusCount() {
        return statusCount;
    }

    public void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }

    public String getLastStatusByte() {
        return lastStatusByte;
    }

    public void setLastStatusByte(String lastStatusByte) {
        this.lastStatusByte = lastStatusByte;
    }

    private JsonObject account(String account, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        body.addProperty("password", password);
        // Read on each request, so a session saved after a login is used by the next call at once.
        body.addProperty("session", SharedPrefUtils.getStringData(context, SESSION));
        return body;
    }

    private JsonObject access(String accessAccount, String accessPassword, String mainAccountId) {
        // Access requests send the access account's credentials plus the id of the main account
        // being watched.
        JsonObject body = account(accessAccount, accessPassword);
        body.addProperty("mainAccountId", mainAccountId);
        return body;
    }

    private static JsonObject settings(JsonObject body, String[] names, int[] values) {
        JsonObject settings = new JsonObject();
        // Names and values pair by index, so values needs at least names.length entries; names
        // {"a","b"} with values {1,2} give settings {"a":1,"b":2}.
        for (int i = 0; i < names.length; i++) settings.addProperty(names[i], values[i]);
        body.add("settings", settings);
        return body;
    }

    public void getVersion() {
        // Sends an empty body, so no credentials or session go with this request.
        post("GET_VERSION", "version", new JsonObject());
    }

    public void login(String account, String password) {
        post("LOGIN", "login", account(account, password));
    }

    /** Keeps the session that a login answered; the server turns away the sessions before it. */
    void saveSession(String session) {
        SharedPrefUtils.saveData(context, SESSION, session);
    }

    public void updateStatusBytes(String account, String password, String status, String alarm) {
        JsonObject body = account(account, password);
        body.addProperty("status", status);
        body.addProperty("alarm", alarm);
        post("STATUS_UPDATE", "status/update", body);
    }

    public void getStatusBytes(String accessAccount, String accessPassword, String mainAccountId) {
        post("STATUS_GET", "status/get", access(accessAccount, accessPassword, mainAccountId));
    }

    public void updateTemperature(String account, String password, float temperature) {
        JsonObject body = account(account, password);
        body.addProperty("temperature", temperature);
        // No action is given, so no reply broadcast is sent.
        post(null, "temperature/update", body);
    }

    public void mainUserPropertyUpdate(String account, String password, String[] keys, String[] values) {
        JsonObject body = account(account, password);
        JsonObject properties = new JsonObject();
        // Keys and values pair by index, the same way settings() pairs them.
        for (int i = 0; i < keys.length; i++) properties.addProperty(keys[i], values[i]);
        body.add("properties", properties);
        post("MAIN_PROPERTY_UPDATE", "property/main", body);
    }

    /** The watched main account's properties and this access account's own settings. */
    public void accessPropertyGet(String accessAccount, String accessPassword, String mainAccountId) {
        post("ACCESS_PROPERTY_UPDATE", "property/access", access(accessAccount, accessPassword, mainAccountId));
    }

    public void addLogByDay(Map<String, CloudDayLog> dayLogs) {
        AppApplication app = AppApplication.getInstance();
        JsonObject body = account(app.getMainAccount(), app.getMainPassword());
        // Only the map's values are sent, in the map's iteration order; the keys are dropped.
        body.add("logs", new Gson().toJsonTree(new ArrayList<>(dayLogs.values())));
        post(null, "log/add", body);
    }

    public void addLogByDay(CloudDayLog dayLog) {
        AppApplication app = AppApplication.getInstance();
        JsonObject body = account(app.getMainAccount(), app.getMainPassword());
        // A single log is wrapped in an array so the server gets the same "logs" shape as from the
        // map version.
        body.add("logs", new Gson().toJsonTree(new CloudDayLog[] {dayLog}));
        post(null, "log/add", body);
    }

    public void uploadMainSettingToCloud(AppApplication app, String[] names, int[] values) {
        post(null, "setting/main", settings(account(app.getMainAccount(), app.getMainPassword()), names, values));
    }

    public void uploadAccessSettings(String accessAccount, String accessPassword, String mainAccountId,
                                     String[] names, int[] values) {
        post("UPLOAD_ACCESS_SETTING", "setting/access",
                settings(access(accessAccount, accessPassword, mainAccountId), names, values));
    }

    public void uploadBabyBirthday(String account, String password, long birthday) {
        JsonObject body = account(account, password);
        body.addProperty("babyBirthday", birthday);
        post(null, "birthday", body);
    }

    private void post(final String action, final String path, final JsonObject body) {
        // The path is appended directly to the base string.
        final String url = context.getString(R.string.cloud_base_url) + path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject reply;
                try {
                    // Any failure, whether no connection, an HTTP error status (getInputStream
                    // throws for it), text that is not JSON or a reply that is not an object,
                    // becomes a reply with statusCode NO_NETWORK.
                    reply = JsonParser.parseString(request(url, body.toString())).getAsJsonObject();
                } catch (Exception e) {
                    Log.e(TAG, path + ": " + e);
                    reply = new JsonObject();
                    reply.addProperty("statusCode", NO_NETWORK);
                    // String.valueOf turns a missing exception message into the text "null".
                    reply.addProperty("message", String.valueOf(e.getMessage()));
                }
                // Fire-and-forget requests stop here, after the reply has been read or the failure
                // logged.
                if (action == null) return;
                // Setting the package limits delivery to receivers in this app.
                final Intent intent = new Intent(action).setPackage(context.getPackageName());
                for (Map.Entry<String, JsonElement> field : reply.entrySet()) {
                    JsonElement value = field.getValue();
                    if (field.getKey().equals("statusCode")) {
                        // Only statusCode is put as an int. Other primitives go in as strings, and
                        // objects or arrays as JSON text: {"statusCode":0,"user":{"name":"x"}}
                        // gives statusCode 0 and user "{\"name\":\"x\"}".
                        intent.putExtra("statusCode", value.getAsInt());
                    } else {
                        intent.putExtra(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        context.sendBroadcast(intent);
                    }
                });
            }
        });
    }

    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading may each take up to 10 seconds before an exception sends the
        // request to the NO_NETWORK path.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until the stream reports its end (-1), copying each chunk of up to 4096 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            return reply.toString("UTF-8");
        } finally {
            // The connection is released after the reply has been read, and also when reading
            // throws.
            connection.disconnect();
        }
    }
}
