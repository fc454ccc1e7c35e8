package com.cyvorio.teacher.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the teacher app's backend (state part): the in-memory data of {@link TeacherServer},
 * seeded from {@code seed.json}, and every figure the reports show (rates, ranks, counts, statuses),
 * computed from the stored student answers and the server clock.
 * <p>
 * A student's answer to a question scores a rate in 0..1: choices and spellings are right or wrong,
 * a cloze scores its right blanks, a spoken answer its {@code score}/100. A submission's rate is the
 * mean over the test's questions (unanswered count 0; in a match, whose rounds draw from its words,
 * over the questions answered); a test's rate is the mean over submissions.
 */
final class TeacherStore {

    /** word question dims: name and form (choice of translation / of word, spelling, read-aloud) */
    static final Map<Integer, String[]> WORD_DIMS = new LinkedHashMap<>();
    static final Map<Integer, String> DIM_NAMES = new HashMap<>();
    static final String[] TYPE_NAMES = {"", "单词", "听力", "口语", "语法"};

    static {
        String[][] dims = {{"1", "英译中", "zh"}, {"2", "中译英", "word"}, {"3", "听音选词", "word"}, {"4", "看义拼写", "spell"},
                {"5", "听音拼写", "spell"}, {"10", "听音选义", "zh"}, {"11", "看词选义", "zh"}, {"12", "单词跟读", "speak"},
                {"13", "听音拼写", "spell"}};
        for (String[] d : dims) {
            WORD_DIMS.put(Integer.parseInt(d[0]), new String[]{d[1], d[2]});
            DIM_NAMES.put(Integer.parseInt(d[0]), d[1]);
        }
        String[][] others = {{"21", "听音选择"}, {"22", "听对话选择"}, {"23", "听音判断"}, {"24", "单项选择"}, {"25", "完形填空"},
                {"30", "朗读短文"}, {"31", "情景问答"}, {"33", "话题简述"}, {"34", "口语交际"}, {"35", "复述"}};
        for (String[] d : others) {
            DIM_NAMES.put(Integer.parseInt(d[0]), d[1]);
        }
    }

    final JSONObject db;
    final long started = System.currentTimeMillis() / 1000;
    long clockOffset;
    int nextId = 9000;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** per teacher (userID): the paths of the pages (profile items) the teacher opened */
    final Map<String, Set<String>> readPages = new HashMap<>();

    /* catalogue indexes, built once from the seed */
    final Map<String, JSONObject> units = new LinkedHashMap<>();
    final Map<String, JSONObject> books = new HashMap<>();
    final Map<String, JSONObject> words = new HashMap<>();
    final Map<String, JSONObject> packages = new HashMap<>();
    final Map<String, JSONObject> packageQuestions = new HashMap<>();

    TeacherStore(String seed) throws JSONException {
        db = new JSONObject(seed);
        for (JSONObject ed : list(db, "editions")) {
            for (JSONObject book : list(ed, "books")) {
                book.put("editionID", ed.getString("editionID")).put("editionName", ed.getString("editionName"));
                books.put(book.getString("bookID"), book);
                for (JSONObject unit : list(book, "units")) {
                    unit.put("bookID", book.getString("bookID"));
                    units.put(unit.getString("unitID"), unit);
                    for (JSONObject sec : list(unit, "sections")) {
                        for (JSONObject w : list(sec, "words")) {
                            w.put("unitID", unit.getString("unitID")).put("sectionID", sec.getString("sectionID"));
                            words.put(w.getString("wordID"), w);
                        }
                    }
                    for (JSONObject p : list(unit, "packages")) {
                        p.put("unitID", unit.getString("unitID"));
                        packages.put(p.getString("packageID"), p);
                        for (JSONObject q : list(p, "questions")) {
                            packageQuestions.put(q.getString("questionID"), q);
                            q.put("packageID", p.getString("packageID"));
                        }
                    }
                }
            }
        }
        // the seeded app version's package
        String apk = db.optJSONObject("appVersion").optString("downloadUrl");
        if (apk.startsWith("/files/")) {
            files.put(apk.substring("/files/".length()), appPackage(100 * 1024));
        }
        // seed times are relative to the start
        for (String coll : new String[]{"exams", "matches", "answers"}) {
            for (JSONObject o : list(db, coll)) {
                for (String k : new String[]{"begin", "end", "time"}) {
                    if (o.has(k)) {
                        o.put(k, started + o.getLong(k));
                    }
                }
            }
        }
    }

