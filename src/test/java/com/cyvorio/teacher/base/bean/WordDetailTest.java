package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.QuestionBlankBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A competition word from the server's envelope: its question groups by dimension, read under
 * "dimType" or else "type", each with its questions (a spelling blank here: the server sends the
 * whole word, the blank row fills in its letters at the blanks).
 */
@RunWith(RobolectricTestRunner.class)
public class WordDetailTest {

    @Test
    public void envelopeGivesDimensionsAndTheirQuestions() {
        WordDetail detail = new WordDetail();
        detail.parseJsonString("{\"code\":\"0\",\"message\":\"\",\"data\":{\"translation\":\"苹果\","
                + "\"dimItems\":[{\"type\":5,\"title\":\"单词拼写\",\"count\":2,\"questionList\":"
                + "[{\"content\":{\"wordBlank\":\"a__le\"},\"rightAnswer\":\"apple\",\"wrongCount\":1}]}]}}");

        assertEquals("苹果", detail.translation);
        assertEquals(5, detail.dimItems.get(0).dimType);
        QuestionBlankBean question = detail.dimItems.get(0).questionList.get(0);
        assertTrue(question.isBlankType());
        assertEquals("a__le", question.content);
        assertEquals("pp", question.answer);

        WordDetail failed = new WordDetail();
        failed.parseJsonString("{\"code\":\"10001\",\"message\":\"token无效\",\"data\":null}");
        assertNull(failed.dimItems);
        assertEquals("10001", failed.getRawCode());
    }
}
