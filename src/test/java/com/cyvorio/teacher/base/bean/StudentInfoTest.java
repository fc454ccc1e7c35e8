package com.cyvorio.teacher.base.bean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * A student row of a report, filled from the server's JSON: the first of two keys wins, and every
 * name the screens read gets the value.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentInfoTest {

    @Test
    public void parseTakesTheFirstOfTwoKeysAndKeepsTheRateAFraction() throws Exception {
        StudentInfo info = new StudentInfo();
        info.parseStudent(new JSONObject("{\"userID\":\"7\",\"studentName\":\"李雷\",\"userName\":\"lilei\","
                + "\"rightRate\":0.85,\"usedTime\":95,\"award\":{\"score\":20}}"));

        assertEquals("7", info.studentId);
        assertEquals("7", info.userId);
        assertEquals("李雷", info.studentName);
        assertEquals("李雷", info.userName);
        assertEquals(0.85f, info.rightRate, 1e-6);
        assertEquals(95, info.timeUsed);
        assertEquals(95, info.usedTime);
        assertEquals(true, info.award.isScoreAward());
    }
}
