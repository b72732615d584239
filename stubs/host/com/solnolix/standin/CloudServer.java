/*
 * Stand-in for the cloud server (a host that can't be had here): a small working HTTP server,
 * state in memory, that serves what the app's CloudUtil asks. See README.md.
 *
 * Accounts come from a file given at the start, one per line:
 *   main <account> <password> <name> <email> [<property>=<value>...]
 *   access <account> <password> <main account> <name> <email>
 * Each request is a JSON object posted to /<call>; each reply a JSON object with a statusCode:
 * 0 done, -1 wrong account or password, -99 the account has logged in again since (elsewhere),
 * -97 the mat (MAC address) belongs to another main account.
 *
 * Standalone: java -cp target/test-classes:<gson jar> com.solnolix.standin.CloudServer
 *             <port> <accounts file> <current app version>
 */
package com.solnolix.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CloudServer {
    /** One account; a main account also holds its mat's status, properties and day logs. */
    public static class Account {
        public String id, account, password, name, email, mainAccount, session;
        public String statusByte = "ffffffffff", alarm = "", temperature = "-99";
        public final JsonObject properties = new JsonObject();
        public final Map<String, JsonObject> dayLogs = new LinkedHashMap<>();
        public int statusUpdates;

        boolean isMain() {
            return mainAccount == null;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public String version;
    private final HttpServer server;

    public CloudServer(int port, File accountsFile, String version) throws IOException {
        this.version = version;
        int id = 0;
        for (String line : Files.readAllLines(accountsFile.toPath())) {
            String[] p = line.trim().split(" ");
            if (p.length < 6 || line.startsWith("#")) continue;
            Account a = new Account();
            a.id = String.valueOf(++id);
            a.account = p[1];
            a.password = p[2];
            int next = 3;
            if (p[0].equals("access")) a.mainAccount = p[next++];
            a.name = p[next++];
            a.email = p[next++];
            for (int i = next; i < p.length; i++) {
                String[] property = p[i].split("=", 2);
                a.properties.addProperty(property[0], property[1]);
            }
            accounts.put(a.account, a);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new CloudServer(Integer.parseInt(args[0]), new File(args[1]), args[2]).start();
        System.out.println("Cloud stand-in on http://localhost:" + args[0] + "/");
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath().substring(1), request);
            }
        } catch (RuntimeException e) {
            reply = status(-1);
            reply.addProperty("message", String.valueOf(e));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject status(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", code);
        return reply;
    }

    private static String text(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** "alertSlowBreath" is kept as "alert_slow_breath", as the app reads it back. */
    private static String snake(String name) {
        return name.replaceAll("([A-Z])", "_$1").toLowerCase();
    }

    private static JsonObject user(Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("name", a.name);
        user.addProperty("email", a.email);
        return user;
    }

    private JsonObject answer(String call, JsonObject request) {
        if (call.equals("version")) {
            JsonObject reply = status(0);
            reply.addProperty("version", version);
            return reply;
        }
        Account a = accounts.get(text(request, "account"));
        if (a == null || !a.password.equals(text(request, "password"))) {
            JsonObject reply = status(-1);
            reply.addProperty("message", "Wrong account or password");
            return reply;
        }
        if (call.equals("login")) {
            a.session = UUID.randomUUID().toString();
            JsonObject reply = status(0);
            reply.addProperty("session", a.session);
            reply.addProperty("id", a.id);
            reply.add("user", user(a));
            if (!a.isMain()) reply.addProperty("mainAccountId", accounts.get(a.mainAccount).id);
            return reply;
        }
        if (a.session == null || !a.session.equals(text(request, "session"))) return status(-99);
        Account main = a.isMain() ? a : accounts.get(a.mainAccount);
        if (!a.isMain() && !main.id.equals(text(request, "mainAccountId"))) return status(-1);
        switch (call) {
            case "status/update":
                a.statusByte = text(request, "status");
                a.alarm = text(request, "alarm");
                a.statusUpdates++;
                return status(0);
            case "status/get": {
                JsonObject reply = status(0);
                reply.addProperty("statusByte", main.statusByte);
                reply.addProperty("temperature", main.temperature);
                return reply;
            }
            case "temperature/update":
                a.temperature = text(request, "temperature");
                return status(0);
            case "property/main": {
                JsonObject properties = request.getAsJsonObject("properties");
                String mac = text(properties, "macAddress");
                for (Account other : accounts.values()) {
                    if (other != a && mac != null && mac.equals(text(other.properties, "mac_address"))) {
                        JsonObject reply = status(-97);
                        reply.addProperty("message", "The mat belongs to another account");
                        return reply;
                    }
                }
                for (Map.Entry<String, JsonElement> p : properties.entrySet()) a.properties.add(snake(p.getKey()), p.getValue());
                JsonObject reply = status(0);
                reply.add("user", user(a));
                return reply;
            }
            case "property/access": {
                JsonObject reply = status(0);
                reply.add("user", a.properties);
                reply.add("main", main.properties);
                JsonObject you = user(a);
                you.addProperty("phone_number", a.account);
                reply.add("you", you);
                return reply;
            }
            case "setting/main":
            case "setting/access":
                for (Map.Entry<String, JsonElement> s : request.getAsJsonObject("settings").entrySet()) {
                    a.properties.add(snake(s.getKey()), s.getValue());
                }
                return status(0);
            case "birthday":
                a.properties.add("baby_birthday", request.get("babyBirthday"));
                return status(0);
            case "log/add":
                for (JsonElement log : request.getAsJsonArray("logs")) {
                    JsonObject day = log.getAsJsonObject();
                    a.dayLogs.put(text(day, "year") + "/" + text(day, "month") + "/" + text(day, "day"), day);
                }
                return status(0);
            default:
                return status(-1);
        }
    }
}
