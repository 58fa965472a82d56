// Stand-in for the lesson backend that the app calls (not reachable from here). It serves the app's
// API on 127.0.0.1:443 (https, key pair in keystore.p12) for every host name, its files on :80 (http)
// too, and does the real work on its own in-memory state, seeded from data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LessonBackend {
    private static final String DIR = "stubs/server/";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static LessonBackend running;

    private JsonObject state;
    private final Map<String, Integer> studySeconds = new HashMap<String, Integer>();

    /** Starts the server once in this JVM and seeds its state afresh from data.json. */
    public static synchronized LessonBackend start() throws Exception {
        if (running == null) {
            running = new LessonBackend();
            running.listen();
        }
        running.reset();
        return running;
    }

    private void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "keystore.p12")) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public synchronized void reset() throws IOException {
        state = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DIR + "data.json")), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement user : state.getAsJsonArray("users")) {
            user.getAsJsonObject().addProperty("money", 0);
        }
        studySeconds.clear();
    }

    /** For tests only (no endpoint gives money): sets a user's balance. */
    public synchronized void giveBalance(String userid, double money) {
        find("users", "userid", userid).addProperty("money", money);
    }

    /** A user's stored record, to check what the app changed. */
    public synchronized JsonObject user(String userid) {
        return find("users", "userid", userid);
    }

    /** Logs a user in as the login endpoint does and gives the new token. */
    public synchronized String login(String username, String password) {
        JsonObject user = find("users", "username", username);
        if (user == null || !user.get("password").getAsString().equals(password)) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        return token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                reply(exchange, "image/png", Files.readAllBytes(Paths.get(DIR + "placeholder.png")));
                return;
            }
            if (path.startsWith("/app/") && !(exchange instanceof HttpsExchange)) {
                exchange.sendResponseHeaders(403, -1); // tokens and passwords go over https only
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            decode(exchange.getRequestURI().getRawQuery(), params);
            decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Object answer;
            synchronized (this) {
                answer = answer(path, params);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                reply(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private Object answer(String path, Map<String, String> p) {
        JsonObject user = auth(p);
        switch (path) {
            case "/app/user/login": {
                String token = login(p.get("username"), p.get("password"));
                if (token == null) {
                    return result("success", 1, "msg", "用户名或密码错误");
                }
                JsonObject u = find("users", "token", token);
                return result("success", 0, "data", result("token", token, "userid", u.get("userid"), "username", u.get("username")));
            }
            case "/app/user/info":
                if ("0".equals(p.get("token"))) {
                    return result("success", 1, "msg", "未登录");
                }
                return user == null ? result("success", 101, "msg", "登录已过期，请重新登录")
                        : result("success", 0, "data", result("money", user.get("money"), "VIP", user.get("VIP")));
            case "/app/account/updateUsername":
                if (user != null) {
                    user.addProperty("username", p.get("name"));
                }
                return result("data", outcome(user, "修改成功"));
            case "/app/user/updatePassword":
                if (user != null && !user.get("password").getAsString().equals(p.get("password"))) {
                    return result("data", result("success", false, "msg", "原密码错误"));
                } else if (user != null) {
                    user.addProperty("password", p.get("newPassword"));
                }
                return result("data", outcome(user, "修改成功"));
            case "/app/account/bindParentPhone":
                if (user == null) {
                    return result("success", "101", "msg", "登录已过期，请重新登录");
                }
                user.addProperty("parentPhone", p.get("parentPhone"));
                return result("success", "true");
            case "/app/lesson/doFindLessonCategory": {
                JsonArray list = new JsonArray();
                for (JsonElement c : state.getAsJsonArray("categories")) {
                    if (c.getAsJsonObject().get("parent").getAsString().equals(p.get("knowledgeId"))) {
                        list.add(result("id", c.getAsJsonObject().get("id"), "knowledgeName", c.getAsJsonObject().get("knowledgeName")));
                    }
                }
                return list;
            }
            case "/app/lesson/LessonInfo":
                return lessonInfo(p, find("users", "token", p.get("token")));
            case "/app/lesson/lessonHour":
                return result("data", chapters(p.get("leId"), find("users", "token", p.get("token"))));
            case "/app/lesson/evalutionList": {
                JsonArray list = new JsonArray();
                JsonArray all = state.getAsJsonArray("evaluations");
                int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : 10;
                for (int i = all.size() - 1; i >= 0 && list.size() < size; i--) {
                    if (all.get(i).getAsJsonObject().get("leId").getAsString().equals(p.get("leId"))) {
                        list.add(all.get(i));
                    }
                }
                return result("data", result("list", list));
            }
            case "/app/lesson/joinStudy":
                return join(user, p.get("leId"), false);
            case "/app/lesson/buyLesson":
                return join(user, p.get("id"), true);
            case "/app/lesson/addEvalution":
                if (user != null) {
                    state.getAsJsonArray("evaluations").add(result("leId", p.get("leId"), "USERNAME", user.get("username"),
                            "STAR", Integer.parseInt(p.get("star")), "CONTENT", p.get("content"),
                            "CREATETIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                }
                return result("data", outcome(user, "评价成功"));
            case "/app/lesson/updateUserLessonPlan":
                if (user == null) {
                    return result("success", 101, "msg", "登录已过期，请重新登录");
                }
                studySeconds.merge(user.get("userid").getAsString() + "/" + p.get("id"), Integer.parseInt(p.get("time")), Integer::sum);
                return result("success", 0);
            default:
                return null;
        }
    }

    private JsonObject lessonInfo(Map<String, String> p, JsonObject user) {
        boolean visitor = "0".equals(p.get("token"));
        if (!visitor && user == null) {
            return result("success", 101, "msg", "登录已过期，请重新登录");
        }
        JsonObject lesson = find("lessons", "LE_ID", p.get("leId"));
        if (lesson == null) {
            return result("success", 1, "msg", "课程不存在");
        }
        JsonObject data = lesson.deepCopy();
        data.remove("chapters");
        int learners = 0;
        for (JsonElement u : state.getAsJsonArray("users")) {
            learners += joined(u.getAsJsonObject(), lesson) ? 1 : 0;
        }
        double stars = 0;
        int count = 0;
        for (JsonElement e : state.getAsJsonArray("evaluations")) {
            if (e.getAsJsonObject().get("leId").getAsString().equals(p.get("leId"))) {
                stars += e.getAsJsonObject().get("STAR").getAsDouble();
                count++;
            }
        }
        data.addProperty("STUDYNUM", learners);
        data.addProperty("COURSE_REVIEW", count == 0 ? 0 : stars / count);
        data.addProperty("isJoinStudy", !visitor && joined(user, lesson) ? 1 : 0);
        return result("success", 0, "data", data);
    }

    private JsonArray chapters(String leId, JsonObject user) {
        JsonObject lesson = find("lessons", "LE_ID", leId);
        JsonArray list = new JsonArray();
        for (JsonElement c : lesson == null ? new JsonArray() : lesson.getAsJsonArray("chapters")) {
            JsonObject chapter = c.getAsJsonObject().deepCopy();
            chapter.addProperty("LE_ID", leId);
            Integer seconds = user == null ? null : studySeconds.get(user.get("userid").getAsString() + "/" + chapter.get("ID").getAsString());
            int minutes = chapter.has("HOUR") ? chapter.get("HOUR").getAsInt() : 0;
            chapter.addProperty("STUDYPLAN", seconds == null || minutes == 0 ? 0 : Math.min(100, seconds * 100 / (minutes * 60)));
            list.add(chapter);
        }
        return list;
    }

    /** Joins a free lesson, or buys a paid one when the balance covers it. */
    private JsonObject join(JsonObject user, String leId, boolean buy) {
        JsonObject lesson = find("lessons", "LE_ID", leId);
        String msg;
        boolean success = false;
        double cost = lesson == null ? 0 : lesson.get("LESSONCOST").getAsDouble();
        if (user == null) {
            msg = "登录已过期，请重新登录";
        } else if (lesson == null) {
            msg = "课程不存在";
        } else if (cost > 0 && !buy) {
            msg = "该课程需要购买";
        } else if (cost > 0 && user.get("money").getAsDouble() < cost) {
            msg = "学豆余额不足，请先充值";
        } else {
            user.addProperty("money", user.get("money").getAsDouble() - cost);
            if (!joined(user, lesson)) {
                user.getAsJsonArray("lessons").add(leId);
            }
            msg = buy ? "购买成功" : "加入成功";
            success = true;
        }
        return result("msg", msg, "data", result("success", success, "msg", msg));
    }

    private static boolean joined(JsonObject user, JsonObject lesson) {
        return user.getAsJsonArray("lessons").contains(lesson.get("LE_ID"));
    }

    /** The user whose token and id the request carries, or null. */
    private JsonObject auth(Map<String, String> p) {
        JsonObject user = find("users", "token", p.get("token"));
        return user != null && user.get("userid").getAsString().equals(p.get("userid")) ? user : null;
    }

    private static JsonObject outcome(JsonObject user, String done) {
        return user == null ? result("success", false, "msg", "登录已过期，请重新登录") : result("success", true, "msg", done);
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : state.getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (value != null && v != null && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject result(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static void decode(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