    /** an app package of size bytes */
    static byte[] appPackage(int size) {
        byte[] apk = new byte[size];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        return apk;
    }

    long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    // ---------------------------------------------------------------- json helpers

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            Object v = a.opt(i);
            out.add(v instanceof JSONObject ? ((JSONObject) v).optString("questionID") : String.valueOf(v));
        }
        return out;
    }

    /** a JSON object from alternating names and values */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                Object v = kv[i + 1];
                o.put((String) kv[i], v instanceof List ? new JSONArray((List<?>) v) : v);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject copy(JSONObject src) {
        try {
            return new JSONObject(src.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static double round(double r) {
        return Math.round(r * 10000) / 10000.0;
    }

    static double mean(List<Double> values) {
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        return values.isEmpty() ? 0 : round(sum / values.size());
    }

    JSONObject find(String coll, String key, String value) {
        for (JSONObject o : list(db, coll)) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    void remove(String coll, String key, Set<String> values) throws JSONException {
        JSONArray kept = new JSONArray();
        for (JSONObject o : list(db, coll)) {
            if (!values.contains(o.optString(key))) {
                kept.put(o);
            }
        }
        db.put(coll, kept);
    }

    void add(String coll, JSONObject item) throws JSONException {
        if (!db.has(coll)) {
            db.put(coll, new JSONArray());
        }
        db.getJSONArray(coll).put(item);
    }

    // ---------------------------------------------------------------- people

    JSONObject teacherByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("teachers", "userID", id);
    }

    String login(JSONObject teacher) {
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + teacher.optString("userID");
        tokens.put(token, teacher.optString("userID"));
        return token;
    }

    /** the user item every login, update and info call answers: all strings, none null */
    JSONObject userItem(JSONObject t, String token, String base) throws JSONException {
        JSONObject school = find("schools", "schoolID", t.optString("schoolID"));
        JSONObject book = books.get(t.optString("bookID"));
        JSONObject u = new JSONObject();
        for (String k : new String[]{"userID", "mobile", "userName", "nickName", "sex", "birthday", "schoolID", "gradePart", "grade",
                "gradeID", "gradeName", "subject", "editionID", "bookID"}) {
            u.put(k, t.optString(k));
        }
        String photo = t.optString("headPhoto");
        u.put("headPhoto", photo.startsWith("/") ? base + photo : photo);
        u.put("schoolName", school == null ? "" : school.optString("schoolName")).put("city", school == null ? "" : school.optString("cityID"));
        u.put("loginName", t.optString("mobile"));
        String part = t.optString("gradePart");
        u.put("section", part.equals("10") ? "小学" : part.equals("20") ? "初中" : part.equals("30") ? "高中" : "");
        u.put("textbook", book == null ? "" : book.optString("bookID"));
        u.put("bookName", book == null ? "" : book.optString("bookName"));
        u.put("editionName", book == null ? "" : book.optString("editionName"));
        u.put("publisherID", u.optString("editionID")).put("publisherName", u.optString("editionName"));
        u.put("token", token == null ? "" : token).put("sessionToken", token == null ? "" : token)
                .put("sessionKey", token == null ? "" : token);
        return u;
    }

    List<JSONObject> classesOf(JSONObject teacher) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(db, "classes")) {
            if (c.optString("teacherID").equals(teacher.optString("userID"))) {
                out.add(c);
            }
        }
        return out;
    }

    JSONObject classItem(JSONObject c) throws JSONException {
        int students = c.optJSONArray("students").length();
        JSONObject o = o("studentCount", students, "status", students > 0 ? 1 : 0, "submitStatus", students > 0 ? 1 : 0);
        for (String k : new String[]{"classID", "className", "classCode", "grade", "image", "isValid"}) {
            o.put(k, c.opt(k));
        }
        return o;
    }

    Set<String> studentsOf(List<JSONObject> classes) {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject c : classes) {
            ids.addAll(strings(c.optJSONArray("students")));
        }
        return ids;
    }

    /** a student row; both the userID/userName and studentID/studentName spellings the beans read */
    JSONObject student(String id) {
        JSONObject s = find("students", "studentID", id);
        String name = s == null ? "" : s.optString("studentName");
        return o("studentID", id, "studentName", name, "userID", id, "userName", name,
                "headPhoto", s == null ? "" : s.optString("headPhoto"), "schoolName", s == null ? "" : s.optString("schoolName"));
    }

    // ---------------------------------------------------------------- questions

    /** a question by id: a package question, or a word question whose id is wordID followed by a two-digit dim */
    JSONObject question(String id) throws JSONException {
        JSONObject q = packageQuestions.get(id);
        if (q != null) {
            q = copy(q);
        } else if (id.length() > 2 && words.containsKey(id.substring(0, id.length() - 2))) {
            q = wordQuestion(words.get(id.substring(0, id.length() - 2)), Integer.parseInt(id.substring(id.length() - 2)));
        } else {
            return null;
        }
        int dim = q.optInt("questionDim");
        q.put("questionType", dim).put("dimName", DIM_NAMES.containsKey(dim) ? DIM_NAMES.get(dim) : "");
        q.put("answerTime", q.optInt("answerTime", dim >= 30 ? 60 : 20)).put("showType", q.optInt("showType", 1));
        if (!q.has("answerExplain")) {
            q.put("answerExplain", o("Text", explain(q)).toString());
        }
        return q;
    }

    private String explain(JSONObject q) {
        Object right = q.opt("rightAnswer");
        if (right == null) {
            return "参考原文：" + q.optJSONObject("content").optString("text");
        }
        JSONArray items = q.optJSONArray("itemList");
        for (int i = 0; items != null && i < items.length(); i++) {
            String item = items.optJSONObject(i).optString("questionItem");
            if (items.optJSONObject(i).optString("itemCode").equals(String.valueOf(right))) {
                // a picture option is named by its code alone
                return "正确答案：" + right + (item.startsWith("/files/") ? "" : ". " + item);
            }
        }
        if (right instanceof JSONObject) {
            // a cloze's answers by blank: "1. Are  2. am"
            List<String> blanks = strings(((JSONObject) right).names());
            blanks.sort(Comparator.comparingInt(Integer::parseInt));
            StringBuilder sb = new StringBuilder("正确答案：");
            for (String b : blanks) {
                sb.append(b.equals(blanks.get(0)) ? "" : "  ").append(b).append(". ").append(((JSONObject) right).optString(b));
            }
            return sb.toString();
        }
        return "正确答案：" + right;
    }

    /** the question of one word in one dim; options are the word and its next three in the unit */
    JSONObject wordQuestion(JSONObject w, int dim) throws JSONException {
        String[] form = WORD_DIMS.containsKey(dim) ? WORD_DIMS.get(dim) : WORD_DIMS.get(1);
        String audio = "/files/audio/" + w.getString("wordID") + ".mp3";
        JSONObject content = o("text", form[1].equals("zh") || form[1].equals("speak") ? w.getString("word") : w.getString("wordZh"));
        if (dim == 3 || dim == 5 || dim == 10 || dim == 12 || dim == 13) {
            content.put("audio", audio);
        }
        JSONObject q = o("questionID", w.getString("wordID") + String.format("%02d", dim), "questionDim", dim,
                "wordID", w.getString("wordID"), "sectionID", w.getString("sectionID"), "content", content);
        if (form[1].equals("spell")) {
            content.put("wordBlank", w.getString("word").charAt(0) + w.getString("word").substring(1).replaceAll(".", "_"));
            q.put("rightAnswer", w.getString("word"));
        } else if (!form[1].equals("speak")) {
            List<JSONObject> pool = new ArrayList<>();
            for (JSONObject sec : list(units.get(w.getString("unitID")), "sections")) {
                pool.addAll(list(sec, "words"));
            }
            int at = 0;
            while (!pool.get(at).getString("wordID").equals(w.getString("wordID"))) {
                at++;
            }
            int right = (Integer.parseInt(w.getString("wordID")) + dim) % 4;
            JSONArray items = new JSONArray();
            for (int i = 0; i < 4; i++) {
                JSONObject opt = pool.get((at + (i - right + 4) % 4) % pool.size());
                items.put(o("itemCode", String.valueOf((char) ('A' + i)),
                        "questionItem", form[1].equals("zh") ? opt.getString("wordZh") : opt.getString("word")));
            }
            q.put("itemList", items).put("rightAnswer", String.valueOf((char) ('A' + right)));
        }
        return q;
    }

    /** the rate (0..1) of one answer to one question; null answer = 0 */
    static double rate(JSONObject q, Object answer) {
        if (answer == null || answer == JSONObject.NULL) {
            return 0;
        }
        if (answer instanceof JSONObject && ((JSONObject) answer).has("score")) {
            return Math.max(0, Math.min(100, ((JSONObject) answer).optDouble("score"))) / 100.0;
        }
        Object right = q.opt("rightAnswer");
        if (right instanceof JSONObject && answer instanceof JSONObject) {
            JSONObject r = (JSONObject) right;
            int ok = 0;
            for (Iterator<String> it = r.keys(); it.hasNext(); ) {
                String k = it.next();
                ok += r.optString(k).trim().equalsIgnoreCase(((JSONObject) answer).optString(k).trim()) ? 1 : 0;
            }
            return r.length() == 0 ? 0 : (double) ok / r.length();
        }
        return right != null && String.valueOf(right).trim().equalsIgnoreCase(String.valueOf(answer).trim()) ? 1 : 0;
    }

    static boolean wrong(double rate) {
        return rate < 0.6;
    }

    // ---------------------------------------------------------------- tests and matches

    /** an exam (types 1-4, 8) or a match (types 1,3,4,6,7) by id: both share one id space */
    JSONObject test(String id) {
        JSONObject e = find("exams", "examID", id);
        return e != null ? e : find("matches", "matchID", id);
    }

    boolean isMatch(JSONObject t) {
        return t.has("matchID");
    }

    String idOf(JSONObject t) {
        return isMatch(t) ? t.optString("matchID") : t.optString("examID");
    }

    List<String> questionIds(JSONObject t) {
        if (!isMatch(t)) {
            return strings(t.optJSONArray("questionIDs"));
        }
        List<String> ids = new ArrayList<>();
        for (String w : strings(t.optJSONArray("wordIDs"))) {
            for (String d : strings(t.optJSONArray("dims"))) {
                ids.add(w + String.format("%02d", Integer.parseInt(d)));
            }
        }
        return ids;
    }

    List<JSONObject> questions(JSONObject t) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (String id : questionIds(t)) {
            JSONObject q = question(id);
            if (q != null) {
                out.add(q);
            }
        }
        return out;
    }

    /**
     * 1 not started, 2 running, 3 ended (tests); matches answer 1, 2 or 5, but a running national
     * match (types 3 and 7) 4, whose countdown (NationalCompDetailFragment) runs to the match's end
     */
    int status(JSONObject t) {
        long now = now();
        int s = now < t.optLong("begin") ? 1 : now <= t.optLong("end") ? 2 : 3;
        if (isMatch(t) && s == 2 && (t.optInt("type") == 3 || t.optInt("type") == 7)) {
            return 4;
        }
        return isMatch(t) && s == 3 ? 5 : s;
    }

    /** the submissions of a test, best first (rate, then time used) */
    List<JSONObject> submissions(JSONObject t) throws JSONException {
        List<JSONObject> qs = questions(t);
        List<JSONObject> subs = new ArrayList<>();
        for (JSONObject a : list(db, "answers")) {
            if (a.optString("id").equals(idOf(t))) {
                List<Double> rates = new ArrayList<>();
                for (JSONObject q : qs) {
                    Object ans = a.optJSONObject("answers").opt(q.optString("questionID"));
                    if (ans != null || !isMatch(t)) {
                        rates.add(rate(q, ans));
                    }
                }
                a.put("_rate", mean(rates));
                subs.add(a);
            }
        }
        Collections.sort(subs, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = Double.compare(b.optDouble("_rate"), a.optDouble("_rate"));
                return c != 0 ? c : Long.compare(a.optLong("timeUsed"), b.optLong("timeUsed"));
            }
        });
        return subs;
    }

    double testRate(JSONObject t) throws JSONException {
        List<Double> rates = new ArrayList<>();
        for (JSONObject s : submissions(t)) {
            rates.add(s.optDouble("_rate"));
        }
        return mean(rates);
    }

    JSONObject classOf(JSONObject t) {
        return find("classes", "classID", t.optString("classID"));
    }

    /** the students who may take a test: its class, or everyone who entered an open (national) match */
    Set<String> takers(JSONObject t) throws JSONException {
        JSONObject c = classOf(t);
        if (c != null) {
            return new LinkedHashSet<>(strings(c.optJSONArray("students")));
        }
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject s : submissions(t)) {
            ids.add(s.optString("studentID"));
        }
        return ids;
    }

    /** a ranked student row of one submission; totalCount is its time used in ms (答题用时) */
    JSONObject studentResult(JSONObject sub, int rank, boolean late) throws JSONException {
        double r = sub.optDouble("_rate");
        return student(sub.optString("studentID")).put("rightRate", r).put("score", (int) Math.round(r * 100))
                .put("timeUsed", sub.optLong("timeUsed")).put("usedTime", sub.optLong("timeUsed")).put("rank", rank)
                .put("totalCount", sub.optLong("timeUsed") * 1000)
                .put("isMakeup", late ? 1 : 0).put("level", r >= 0.9 ? 3 : r >= 0.75 ? 2 : r >= 0.6 ? 1 : 0);
    }

    /** the list item of a test or match (ExamListResponse) */
    JSONObject listItem(JSONObject t, boolean inMatchList) throws JSONException {
        JSONObject c = classOf(t);
        List<JSONObject> subs = submissions(t);
        JSONObject p = packages.get(t.optString("packageID"));
        String type = String.valueOf(t.optInt("type"));
        return o("examID", idOf(t), "examName", isMatch(t) ? t.optString("name") : t.optString("examName"),
                "status", inMatchList ? matchStatus(t) : status(t),
                "totalCount", c == null ? subs.size() : c.optJSONArray("students").length(), "finishCount", subs.size(),
                "className", c == null ? "全国" : c.optString("className"), "classID", t.optString("classID"),
                "beginTime", t.optLong("begin"), "stopTime", t.optLong("end"), "rewardCoin", t.optInt("rewardCoin"),
                "type", type, "rightRate", testRate(t),
                "packageName", p != null ? p.optString("name") : t.optString("packageName"));
    }

    int matchStatus(JSONObject t) {
        int s = status(t);
        return s == 3 ? 5 : s;
    }

    /** the words a test or match covers, each with its right/total answer counts */
    List<JSONObject> wordStats(JSONObject t, String onlyStudent) throws JSONException {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        List<JSONObject> subs = submissions(t);
        for (JSONObject q : questions(t)) {
            String wid = q.optString("wordID");
            if (wid.isEmpty()) {
                continue;
            }
            JSONObject w = out.get(wid);
            if (w == null) {
                w = word(words.get(wid)).put("rightCount", 0).put("totalCount", 0).put("wrongCount", 0).put("practiceTimes", 0);
                out.put(wid, w);
            }
            for (JSONObject s : subs) {
                Object ans = s.optJSONObject("answers").opt(q.optString("questionID"));
                if (ans != null && (onlyStudent == null || onlyStudent.equals(s.optString("studentID")))) {
                    boolean bad = wrong(rate(q, ans));
                    w.put("totalCount", w.optInt("totalCount") + 1).put("practiceTimes", w.optInt("practiceTimes") + 1);
                    w.put(bad ? "wrongCount" : "rightCount", w.optInt(bad ? "wrongCount" : "rightCount") + 1);
                }
            }
        }
        return new ArrayList<>(out.values());
    }

    JSONObject word(JSONObject w) {
        return o("wordID", w.optString("wordID"), "id", w.optString("wordID"), "word", w.optString("word"),
                "wordContent", w.optString("word"), "wordZh", w.optString("wordZh"),
                "translation", w.optString("wordZh"), "sectionID", w.optString("sectionID"));
    }

    // ---------------------------------------------------------------- units

    List<JSONObject> unitsOf(String bookId) {
        JSONObject book = books.get(bookId);
        return book == null ? new ArrayList<JSONObject>() : list(book, "units");
    }

    List<JSONObject> packagesOf(JSONObject unit, int type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list(unit, "packages")) {
            if (p.optInt("type") == type) {
                out.add(p);
            }
        }
        return out;
    }

    List<JSONObject> exams(String classId, String unitId, int type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : list(db, "exams")) {
            if ((classId == null || e.optString("classID").equals(classId)) && (unitId == null || e.optString("unitID").equals(unitId))
                    && (type == 0 || e.optInt("type") == type)) {
                out.add(e);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("begin"), b.optLong("begin"));
            }
        });
        return out;
    }

    /** ExerciseProgress of one test type of a unit for one class */
    JSONObject progress(JSONObject unit, int type, JSONObject c) throws JSONException {
        boolean ready = type == 1 ? !list(unit, "sections").isEmpty() : !packagesOf(unit, type).isEmpty();
        List<JSONObject> given = exams(c == null ? "" : c.optString("classID"), unit.optString("unitID"), type);
        Set<String> issued = new LinkedHashSet<>();
        for (JSONObject e : given) {
            if (type == 1) {
                for (JSONObject q : questions(e)) {
                    issued.add(q.optString("sectionID"));
                }
            } else {
                issued.add(e.optString("packageID"));
            }
        }
        List<Double> practice = new ArrayList<>();
        Set<String> members = c == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(strings(c.optJSONArray("students")));
        for (JSONObject p : list(db, "practices")) {
            if (p.optString("unitID").equals(unit.optString("unitID")) && p.optInt("type") == type && members.contains(p.optString("studentID"))) {
                practice.add(p.optDouble("rightRate"));
            }
        }
        return o("name", TYPE_NAMES[type], "type", type, "status", !ready ? 0 : given.isEmpty() ? 1 : 2,
                "issueSection", issued.size(),
                "totalSection", type == 1 ? list(unit, "sections").size() : packagesOf(unit, type).size(),
                "issueTimes", given.size(), "lastRightRate", given.isEmpty() ? 0 : testRate(given.get(given.size() - 1)),
                "exerciseAvgRightRate", mean(practice), "exerciseCount", practice.size());
    }
}
