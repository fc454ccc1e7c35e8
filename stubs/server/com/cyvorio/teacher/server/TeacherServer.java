package com.cyvorio.teacher.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static com.cyvorio.teacher.server.TeacherStore.list;
import static com.cyvorio.teacher.server.TeacherStore.mean;
import static com.cyvorio.teacher.server.TeacherStore.o;
import static com.cyvorio.teacher.server.TeacherStore.rate;
import static com.cyvorio.teacher.server.TeacherStore.strings;
import static com.cyvorio.teacher.server.TeacherStore.wrong;

/**
 * Stand-in for the teacher app's backend, which cannot be had: a small working server (JDK
 * {@code com.sun.net.httpserver} + org.json) serving the routes that {@code ApiUrls} builds, with the
 * state of {@link TeacherStore} seeded from {@code seed.json} next to this file.
 * <p>
 * Every answer is {@code {"code":"0","message":"","data":…}}; {@code "20201"} is a wrong mobile or
 * password, {@code "10001"} a missing or stale token (sent as the {@code token} query parameter).
 * Routes under {@code /_test/}, which the app never calls, record what only students and phones do:
 * answers, self-study practice, SMS codes, and move the server clock.
 * <p>
 * Alone: {@code main [port]} (default 8089). In-process: {@code new TeacherServer().start(0)} answers
 * the base URL on a free loopback port; {@code stop()} ends it.
 */
public final class TeacherServer {

    public static final String WRONG_LOGIN = "20201";
    public static final String BAD_TOKEN = "10001";
    public static final String SEED_PATH = "stubs/server/com/cyvorio/teacher/server/seed.json";

    /** a handler: answers the data of the envelope (or a {@link Page}) */
    interface Route {
        Object handle(Call c) throws Exception;
    }

    /** a business error, answered as the envelope's code and message */
    static final class ApiError extends Exception {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** a non-JSON answer */
    static final class Page {
        final int status;
        final String type;
        final byte[] body;

        Page(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** one request: query parameters, JSON body, the caller's teacher and the public base URL */
    static final class Call {
        String path;
        String base;
        String token;
        Map<String, String> query = new HashMap<>();
        JSONObject body = new JSONObject();
        byte[] raw;
        JSONObject teacher;

        String q(String k) {
            String v = query.get(k);
            return v != null ? v : body.optString(k);
        }
    }

    final TeacherStore store;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, String> methods = new LinkedHashMap<>();
    private final Set<String> open = new HashSet<>();
    private HttpServer http;
    private ExecutorService executor;

    public TeacherServer() throws IOException, JSONException {
        this(readSeed());
    }

    public TeacherServer(String seed) throws JSONException {
        store = new TeacherStore(seed);
        table();
    }

    /** the seed: system property {@code teacher.server.seed}, else {@link #SEED_PATH} under the working directory */
    static String readSeed() throws IOException {
        String path = System.getProperty("teacher.server.seed", SEED_PATH);
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** starts on a loopback port (0 = any free one) and answers the base URL */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public static void main(String[] args) throws Exception {
        String base = new TeacherServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Teacher backend stand-in at " + base + "  (teacher login 13800000001 / 123456)");
    }

    /** the route table, one line per route for readers */
    List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : methods.entrySet()) {
            out.add(e.getValue() + " " + e.getKey());
        }
        return out;
    }

    private void route(String method, String path, Route r) {
        routes.put(path, r);
        methods.put(path, method);
    }

    private void openRoute(String method, String path, Route r) {
        route(method, path, r);
        open.add(path);
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        Page page;
        try {
            Call c = new Call();
            c.path = ex.getRequestURI().getPath();
            c.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    c.query.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
            c.token = c.query.get("token");
            c.raw = readAll(ex.getRequestBody());
            String text = new String(c.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                c.body = new JSONObject(text);
            }
            synchronized (store) {
                page = answer(c);
            }
        } catch (Exception e) {
            page = json(500, envelope("50000", String.valueOf(e), null));
        }
        ex.getResponseHeaders().set("Content-Type", page.type);
        ex.sendResponseHeaders(page.status, page.body.length == 0 ? -1 : page.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(page.body);
        }
    }

