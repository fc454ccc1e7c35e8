package com.cyvorio.teacher.base.network.api;

import com.cyvorio.teacher.modules.common.UserCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * The URLs of every server call the app makes.
 * <p>
 * The base comes from the system property {@code teacher.api.base}
 * (default {@code http://127.0.0.1:8089}); each URL is
 * {@code base + "/api" + path + "?" + params sorted by name}, and every call but the two logins
 * carries the session token as {@code token}. No timestamp or nonce is added: the URLs are also
 * cache keys and must stay the same for the same call.
 */
public class ApiUrls {

    public static final String BASE_PROPERTY = "teacher.api.base";
    public static final String DEFAULT_BASE = "http://127.0.0.1:8089";

    public static String getBaseUrl() {
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.length() == 0) {
            base = DEFAULT_BASE;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** base + /api + path + sorted params; names and values alternate in {@code kv}. */
    private static String build(String path, boolean withToken, Object... kv) {
        Map<String, String> params = new TreeMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        }
        if (withToken && !params.containsKey("token")) {
            String token = UserCache.getToken();
            params.put("token", token == null ? "" : token);
        }
        StringBuilder sb = new StringBuilder(getBaseUrl()).append("/api").append(path);
        char sep = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            sep = '&';
        }
        return sb.toString();
    }

    private static String url(String path, Object... kv) {
        return build(path, true, kv);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    // ---- session, user, school, app ----

    /** POST {mobile, password} */
    public static String loginByPasswordUrl() {
        return build("/user/login/password", false);
    }

    /** POST {mobile, code} */
    public static String loginBySmsUrl() {
        return build("/user/login/sms", false);
    }

    /** sends a login code by SMS to the mobile */
    public static String getSmsCodeUrl(String mobile) {
        return build("/user/sms/send", false, "mobile", mobile);
    }

    /** the session's token is given, since the user is gone from UserCache by then */
    public static String logoutUrl(String token) {
        return url("/user/logout", "token", token);
    }

    /** POST the profile fields to change, snake_case names */
    public static String profileUpdateUrl() {
        return url("/user/update");
    }

    public static String getUserInfoUrl() {
        return url("/user/info");
    }

    public static String getProfileItemsUrl(String token) {
        return url("/user/profile-items", "token", token);
    }

    /** a web page, not JSON */
    public static String getCustomerServiceUrl() {
        return url("/page/customer-service");
    }

    public static String getSchoolAuditUrl() {
        return url("/school/audit");
    }

    /** POST {city_id, school_name, school_type} */
    public static String getCreateSchoolUrl() {
        return url("/school/create");
    }

    /** the city data's version and download address (CityDataVersionModel) */
    public static String getCityVersionUrl() {
        return url("/city/version");
    }

    /** the listed schools of a city */
    public static String getSchoolListUrl(String cityId) {
        return url("/school/list", "city_id", cityId);
    }

    /** editions and their books (EditionListResponse) */
    public static String getEditionListUrl() {
        return url("/textbook/editions");
    }

    public static String getVersionUrl() {
        return url("/app/version");
    }

    public static String getConfigUrl() {
        return url("/app/config");
    }

    /** 1: the upload token; 2: where files are uploaded to */
    public static String getUploadUrl(int type) {
        return type == 1 ? url("/upload/token") : url("/upload");
    }

    // ---- classes, students, analysis ----

    public static String getClassListUrl() {
        return url("/class/list");
    }

    public static String getClassStudentsUrl(String classId) {
        return url("/class/students", "class_id", classId);
    }

    /** POST {grade, class_name} */
    public static String getCreateClassUrl() {
        return url("/class/create");
    }

    /** POST {class_id, student_ids} */
    public static String getRemoveStudentsUrl() {
        return url("/class/students/remove");
    }

    public static String getTeacherListUrl(String token) {
        return url("/class/transfer/teachers", "token", token);
    }

    /** hands a class over to another teacher: POST {class_id, mobile} (ClassTransferProcess/PhoneFragment) */
    public static String getClassTransferUrl() {
        return url("/class/transfer");
    }

    public static String getWordLearnInfoUrl(String classId, String wordId) {
        return url("/class/word-learn", "class_id", classId, "word_id", wordId);
    }

    public static String getClassAnalysisUrl(String classId) {
        return url("/class/analysis", "class_id", classId);
    }

    /** POST {type, class_id, edition_id, book_id} */
    public static String getAnalysisUnitListUrl() {
        return url("/analysis/units");
    }

    /** POST {type, class_id, edition_id, book_id, unit_id} */
    public static String getAnalysisStudentListUrl() {
        return url("/analysis/students");
    }

    /** POST {type, class_id, edition_id, book_id, unit_id} */
    public static String getAnalysisUnitDetailUrl() {
        return url("/analysis/unit-detail");
    }

    /** POST {type, class_id, edition_id, book_id, unit_id, student_id} */
    public static String getAnalysisStudentDetailUrl() {
        return url("/analysis/student-detail");
    }

    // ---- textbook units and assigning a test ----

    public static String getClassUnitsUrl(String classId) {
        return url("/class/units", "class_id", classId);
    }

    public static String getUnitWordsUrl(String unitId) {
        return url("/assign/unit/words", "unit_id", unitId);
    }

    public static String getListenUnitDetailUrl(String unitId) {
        return url("/assign/unit/packages", "unit_id", unitId, "type", 2);
    }

    public static String getSpeakUnitDetailUrl(String unitId) {
        return url("/assign/unit/packages", "unit_id", unitId, "type", 3);
    }

    public static String getReadUnitDetailUrl(String unitId) {
        return url("/assign/unit/packages", "unit_id", unitId, "type", 4);
    }

    /** POST {unit_id, word_ids, question_dims} */
    public static String getUnitTestUrl() {
        return url("/assign/questions/unit");
    }

    /** POST {unit_id, package_id} */
    public static String getSectionTestUrl() {
        return url("/assign/questions/section");
    }

    /** POST {unit_id, package_id} */
    public static String getChapterTestUrl() {
        return url("/assign/questions/chapter");
    }

    /** POST {unit_id, package_id} */
    public static String getSelectedTestUrl() {
        return url("/assign/questions/selected");
    }

    /** POST the test to publish */
    public static String getSubmitExamUrl() {
        return url("/exam/submit");
    }

    public static String getRankListUrl(String unitId, String classId, int category) {
        return url("/rank/study", "unit_id", unitId, "class_id", classId, "category", category);
    }

    public static String getEvaluationListUrl() {
        return url("/evaluation/papers");
    }

    // ---- assigned tests and their reports ----

    public static String buildExamListUrl(String unitId, int type, String classId) {
        return url("/exam/list", "unit_id", unitId, "type", type, "class_id", classId);
    }

    public static String getExamStudentsUrl(String examId, int examType) {
        return url("/exam/students", "exam_id", examId, "type", examType);
    }

    public static String getMatchStudentsUrl(String examId) {
        return url("/evaluation/students", "exam_id", examId);
    }

    public static String getExamQuestionsUrl(String examId, int examType) {
        return url("/exam/questions", "exam_id", examId, "type", examType);
    }

    public static String getMatchQuestionsUrl(String examId) {
        return url("/evaluation/questions", "exam_id", examId);
    }

    public static String getExamResultUrl(int examId, int studentId, int examType) {
        return url("/exam/result", "exam_id", examId, "student_id", studentId, "type", examType);
    }

    public static String getOneStudentResultUrl(String examId, String studentId) {
        return url("/evaluation/result", "exam_id", examId, "student_id", studentId);
    }

    public static String getSpeakUrl(int examId, int questionId) {
        return url("/exam/answers", "exam_id", examId, "question_id", questionId);
    }

    public static String getOneStudentSpeakUrl(String examId, String questionId) {
        return url("/evaluation/answers", "exam_id", examId, "question_id", questionId);
    }

    public static String getAnswerListUrl(int examId, int questionId) {
        return url("/exam/answers", "exam_id", examId, "question_id", questionId);
    }

    public static String getExamAnswerListUrl(String examId, String questionId) {
        return url("/evaluation/answers", "exam_id", examId, "question_id", questionId);
    }

    /** POST {exam_ids} */
    public static String getDeleteExamUrl() {
        return url("/exam/delete");
    }

    // ---- matches and their words ----

    public static String getMatchListUrl(int pageSize, int pageIndex) {
        return url("/match/list", "page", pageIndex, "page_size", pageSize);
    }

    /** POST {match_ids} */
    public static String getDeleteMatchUrl() {
        return url("/match/delete");
    }

    public static String getMatchUrl(String matchType) {
        return url("/match/setup", "type", matchType);
    }

    /** POST {type, match_name, class_ids, begin_time, end_time, start_clock, end_clock, word_ids, question_dims} or, type 8, {type, paper_id, class_ids, begin_time, end_time} */
    public static String getSubmitMatchUrl() {
        return url("/match/submit");
    }

    public static String getEvaluationDetailUrl(String paperId) {
        return url("/evaluation/detail", "paper_id", paperId);
    }

    public static String getMatchDetailUrl(String matchId) {
        return url("/match/report", "match_id", matchId);
    }

    public static String getLoopWordListUrl(String matchId) {
        return url("/match/loop-words", "match_id", matchId);
    }

    public static String getWordDetailUrl(String matchId, String wordId) {
        return url("/match/word-detail", "match_id", matchId, "word_id", wordId);
    }

    public static String getNationWordListUrl(String matchId, int pageIndex, int pageSize) {
        return url("/match/nation-words", "match_id", matchId, "page", pageIndex, "page_size", pageSize);
    }

    public static String getMatchRankUrl(String matchId) {
        return url("/match/rank", "match_id", matchId, "kind", "match", "scope", "all");
    }

    public static String getTestRankUrl(String matchId) {
        return url("/match/rank", "match_id", matchId, "kind", "test", "scope", "all");
    }

    public static String getMatchClassRankUrl(String matchId) {
        return url("/match/rank", "match_id", matchId, "kind", "match", "scope", "class");
    }

    public static String getTestClassRankUrl(String matchId) {
        return url("/match/rank", "match_id", matchId, "kind", "test", "scope", "class");
    }
}
