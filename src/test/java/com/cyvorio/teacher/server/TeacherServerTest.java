package com.cyvorio.teacher.server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The backend stand-in, in-process under Robolectric, over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class TeacherServerTest {

    private TeacherServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new TeacherServer();
        base = server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    private String login() throws Exception {
        JSONObject r = call("/api/user/login/password", "{\"mobile\":\"13800000001\",\"password\":\"123456\"}");
        assertEquals("0", r.getString("code"));
        return r.getJSONObject("data").getString("token");
    }

    @Test
    public void passwordLoginGivesAWorkingTokenAndAWrongPasswordIs20201() throws Exception {
        String token = login();
        assertEquals(2, call("/api/class/list?token=" + token, null).getJSONObject("data").getJSONArray("classList").length());

        JSONObject wrong = call("/api/user/login/password", "{\"mobile\":\"13800000001\",\"password\":\"654321\"}");
        assertEquals(TeacherServer.WRONG_LOGIN, wrong.getString("code"));
        assertEquals(TeacherServer.BAD_TOKEN, call("/api/class/list?token=nope", null).getString("code"));
    }

    @Test
    public void aPublishedExamIsListedItsRateFollowsRecordedAnswersAndDeletingRemovesIt() throws Exception {
        String token = login();
        String list = "/api/exam/list?class_id=602&type=4&unit_id=1101&token=" + token;
        assertEquals(0, call(list, null).getJSONObject("data").getJSONArray("list").length());

        long now = System.currentTimeMillis() / 1000;
        JSONObject published = call("/api/exam/submit?token=" + token, "{\"type\":4,\"exam_name\":\"语法小测\",\"begin_time\":" + (now - 60)
                + ",\"end_time\":" + (now + 3600) + ",\"switch\":\"1\",\"class_ids\":\"[\\\"602\\\"]\",\"unit_id\":\"1101\","
                + "\"question_ids\":[{\"questionID\":\"630001\",\"questionDim\":24},{\"questionID\":\"630002\",\"questionDim\":25}]}");
        String examId = published.getJSONObject("data").getJSONArray("examIDs").getString(0);
        JSONArray items = call(list, null).getJSONObject("data").getJSONArray("list");
        assertEquals(examId, items.getJSONObject(0).getString("examID"));
        assertEquals(0, items.getJSONObject(0).getDouble("rightRate"), 0);

        // one student answers the choice right and one blank of two: (1 + 0.5) / 2
        call("/_test/answer", "{\"id\":\"" + examId + "\",\"studentID\":\"7006\",\"timeUsed\":90,"
                + "\"answers\":{\"630001\":\"A\",\"630002\":{\"1\":\"Are\",\"2\":\"is\"}}}");
        JSONObject info = call("/api/exam/students?exam_id=" + examId + "&type=4&token=" + token, null).getJSONObject("data");
        assertEquals(0.75, info.getDouble("rightRate"), 1e-6);
        assertEquals(1, info.getInt("finishCount"));
        assertEquals("7006", info.getJSONArray("normalList").getJSONObject(0).getString("studentID"));
        assertEquals(3, info.getJSONArray("unJoinList").length());
        assertEquals(0.75, call(list, null).getJSONObject("data").getJSONArray("list").getJSONObject(0).getDouble("rightRate"), 1e-6);

        call("/api/exam/delete?token=" + token, "{\"exam_ids\":[" + examId + "]}");
        assertEquals(0, call(list, null).getJSONObject("data").getJSONArray("list").length());
    }
}