    private Page answer(Call c) throws Exception {
        Route r = routes.get(c.path);
        if (r == null && c.path.startsWith("/files/")) {
            byte[] f = store.files.get(c.path.substring("/files/".length()));
            if (f == null && c.path.matches("/files/(audio|answers|seed)/[0-9-]+\\.mp3")) {
                f = silentMp3();
            }
            if (f == null && c.path.matches("/files/seed/[0-9]+-[A-Z]\\.png")) {
                f = placeholderPng(c.path.charAt(c.path.length() - 5));
            }
            return f == null ? new Page(404, "text/plain", new byte[0]) : new Page(200, "application/octet-stream", f);
        }
        if (r == null && c.path.startsWith("/api/page/")) {
            String text = store.db.optJSONObject("pages").optString(c.path.substring("/api/page/".length()), null);
            JSONObject reader = store.teacherByToken(c.token);
            if (text != null && reader != null) {
                store.readPages.computeIfAbsent(reader.optString("userID"), k -> new HashSet<>()).add(c.path);
            }
            return text == null ? new Page(404, "text/plain", new byte[0]) : new Page(200, "text/html; charset=utf-8",
                    ("<html><head><meta charset=\"utf-8\"><title>" + text.split("：")[0] + "</title></head><body><p>" + text
                            + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (r == null) {
            return json(404, envelope("40400", "no route " + c.path, null));
        }
        try {
            if (!open.contains(c.path) && !c.path.startsWith("/_test/")) {
                c.teacher = store.teacherByToken(c.token);
                if (c.teacher == null) {
                    throw new ApiError(BAD_TOKEN, "登录已失效，请重新登录");
                }
            }
            Object data = absolute(r.handle(c), c.base);
            return data instanceof Page ? (Page) data : json(200, envelope("0", "", data));
        } catch (ApiError e) {
            return json(200, envelope(e.code, e.getMessage(), null));
        }
    }

    private static JSONObject envelope(String code, String message, Object data) {
        return o("code", code, "message", message, "data", data == null ? JSONObject.NULL : data);
    }

    private static Page json(int status, JSONObject o) {
        return new Page(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ lookups with their errors

    private JSONObject ownClass(Call c, String classId) throws ApiError {
        JSONObject k = store.find("classes", "classID", classId);
        if (k == null || !k.optString("teacherID").equals(c.teacher.optString("userID"))) {
            throw new ApiError("30001", "班级不存在");
        }
        return k;
    }

    private JSONObject test(String id) throws ApiError {
        JSONObject t = store.test(id);
        if (t == null) {
            throw new ApiError("40401", "测验不存在");
        }
        return t;
    }

    private JSONObject unit(String id) throws ApiError {
        JSONObject u = store.units.get(id);
        if (u == null) {
            throw new ApiError("40402", "单元不存在");
        }
        return u;
    }

    private static JSONArray array(Object v) throws JSONException {
        return v instanceof JSONArray ? (JSONArray) v : v == null || String.valueOf(v).isEmpty() ? new JSONArray() : new JSONArray(String.valueOf(v));
    }

    /** every "/files/..." value in an answer made absolute, so the app can fetch it as it is */
    private static Object absolute(Object v, String base) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (String k : strings(o.names())) {
                o.put(k, absolute(o.get(k), base));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, absolute(a.get(i), base));
            }
        } else if (v instanceof String && ((String) v).startsWith("/files/")) {
            return base + v;
        }
        return v;
    }

    /** the audio of a word or a spoken answer: a second of silent MPEG frames (128 kbit/s, 44.1 kHz) */
    private static byte[] silentMp3() {
        byte[] f = new byte[417 * 38];
        for (int i = 0; i < f.length; i += 417) {
            f[i] = (byte) 0xFF;
            f[i + 1] = (byte) 0xFB;
            f[i + 2] = (byte) 0x90;
            f[i + 3] = (byte) 0x64;
        }
        return f;
    }

    /** a picture option: a plain 120×90 PNG, one colour per option code */
    private static byte[] placeholderPng(char code) throws IOException {
        int[] colours = {0xE57373, 0x81C784, 0x64B5F6, 0xFFD54F};
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 120 * 90; i++) {
            image.setRGB(i % 120, i / 120, colours[(code - 'A') % colours.length]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String abs(String base, String url) {
        return url.startsWith("/") ? base + url : url;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    // ------------------------------------------------------------------ the routes

    private void table() {
        // ---- session, user, school, app
        openRoute("POST", "/api/user/login/password", c -> {
            JSONObject t = store.find("teachers", "mobile", c.q("mobile"));
            if (t == null || !t.optString("password").equals(c.q("password"))) {
                throw new ApiError(WRONG_LOGIN, "用户名或密码错误");
            }
            return store.userItem(t, store.login(t), c.base);
        });
        openRoute("POST", "/api/user/login/sms", c -> {
            JSONObject t = store.find("teachers", "mobile", c.q("mobile"));
            if (t == null) {
                throw new ApiError(WRONG_LOGIN, "用户名或密码错误");
            }
            if (c.q("code").isEmpty() || !c.q("code").equals(store.smsCodes.get(c.q("mobile")))) {
                throw new ApiError("20202", "验证码错误");
            }
            store.smsCodes.remove(c.q("mobile"));
            return store.userItem(t, store.login(t), c.base);
        });
        openRoute("GET", "/api/user/sms/send", c -> {
            if (!c.q("mobile").matches("1\\d{10}")) {
                throw new ApiError("20203", "请输入正确的手机号");
            }
            issueSms(c.q("mobile"));
            return o("mobileCode", "", "code", new JSONArray(), "currectTime", store.now(), "lastTime", 60, "token", "",
                    "existed", store.find("teachers", "mobile", c.q("mobile")) == null ? 0 : 1);
        });
        route("GET", "/api/user/logout", c -> {
            store.tokens.remove(c.token);
            return null;
        });
        route("POST", "/api/user/update", c -> {
            for (String k : strings(c.body.names())) {
                String field = camel(k);
                if (c.teacher.has(field) && !field.equals("userID") && !field.equals("password") && !field.equals("mobile")) {
                    c.teacher.put(field, c.body.optString(k));
                }
            }
            JSONObject book = store.books.get(c.body.optString("book_id"));
            for (String k : book == null ? new String[0] : new String[]{"editionID", "subject", "grade", "gradeID", "gradeName"}) {
                c.teacher.put(k, book.optString(k));
            }
            return store.userItem(c.teacher, c.token, c.base);
        });
        route("GET", "/api/user/info", c -> store.userItem(c.teacher, c.token, c.base));
        route("GET", "/api/user/profile-items", c -> {
            JSONArray items = new JSONArray();
            Set<String> read = store.readPages.getOrDefault(c.teacher.optString("userID"), new HashSet<String>());
            for (JSONObject i : list(store.db, "profileItems")) {
                // the page URL names the teacher, so that opening the page clears the item's tip for them
                String url = i.optString("url").startsWith("/") ? abs(c.base, i.optString("url")) + "?token=" + c.token : i.optString("url");
                items.put(TeacherStore.copy(i).put("url", url).put("iconUrl", abs(c.base, i.optString("iconUrl")))
                        .put("tip", read.contains(i.optString("url")) ? 0 : i.optInt("tip")));
            }
            return o("items", items);
        });
        route("GET", "/api/school/audit", c -> {
            JSONObject s = store.find("schools", "schoolID", c.teacher.optString("schoolID"));
            // no school and none requested: no audit, so the page shows no school
            return s == null ? null
                    : o("auditID", s.optString("schoolID"), "auditState", s.optInt("auditState"), "schoolName", s.optString("schoolName"));
        });
        route("POST", "/api/school/create", c -> {
            if (c.q("school_name").trim().isEmpty()) {
                throw new ApiError("20301", "请输入学校名称");
            }
            JSONObject s = o("schoolID", store.newId(), "schoolName", c.q("school_name").trim(), "cityID", c.q("city_id"),
                    "type", c.q("school_type"), "auditState", 0);
            store.add("schools", s);
            c.teacher.put("schoolID", s.optString("schoolID"));
            return s;
        });
        // ---- the basic-info pickers: city → school, edition → book
        route("GET", "/api/city/version", c -> o("cityVersion", 1, "cityDataUrl", c.base + "/api/city/data"));
        openRoute("GET", "/api/city/data", c -> o("list", store.db.optJSONArray("cities")));
        route("GET", "/api/school/list", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject s : list(store.db, "schools")) {
                if (s.optString("cityID").equals(c.q("city_id")) && s.optInt("auditState") == 1) {
                    out.put(o("schoolID", s.optString("schoolID"), "schoolName", s.optString("schoolName")));
                }
            }
            return o("list", out);
        });
        route("GET", "/api/textbook/editions", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject ed : list(store.db, "editions")) {
                JSONArray books = new JSONArray();
                for (JSONObject b : list(ed, "books")) {
                    books.put(o("bookID", b.optString("bookID"), "bookName", b.optString("bookName")));
                }
                out.put(o("editionID", ed.optString("editionID"), "editionName", ed.optString("editionName"), "list", books));
            }
            return o("list", out);
        });
        openRoute("GET", "/api/app/config", c -> o("serverTime", store.now()));
        openRoute("GET", "/api/app/version", c -> {
            JSONObject v = TeacherStore.copy(store.db.optJSONObject("appVersion"));
            return v.put("downloadUrl", abs(c.base, v.optString("downloadUrl")));
        });
        route("GET", "/api/upload/token", c -> o("token", "upload-" + c.teacher.optString("userID") + "-" + store.newId(),
                "uploadUrl", c.base + "/api/upload", "bucketUrl", c.base + "/files/"));
        route("POST", "/api/upload", c -> {
            String key = "u" + store.newId();
            store.files.put(key, c.raw);
            return o("key", key, "url", c.base + "/files/" + key);
        });

        // ---- classes and analysis
        route("GET", "/api/class/list", c -> {
            JSONArray classes = new JSONArray();
            for (JSONObject k : store.classesOf(c.teacher)) {
                classes.put(store.classItem(k));
            }
            return o("gradePart", c.teacher.optString("gradePart"), "classList", classes);
        });
        route("POST", "/api/class/create", c -> {
            String name = c.q("class_name").trim();
            if (name.isEmpty()) {
                throw new ApiError("30003", "请输入班级名称");
            }
            String id = store.newId();
            JSONObject k = o("classID", id, "className", name, "classCode", "1" + id, "grade", c.q("grade"), "image", "",
                    "teacherID", c.teacher.optString("userID"), "isValid", 1, "students", new JSONArray());
            store.add("classes", k);
            return store.classItem(k);
        });
        route("GET", "/api/class/students", c -> {
            JSONObject k = ownClass(c, c.q("class_id"));
            return o("studentList", studentRows(k, store.exams(k.optString("classID"), null, 0)));
        });
        route("POST", "/api/class/students/remove", c -> {
            JSONObject k = ownClass(c, c.q("class_id"));
            Set<String> gone = new HashSet<>(strings(array(c.body.opt("student_ids"))));
            if (gone.isEmpty()) {
                throw new ApiError("30002", "请选择要移除的学生");
            }
            JSONArray kept = new JSONArray();
            for (String s : strings(k.optJSONArray("students"))) {
                if (!gone.contains(s)) {
                    kept.put(s);
                }
            }
            k.put("students", kept);
            return store.classItem(k);
        });
        route("GET", "/api/class/transfer/teachers", c -> {
            JSONObject out = o("highSchoolTeachers", new JSONArray(), "middleSchoolTeachers", new JSONArray(), "gradeSchoolTeachers", new JSONArray());
            for (JSONObject t : list(store.db, "teachers")) {
                if (t != c.teacher && t.optString("schoolID").equals(c.teacher.optString("schoolID"))) {
                    String group = t.optString("gradePart").equals("30") ? "highSchoolTeachers"
                            : t.optString("gradePart").equals("20") ? "middleSchoolTeachers" : "gradeSchoolTeachers";
                    out.getJSONArray(group).put(o("userID", t.optString("userID"), "headPhoto", abs(c.base, t.optString("headPhoto")),
                            "userName", t.optString("userName"), "mobile", t.optString("mobile"), "sex", t.optString("sex")));
                }
            }
            return out;
        });
        route("POST", "/api/class/transfer", c -> {
            JSONObject k = ownClass(c, c.q("class_id"));
            JSONObject to = store.find("teachers", "mobile", c.q("mobile"));
            if (to == null) {
                throw new ApiError("30003", "该手机号未注册");
            }
            if (to == c.teacher) {
                throw new ApiError("30004", "不能转让给自己");
            }
            k.put("teacherID", to.optString("userID"));
            return store.classItem(k);
        });
        route("GET", "/api/class/word-learn", c -> wordLearn(ownClass(c, c.q("class_id")), c.q("word_id")));
        route("GET", "/api/class/units", c -> classUnits(c, ownClass(c, c.q("class_id"))));
        route("GET", "/api/class/analysis", c -> {
            JSONObject k = ownClass(c, c.q("class_id"));
            String[] keys = {"", "wordExam", "auditionExam", "spokenExam", "grammarExam"};
            JSONObject out = new JSONObject();
            for (int type = 1; type <= 4; type++) {
                JSONArray records = new JSONArray();
                List<Double> rates = new ArrayList<>();
                for (JSONObject e : store.exams(k.optString("classID"), null, type)) {
                    double r = store.testRate(e);
                    rates.add(r);
                    records.put(o("date", e.optLong("begin"), "rate", r, "examID", e.optString("examID")));
                }
                out.put(keys[type], o("title", TeacherStore.TYPE_NAMES[type] + "测验", "type", type,
                        "icon", c.base + "/files/icons/type-" + type + ".png",
                        "subTitle", "共" + records.length() + "次测验，平均正确率" + Math.round(mean(rates) * 100) + "%", "resultList", records));
            }
            return out;
        });
        route("POST", "/api/analysis/units", c -> {
            JSONObject k = ownClass(c, c.q("class_id"));
            JSONArray out = new JSONArray();
            for (JSONObject u : store.unitsOf(bookOf(c))) {
                if (!store.exams(k.optString("classID"), u.optString("unitID"), c.body.optInt("type")).isEmpty()) {
                    out.put(o("unitID", u.optString("unitID"), "name", u.optString("unitTitle") + " " + u.optString("name")));
                }
            }
            return o("unitList", out);
        });
        route("POST", "/api/analysis/students", c -> {
            JSONObject k = ownClass(c, c.q("class_id"));
            return o("studentList", studentRows(k, store.exams(k.optString("classID"), c.q("unit_id"), c.body.optInt("type"))));
        });
        route("POST", "/api/analysis/unit-detail", c -> analysisDetail(c, null));
        route("POST", "/api/analysis/student-detail", c -> analysisDetail(c, c.q("student_id")));

        // ---- textbook units and assigning
        route("GET", "/api/assign/unit/words", c -> {
            JSONObject u = unit(c.q("unit_id"));
            JSONArray sections = new JSONArray();
            int count = 0;
            for (JSONObject s : list(u, "sections")) {
                JSONArray ws = new JSONArray();
                for (JSONObject w : list(s, "words")) {
                    ws.put(store.word(w));
                }
                count += ws.length();
                sections.put(o("sectionID", s.optString("sectionID"), "name", s.optString("name"), "wordList", ws));
            }
            JSONArray dims = new JSONArray();
            for (int d = 1; d <= 5; d++) {
                dims.put(dim(c, d, count));
            }
            return unitDetail(u, dims).put("sectionList", sections).put("packages", new JSONArray());
        });
        route("GET", "/api/assign/unit/packages", c -> {
            JSONObject u = unit(c.q("unit_id"));
            Set<String> assigned = new HashSet<>();
            for (JSONObject k : store.classesOf(c.teacher)) {
                for (JSONObject e : store.exams(k.optString("classID"), u.optString("unitID"), 0)) {
                    assigned.add(e.optString("packageID"));
                }
            }
            JSONArray packs = new JSONArray();
            Map<Integer, Integer> dimCounts = new LinkedHashMap<>();
            for (JSONObject p : store.packagesOf(u, Integer.parseInt(c.q("type")))) {
                packs.put(o("packageID", p.optString("packageID"), "name", p.optString("name"), "desc", p.optString("desc"),
                        "questionCount", p.optJSONArray("questions").length(), "isAssign", assigned.contains(p.optString("packageID")) ? 1 : 0));
                for (JSONObject q : list(p, "questions")) {
                    dimCounts.merge(q.optInt("questionDim"), 1, Integer::sum);
                }
            }
            JSONArray dims = new JSONArray();
            for (Map.Entry<Integer, Integer> e : dimCounts.entrySet()) {
                dims.put(dim(c, e.getKey(), e.getValue()));
            }
            return unitDetail(u, dims).put("sectionList", new JSONArray()).put("packages", packs);
        });
        for (String kind : new String[]{"unit", "section", "chapter", "selected"}) {
            route("POST", "/api/assign/questions/" + kind, this::pickQuestions);
        }
        route("POST", "/api/exam/submit", this::submitExam);
        route("GET", "/api/rank/study", c -> {
            JSONObject k = ownClass(c, c.q("class_id"));
            Map<String, Double> best = new HashMap<>();
            Set<String> members = new HashSet<>(strings(k.optJSONArray("students")));
            for (JSONObject p : list(store.db, "practices")) {
                if (members.contains(p.optString("studentID")) && p.optString("unitID").equals(c.q("unit_id"))
                        && String.valueOf(p.optInt("type")).equals(c.q("category"))) {
                    best.merge(p.optString("studentID"), p.optDouble("rightRate"), Math::max);
                }
            }
            List<Map.Entry<String, Double>> ranked = new ArrayList<>(best.entrySet());
            ranked.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
            JSONArray rows = new JSONArray();
            for (int i = 0; i < ranked.size(); i++) {
                double r = ranked.get(i).getValue();
                JSONObject s = store.student(ranked.get(i).getKey());
                rows.put(o("studentID", s.optString("studentID"), "headPhoto", s.optString("headPhoto"), "studentName", s.optString("studentName"),
                        "rightRate", r, "rank", i + 1, "star", (int) Math.round(r * 10)));
            }
            return o("list", rows);
        });
        route("GET", "/api/evaluation/papers", c -> {
            JSONArray groups = new JSONArray();
            for (JSONObject ev : list(store.db, "evaluations")) {
                JSONArray papers = new JSONArray();
                for (JSONObject p : list(ev, "paperList")) {
                    if (!publishedEverywhere(c, p.optString("paperID"))) {
                        papers.put(o("paperID", p.optString("paperID"), "packageName", p.optString("packageName"), "grade", p.optString("grade")));
                    }
                }
                if (papers.length() > 0) {
                    groups.put(o("evaluationID", ev.optString("evaluationID"), "evaluationName", ev.optString("evaluationName"), "paperList", papers));
                }
            }
            return o("list", groups);
        });

        // ---- assigned tests and their reports (type 8 evaluations share the handlers)
        route("GET", "/api/exam/list", c -> {
            JSONObject k = ownClass(c, c.q("class_id"));
            List<JSONObject> exams = store.exams(k.optString("classID"), c.q("unit_id"), Integer.parseInt(c.q("type")));
            Collections.reverse(exams);
            JSONArray items = new JSONArray();
            for (JSONObject e : exams) {
                items.put(store.listItem(e, false));
            }
            return o("hasEvaluation", hasEvaluation(c) ? 1 : 0, "list", items);
        });
        for (String p : new String[]{"/api/exam/", "/api/evaluation/"}) {
            route("GET", p + "students", c -> examInfo(ownTest(c)));
            route("GET", p + "questions", c -> groups(ownTest(c), null));
            route("GET", p + "result", c -> groups(ownTest(c), c.q("student_id")));
            route("GET", p + "answers", c -> answerList(c, ownTest(c), c.q("question_id")));
        }
        route("POST", "/api/exam/delete", c -> {
            Set<String> ids = new LinkedHashSet<>(strings(array(c.body.opt("exam_ids"))));
            for (String id : ids) {
                ownClass(c, test(id).optString("classID"));
            }
            store.remove("exams", "examID", ids);
            store.remove("answers", "id", ids);
            return null;
        });

        // ---- matches
        route("GET", "/api/match/list", c -> {
            List<JSONObject> all = new ArrayList<>();
            Set<String> mine = new HashSet<>();
            for (JSONObject k : store.classesOf(c.teacher)) {
                mine.add(k.optString("classID"));
            }
            for (JSONObject m : list(store.db, "matches")) {
                if (m.optString("classID").isEmpty() || mine.contains(m.optString("classID"))) {
                    all.add(m);
                }
            }
            for (JSONObject e : store.exams(null, null, 8)) {
                if (mine.contains(e.optString("classID"))) {
                    all.add(e);
                }
            }
            all.sort((a, b) -> rankOf(a) != rankOf(b) ? Integer.compare(rankOf(a), rankOf(b))
                    : Long.compare(b.optLong("begin"), a.optLong("begin")));
            JSONArray items = new JSONArray();
            for (JSONObject m : page(all, Integer.parseInt(c.q("page")), Integer.parseInt(c.q("page_size")))) {
                items.put(store.listItem(m, true));
            }
            return o("hasEvaluation", hasEvaluation(c) ? 1 : 0, "list", items);
        });
        route("POST", "/api/match/delete", c -> {
            Set<String> ids = new LinkedHashSet<>(strings(array(c.body.opt("match_ids"))));
            for (String id : ids) {
                JSONObject t = test(id);
                if (t.optString("classID").isEmpty()) {
                    throw new ApiError("40403", "全国比赛不能删除");
                }
                ownClass(c, t.optString("classID"));
            }
            store.remove("matches", "matchID", ids);
            store.remove("exams", "examID", ids);
            store.remove("answers", "id", ids);
            return null;
        });
        route("GET", "/api/match/setup", c -> {
            JSONObject rules = store.db.optJSONObject("matchRules").optJSONObject(c.q("type"));
            if (rules == null) {
                throw new ApiError("40404", "不支持的比赛类型");
            }
            JSONArray units = new JSONArray();
            for (JSONObject u : store.unitsOf(c.teacher.optString("bookID"))) {
                JSONArray ws = new JSONArray();
                for (JSONObject s : list(u, "sections")) {
                    for (JSONObject w : list(s, "words")) {
                        ws.put(store.word(w));
                    }
                }
                units.put(unitHead(u).put("words", ws));
            }
            JSONArray classes = new JSONArray();
            for (JSONObject k : store.classesOf(c.teacher)) {
                classes.put(store.classItem(k));
            }
            JSONArray dims = new JSONArray();
            for (int d : c.q("type").equals("6") ? new int[]{10, 11, 12, 13} : new int[]{1, 2, 3, 4, 5}) {
                dims.put(dim(c, d, 0));
            }
            return TeacherStore.copy(rules).put("units", units).put("wordPackages", new JSONArray()).put("questionTypes", dims).put("classes", classes);
        });
        route("POST", "/api/match/submit", this::submitMatch);
        route("GET", "/api/evaluation/detail", c -> {
            JSONObject[] found = paper(c.q("paper_id"));
            JSONArray classes = new JSONArray();
            for (JSONObject k : store.classesOf(c.teacher)) {
                boolean has = false;
                for (JSONObject e : store.exams(k.optString("classID"), null, 8)) {
                    has |= e.optString("paperID").equals(c.q("paper_id"));
                }
                if (!has) {
                    classes.put(store.classItem(k));
                }
            }
            return o("paperID", found[1].optString("paperID"), "evaluationName", found[0].optString("evaluationName"),
                    "packageID", found[1].optString("paperID"), "packageName", found[1].optString("packageName"),
                    "grade", found[1].optString("grade"), "classList", classes);
        });
        route("GET", "/api/match/report", c -> classReport(ownTest(c)));
        route("GET", "/api/match/loop-words", c -> o("wordList", new JSONArray(store.wordStats(ownTest(c), null))));
        route("GET", "/api/match/word-detail", c -> {
            JSONObject t = ownTest(c);
            JSONObject w = store.words.get(c.q("word_id"));
            if (w == null) {
                throw new ApiError("40405", "单词不存在");
            }
            List<JSONObject> subs = store.submissions(t);
            JSONArray items = new JSONArray();
            for (JSONObject q : store.questions(t)) {
                if (q.optString("wordID").equals(c.q("word_id"))) {
                    int wrongCount = 0;
                    for (JSONObject s : subs) {
                        Object a = s.optJSONObject("answers").opt(q.optString("questionID"));
                        wrongCount += a != null && wrong(rate(q, a)) ? 1 : 0;
                    }
                    items.put(o("dimType", q.optInt("questionDim"), "title", q.optString("dimName"), "count", wrongCount,
                            "questionList", new JSONArray().put(q.put("wrongCount", wrongCount))));
                }
            }
            return o("translation", w.optString("wordZh"), "word", w.optString("word"), "dimItems", items);
        });
        route("GET", "/api/match/nation-words", c -> o("wordList",
                new JSONArray(page(store.wordStats(ownTest(c), null), Integer.parseInt(c.q("page")), Integer.parseInt(c.q("page_size"))))));
        route("GET", "/api/match/rank", c -> matchRank(c, ownTest(c), c.q("scope").equals("class")));

        // ---- what students and phones do: never called by the app
        route("POST", "/_test/answer", c -> {
            JSONObject t = test(c.q("id"));
            String sid = c.q("studentID");
            if (store.find("students", "studentID", sid) == null) {
                throw new ApiError("40406", "学生不存在");
            }
            JSONArray kept = new JSONArray();
            for (JSONObject a : list(store.db, "answers")) {
                if (!(a.optString("id").equals(c.q("id")) && a.optString("studentID").equals(sid))) {
                    kept.put(a);
                }
            }
            store.db.put("answers", kept);
            JSONObject answers = c.body.optJSONObject("answers");
            store.add("answers", o("id", c.q("id"), "studentID", sid, "time", store.now() + c.body.optLong("time"),
                    "timeUsed", c.body.optLong("timeUsed", 60), "answers", answers == null ? new JSONObject() : answers));
            return o("rightRate", store.testRate(t));
        });
        route("POST", "/_test/practice", c -> {
            store.add("practices", o("studentID", c.q("studentID"), "unitID", c.q("unitID"), "type", c.body.optInt("type"),
                    "rightRate", c.body.optDouble("rightRate")));
            return null;
        });
        route("GET", "/_test/sms-code", c -> o("mobileCode", store.smsCodes.containsKey(c.q("mobile"))
                ? store.smsCodes.get(c.q("mobile")) : issueSms(c.q("mobile"))));
        // publishes a new app version: the body's fields (type, version, newFeature, …) over the current ones,
        // and a package of "size" bytes (default 100 KB) served at /files/apk/<version>.apk
        route("POST", "/_test/app-version", c -> {
            JSONObject v = store.db.optJSONObject("appVersion");
            for (String k : strings(c.body.names())) {
                v.put(k, c.body.get(k));
            }
            String key = "apk/" + v.optString("version") + ".apk";
            store.files.put(key, TeacherStore.appPackage(c.body.optInt("size", 100 * 1024)));
            return v.put("downloadUrl", "/files/" + key);
        });
        route("POST", "/_test/clock", c -> {
            store.clockOffset = c.body.optLong("offset");
            return o("now", store.now());
        });
        route("GET", "/_test/routes", c -> o("routes", new JSONArray(describe())));
    }

    // ------------------------------------------------------------------ handlers' helpers

    private String issueSms(String mobile) {
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        store.smsCodes.put(mobile, code);
        return code;
    }

    /** snake_case request names to the stored camelCase ones: book_id → bookID */
    static String camel(String snake) {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char ch : snake.toCharArray()) {
            if (ch == '_') {
                up = true;
            } else {
                sb.append(up ? Character.toUpperCase(ch) : ch);
                up = false;
            }
        }
        String s = sb.toString();
        return s.endsWith("Id") ? s.substring(0, s.length() - 2) + "ID" : s;
    }

    private JSONObject ownTest(Call c) throws ApiError {
        String id = c.query.containsKey("exam_id") ? c.q("exam_id") : c.q("match_id");
        JSONObject t = test(id);
        if (!t.optString("classID").isEmpty()) {
            ownClass(c, t.optString("classID"));
        }
        return t;
    }

    private int rankOf(JSONObject t) {
        int s = store.status(t);
        return s == 1 ? 1 : s == 3 || s == 5 ? 2 : 0;
    }

    private String bookOf(Call c) {
        String b = c.q("book_id");
        return b.isEmpty() || b.equals("0") ? c.teacher.optString("bookID") : b;
    }

    private boolean publishedEverywhere(Call c, String paperId) {
        for (JSONObject k : store.classesOf(c.teacher)) {
            boolean has = false;
            for (JSONObject e : store.exams(k.optString("classID"), null, 8)) {
                has |= e.optString("paperID").equals(paperId);
            }
            if (!has) {
                return false;
            }
        }
        return true;
    }

    private boolean hasEvaluation(Call c) {
        for (JSONObject ev : list(store.db, "evaluations")) {
            for (JSONObject p : list(ev, "paperList")) {
                if (!publishedEverywhere(c, p.optString("paperID"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JSONObject dim(Call c, int d, int count) {
        return o("name", TeacherStore.DIM_NAMES.containsKey(d) ? TeacherStore.DIM_NAMES.get(d) : "", "questionDim", d,
                "count", count, "img", c.base + "/files/icons/dim-" + d + ".png");
    }

    private JSONObject unitHead(JSONObject u) {
        return o("unitID", u.optString("unitID"), "unitNum", u.optString("unitNum"), "unitTitle", u.optString("unitTitle"),
                "name", u.optString("name"), "desc", u.optString("desc"));
    }

    private JSONObject unitDetail(JSONObject u, JSONArray dims) {
        return o("unitID", u.optString("unitID"), "title", u.optString("unitTitle"), "name", u.optString("name"),
                "maxQuestionCountLimit", 100, "dimList", dims);
    }

    /** the book's units with each test type's progress for the class */
    private JSONObject classUnits(Call c, JSONObject k) throws JSONException {
        JSONObject book = store.books.get(c.teacher.optString("bookID"));
        JSONArray units = new JSONArray();
        String cursor = "";
        for (JSONObject u : store.unitsOf(c.teacher.optString("bookID"))) {
            JSONArray types = new JSONArray();
            for (int type = 1; type <= 4; type++) {
                types.put(store.progress(u, type, k));
            }
            units.put(unitHead(u).put("testTypes", types));
            cursor = cursor.isEmpty() ? u.optString("unitID") : cursor;
        }
        List<JSONObject> given = store.exams(k.optString("classID"), null, 0);
        for (JSONObject e : given) {
            cursor = store.units.containsKey(e.optString("unitID")) ? e.optString("unitID") : cursor;
        }
        return o("editionID", book == null ? "" : book.optString("editionID"), "editionName", book == null ? "" : book.optString("editionName"),
                "bookID", book == null ? "" : book.optString("bookID"), "bookName", book == null ? "" : book.optString("bookName"),
                "unitIDCursor", cursor, "unitList", units);
    }

    /** per student of a class: tests taken among {@code exams} and the mean rate */
    private JSONArray studentRows(JSONObject k, List<JSONObject> exams) throws JSONException {
        Map<String, List<Double>> rates = new HashMap<>();
        for (JSONObject e : exams) {
            for (JSONObject s : store.submissions(e)) {
                rates.computeIfAbsent(s.optString("studentID"), x -> new ArrayList<>()).add(s.optDouble("_rate"));
            }
        }
        JSONArray rows = new JSONArray();
        for (String id : strings(k.optJSONArray("students"))) {
            List<Double> r = rates.containsKey(id) ? rates.get(id) : new ArrayList<Double>();
            rows.put(store.student(id).put("examCount", r.size()).put("rightRate", mean(r)));
        }
        return rows;
    }

    /** how each student of the class answered the word's questions in the class's tests and matches */
    private JSONObject wordLearn(JSONObject k, String wordId) throws Exception {
        JSONObject w = store.words.get(wordId);
        if (w == null) {
            throw new ApiError("40405", "单词不存在");
        }
        List<JSONObject> tests = store.exams(k.optString("classID"), null, 0);
        for (JSONObject m : list(store.db, "matches")) {
            if (m.optString("classID").equals(k.optString("classID"))) {
                tests.add(m);
            }
        }
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (String s : strings(k.optJSONArray("students"))) {
            counts.put(s, new int[2]);
        }
        for (JSONObject t : tests) {
            List<JSONObject> subs = store.submissions(t);
            for (JSONObject q : store.questions(t)) {
                if (!q.optString("wordID").equals(wordId)) {
                    continue;
                }
                for (JSONObject s : subs) {
                    Object a = s.optJSONObject("answers").opt(q.optString("questionID"));
                    int[] n = counts.get(s.optString("studentID"));
                    if (a != null && n != null) {
                        n[0] += wrong(rate(q, a)) ? 0 : 1;
                        n[1]++;
                    }
                }
            }
        }
        JSONArray items = new JSONArray();
        int mastered = 0;
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            int[] n = e.getValue();
            boolean ok = n[1] > 0 && n[0] * 10 >= n[1] * 8;
            mastered += ok ? 1 : 0;
            items.put(store.student(e.getKey()).put("rightCount", n[0]).put("totalCount", n[1])
                    .put("rightRate", n[1] == 0 ? 0 : TeacherStore.round((double) n[0] / n[1])).put("mastered", ok ? 1 : 0));
        }
        return o("explain", w.optString("wordZh"), "word", w.optString("word"),
                "desc", mastered + "/" + counts.size() + "人已掌握", "learnItems", items);
    }

    /** the tests of a type in a unit for the class (or one student), and the results per question dim */
    private JSONObject analysisDetail(Call c, String studentId) throws Exception {
        JSONObject k = ownClass(c, c.q("class_id"));
        int type = c.body.optInt("type");
        JSONArray tests = new JSONArray();
        Map<Integer, double[]> dims = new LinkedHashMap<>();
        for (JSONObject e : store.exams(k.optString("classID"), c.q("unit_id"), type)) {
            List<JSONObject> subs = store.submissions(e);
            List<Double> mine = new ArrayList<>();
            for (JSONObject s : subs) {
                if (studentId != null && !s.optString("studentID").equals(studentId)) {
                    continue;
                }
                mine.add(s.optDouble("_rate"));
                for (JSONObject q : store.questions(e)) {
                    double[] d = dims.computeIfAbsent(q.optInt("questionDim"), x -> new double[3]);
                    double r = rate(q, s.optJSONObject("answers").opt(q.optString("questionID")));
                    d[0] += wrong(r) ? 1 : 0;
                    d[1]++;
                    d[2] += r;
                }
            }
            tests.put(o("date", e.optLong("begin"), "questionCount", store.questionIds(e).size(), "userCount", subs.size(),
                    "rightRate", mean(mine), "avgRightRate", store.testRate(e)));
        }
        JSONArray results = new JSONArray();
        for (Map.Entry<Integer, double[]> e : dims.entrySet()) {
            double[] d = e.getValue();
            results.put(o("dim", e.getKey(), "name", TeacherStore.DIM_NAMES.get(e.getKey()), "wrongCount", (int) d[0],
                    "answerCount", (int) d[1], "wrongRate", TeacherStore.round(type == 3 ? d[2] / d[1] : d[0] / d[1])));
        }
        List<String> examCols = new ArrayList<>(java.util.Arrays.asList("测验时间", "题数", "参与人数", studentId == null ? "正确率" : "学生正确率"));
        if (studentId != null) {
            examCols.add("班级正确率");
        }
        return o("examData", o("title", "测验记录", "subTitleList", examCols, "examList", tests),
                "resultData", o("title", "题型分析", "subTitleList", type == 3 ? java.util.Arrays.asList("题型", "作答次数", "学生准确率")
                        : java.util.Arrays.asList("题型", "错误次数", "作答次数", "错误率"), "resultList", results));
    }

    /** the questions of the picked words × dims, or of a package, grouped by word or dim */
    private Object pickQuestions(Call c) throws Exception {
        List<JSONObject> qs = new ArrayList<>();
        if (!c.q("package_id").isEmpty()) {
            JSONObject p = store.packages.get(c.q("package_id"));
            if (p == null) {
                throw new ApiError("40407", "题包不存在");
            }
            for (JSONObject q : list(p, "questions")) {
                qs.add(store.question(q.optString("questionID")));
            }
        } else {
            JSONArray ws = array(c.body.opt("word_ids"));
            JSONArray ds = array(c.body.opt("question_dims"));
            for (int i = 0; i < ws.length(); i++) {
                Object w = ws.get(i);
                String wid = w instanceof JSONObject ? ((JSONObject) w).optString("word_id") : String.valueOf(w);
                for (int j = 0; j < ds.length() && store.words.containsKey(wid); j++) {
                    qs.add(store.question(wid + String.format("%02d", ds.getInt(j))));
                }
            }
        }
        int seconds = 0;
        for (JSONObject q : qs) {
            seconds += q.optInt("answerTime");
        }
        return o("consume", Math.max(60, seconds), "list", group(qs));
    }

    /** questions grouped by word (word tests) or by dim (the others), in first-seen order */
    private JSONArray group(List<JSONObject> qs) throws JSONException {
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject q : qs) {
            boolean byWord = !q.optString("wordID").isEmpty() && q.optInt("questionDim") < 20;
            String key = byWord ? "w" + q.optString("wordID") : "d" + q.optInt("questionDim");
            JSONObject g = groups.get(key);
            if (g == null) {
                g = byWord ? o("wordID", q.optString("wordID"), "wordContent", store.words.get(q.optString("wordID")).optString("word"),
                        "questionDim", q.optInt("questionDim"), "dimName", q.optString("dimName"))
                        : o("questionDim", q.optInt("questionDim"), "dimName", q.optString("dimName"));
                g.put("questionList", new JSONArray());
                groups.put(key, g);
            }
            if (q.optInt("questionDim") == 23 || q.optInt("questionDim") == 24) {
                // a choice group (MultiChoiceAdapter, ExamAnswerQuestionsView) shows its subQuestions: here the question itself
                q.put("subQuestions", new JSONArray().put(TeacherStore.copy(q)));
            }
            g.getJSONArray("questionList").put(q);
        }
        return new JSONArray(groups.values());
    }

    /** one test per class (the unit's test type turns "assigned" for them); answers the first one's list item */
    private Object submitExam(Call c) throws Exception {
        List<String> classIds = strings(array(c.body.opt("class_ids")));
        if (classIds.isEmpty()) {
            throw new ApiError("40001", "请选择班级");
        }
        long begin = c.body.optLong("begin_time"), end = c.body.optLong("end_time");
        if (end <= begin) {
            throw new ApiError("40002", "请设置合适的时间");
        }
        JSONArray qids = new JSONArray();
        String packageId = "";
        for (String q : strings(array(c.body.opt("question_ids")))) {
            if (store.question(q) != null) {
                qids.put(q);
                if (packageId.isEmpty() && store.packageQuestions.containsKey(q)) {
                    packageId = store.packageQuestions.get(q).optString("packageID");
                }
            }
        }
        if (qids.length() == 0) {
            throw new ApiError("40003", "暂无题目");
        }
        JSONArray ids = new JSONArray();
        for (String classId : classIds) {
            ownClass(c, classId);
        }
        for (String classId : classIds) {
            String id = store.newId();
            store.add("exams", o("examID", id, "type", c.body.optInt("type"), "examName", c.q("exam_name"), "classID", classId,
                    "unitID", c.q("unit_id"), "packageID", packageId, "begin", begin, "end", end, "switch", c.q("switch"), "questionIDs", qids));
            ids.put(id);
        }
        return store.listItem(store.test(ids.getString(0)), false).put("examIDs", ids).put("classCount", classIds.size());
    }

    /** an evaluation paper by id: {evaluation, paper} */
    private JSONObject[] paper(String paperId) throws ApiError {
        for (JSONObject ev : list(store.db, "evaluations")) {
            for (JSONObject p : list(ev, "paperList")) {
                if (p.optString("paperID").equals(paperId)) {
                    return new JSONObject[]{ev, p};
                }
            }
        }
        throw new ApiError("40410", "评测不存在");
    }

    /**
     * Match publish: one match (types 1, 4, 6: words × dims, daily clock window) or one type-8 evaluation
     * (the paper's questions) per class; answers the first one's list item with its coin reward
     */
    private Object submitMatch(Call c) throws Exception {
        List<String> classIds = strings(array(c.body.opt("class_ids")));
        if (classIds.isEmpty()) {
            throw new ApiError("40001", "请选择班级");
        }
        long begin = c.body.optLong("begin_time"), end = c.body.optLong("end_time");
        if (end <= begin) {
            throw new ApiError("40002", "请设置合适的时间");
        }
        for (String classId : classIds) {
            ownClass(c, classId);
        }
        int type = c.body.optInt("type");
        List<String> ids = new ArrayList<>();
        if (type == 8) {
            JSONObject[] found = paper(c.q("paper_id"));
            for (String classId : classIds) {
                String id = store.newId();
                store.add("exams", o("examID", id, "type", 8, "examName", found[0].optString("evaluationName"), "classID", classId,
                        "evaluationID", found[0].optString("evaluationID"), "paperID", found[1].optString("paperID"),
                        "packageName", found[1].optString("packageName"), "begin", begin, "end", end,
                        "questionIDs", new JSONArray(strings(found[1].optJSONArray("questions")))));
                ids.add(id);
            }
            return store.listItem(store.test(ids.get(0)), true).put("evaluationName", found[0].optString("evaluationName"))
                    .put("maxCoin", 0);
        }
        JSONObject rules = store.db.optJSONObject("matchRules").optJSONObject(String.valueOf(type));
        if (rules == null) {
            throw new ApiError("40404", "不支持的比赛类型");
        }
        JSONArray words = new JSONArray(), dims = new JSONArray();
        for (String w : strings(array(c.body.opt("word_ids")))) {
            if (store.words.containsKey(w)) {
                words.put(w);
            }
        }
        for (String d : strings(array(c.body.opt("question_dims")))) {
            dims.put(Integer.parseInt(d));
        }
        int count = type == 1 ? words.length() : words.length() * dims.length();
        if (dims.length() == 0 || count < rules.optInt("minCount") || count > rules.optInt("maxCount")) {
            throw new ApiError("40005", "题目数量不符合要求");
        }
        // the coins a student can win: one per question, 10 a day for a loop PK
        long days = Math.max(1, (end - begin + 86399) / 86400);
        int coin = type == 1 ? (int) (words.length() * dims.length() + 10 * days) : words.length() * dims.length();
        for (String classId : classIds) {
            String id = store.newId();
            store.add("matches", o("matchID", id, "type", type, "name", c.q("match_name"), "classID", classId, "begin", begin,
                    "end", end, "startClock", c.body.optInt("start_clock"), "endClock", c.body.optInt("end_clock"),
                    "rewardCoin", coin, "wordIDs", words, "dims", dims));
            ids.add(id);
        }
        return store.listItem(store.test(ids.get(0)), true).put("maxCoin", coin);
    }

    /** the test's header and its students: on time (ranked), late, not taken */
    private JSONObject examInfo(JSONObject t) throws JSONException {
        JSONObject k = store.classOf(t);
        List<JSONObject> subs = store.submissions(t);
        JSONArray normal = new JSONArray(), late = new JSONArray(), none = new JSONArray();
        Set<String> done = new HashSet<>();
        for (JSONObject s : subs) {
            boolean isLate = s.optLong("time") > t.optLong("end");
            JSONArray into = isLate ? late : normal;
            into.put(store.studentResult(s, into.length() + 1, isLate));
            done.add(s.optString("studentID"));
        }
        for (String id : store.takers(t)) {
            if (!done.contains(id)) {
                none.put(store.student(id));
            }
        }
        int highError = 0;
        for (JSONObject w : store.wordStats(t, null)) {
            highError += w.optInt("wrongCount") * 10 > w.optInt("totalCount") * 4 ? 1 : 0;
        }
        double r = store.testRate(t);
        // a match not started yet is closed (status 0, SingleTestDetailFragment)
        int status = store.isMatch(t) && store.status(t) == 1 ? 0 : store.status(t);
        return o("classID", t.optString("classID"), "className", k == null ? "" : k.optString("className"), "status", status,
                "examID", store.idOf(t), "examName", t.optString(store.isMatch(t) ? "name" : "examName"), "type", t.optInt("type"),
                "avgScore", Math.round(r * 100), "beginTime", t.optLong("begin"), "endTime", t.optLong("end"),
                "totalCount", store.takers(t).size(), "finishCount", subs.size(), "rightRate", r, "highErrorWordCount", highError,
                "joiner", subs.size(), "image", k == null ? "" : k.optString("image"), "classCode", k == null ? "" : k.optString("classCode"),
                "normalList", normal, "supplyList", late, "unJoinList", none);
    }

    /** the questions in groups, with the class's rate per question, or one student's answers */
    private JSONObject groups(JSONObject t, String studentId) throws Exception {
        List<JSONObject> subs = store.submissions(t);
        JSONObject mine = null;
        for (JSONObject s : subs) {
            mine = s.optString("studentID").equals(studentId) ? s : mine;
        }
        if (studentId != null && mine == null) {
            throw new ApiError("40408", "该学生未参与测验");
        }
        List<JSONObject> qs = store.questions(t);
        for (JSONObject q : qs) {
            String qid = q.optString("questionID");
            if (mine != null) {
                Object a = mine.optJSONObject("answers").opt(qid);
                q.put("isAnswered", a == null ? 0 : 1).put("rightRate", rate(q, a)).put("userAnswer", o("answer", a == null ? "" : a));
            } else {
                List<Double> rates = new ArrayList<>();
                for (JSONObject s : subs) {
                    rates.add(rate(q, s.optJSONObject("answers").opt(qid)));
                }
                q.put("rightRate", mean(rates)).put("isAnswered", rates.isEmpty() ? 0 : 1);
            }
        }
        JSONObject out = o("list", group(qs), "status", store.status(t));
        if (mine != null) {
            out.put("student", store.studentResult(mine, subs.indexOf(mine) + 1, mine.optLong("time") > t.optLong("end")));
        }
        return out;
    }

    /** the students' answers to one question (spoken ones with their recordings) */
    private JSONObject answerList(Call c, JSONObject t, String qid) throws Exception {
        JSONObject q = store.question(qid);
        if (q == null || !store.questionIds(t).contains(qid)) {
            throw new ApiError("40409", "题目不存在");
        }
        JSONArray normal = new JSONArray(), late = new JSONArray();
        for (JSONObject s : store.submissions(t)) {
            Object a = s.optJSONObject("answers").opt(qid);
            if (a == null) {
                continue;
            }
            double r = rate(q, a);
            String audio = a instanceof JSONObject ? abs(c.base, ((JSONObject) a).optString("audioUrl",
                    "/files/answers/" + store.idOf(t) + "-" + s.optString("studentID") + "-" + qid + ".mp3")) : "";
            (s.optLong("time") > t.optLong("end") ? late : normal).put(store.student(s.optString("studentID")).put("rightRate", r)
                    .put("score", (int) Math.round(r * 100)).put("audioUrl", audio).put("answer", a));
        }
        return o("questionID", Integer.parseInt(qid), "totalCount", store.takers(t).size(),
                "finishCount", normal.length() + late.length(), "normalAnswerList", normal, "supplyAnswerList", late);
    }

    /** the listen-speak match report of its class */
    private JSONObject classReport(JSONObject t) throws JSONException {
        JSONObject k = store.classOf(t);
        JSONObject info = examInfo(t);
        JSONArray join = info.getJSONArray("normalList");
        for (int i = 0; i < info.getJSONArray("supplyList").length(); i++) {
            join.put(info.getJSONArray("supplyList").get(i));
        }
        JSONArray low = new JSONArray(), other = new JSONArray();
        for (JSONObject w : store.wordStats(t, null)) {
            (w.optInt("totalCount") > 0 && wrong((double) w.optInt("rightCount") / w.optInt("totalCount")) ? low : other).put(w);
        }
        return o("classID", t.optString("classID"), "className", k == null ? "" : k.optString("className"),
                "image", k == null ? "" : k.optString("image"), "classCode", k == null ? "" : k.optString("classCode"),
                "joiner", join.length(), "avgScore", info.opt("avgScore"), "status", store.status(t) == 5 ? 1 : 0,
                "lowScoreWordCount", low.length(), "lowScoreMessage", "以下" + low.length() + "个单词得分较低，建议加强练习",
                "otherMessage", "其他单词", "joinList", join, "unJoinList", info.getJSONArray("unJoinList"),
                "lowScoreList", low, "otherList", other);
    }

    /** a national match's ranking, everyone's or only this teacher's students' */
    private JSONObject matchRank(Call c, JSONObject t, boolean mineOnly) throws JSONException {
        Set<String> mine = store.studentsOf(store.classesOf(c.teacher));
        JSONArray top = new JSONArray(), more = new JSONArray();
        int rank = 0;
        for (JSONObject s : store.submissions(t)) {
            rank++;
            if (mineOnly && !mine.contains(s.optString("studentID"))) {
                continue;
            }
            JSONObject row = store.studentResult(s, rank, false);
            (top.length() < 10 ? top : more).put(row);
        }
        long now = store.now();
        return o("matchId", store.idOf(t), "type", t.optInt("type"), "name", t.optString("name"), "status", store.status(t),
                "joinUser", store.submissions(t).size(), "moreTitle", "更多排名",
                "leftTime", Math.max(0, (now < t.optLong("begin") ? t.optLong("begin") : t.optLong("end")) - now),
                "totalWord", strings(t.optJSONArray("wordIDs")).size(),
                "ruleUrl", c.base + "/api/page/match-rule", "userList", top, "moreList", more, "supplyList", new JSONArray());
    }
}
