package com.cyvorio.teacher.modules.common;

import com.cyvorio.teacher.base.util.FormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * The time and rate rules the report and competition screens rest on: server times are epoch
 * seconds, countdowns show the largest units, rates are 0..1 fractions shown as whole percents.
 */
public class DateUtilTest {

    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void serverTimesAreEpochSeconds() {
        // 1700000000 s = 2023-11-15 06:13:20 in Beijing.
        assertEquals("2023.11.15", DateUtil.formatDate(1700000000L));
        assertEquals("06:13", DateUtil.formatTime(1700000000L));
        assertEquals("2023年11月15日 06:13", DateUtil.formatDate(1700000000L, "yyyy年MM月dd日 HH:mm"));
        // An int is a duration, not a timestamp.
        assertEquals("1分35秒", DateUtil.formatTime(95));
    }

    @Test
    public void countdownShowsTheLargestUnits() {
        assertEquals("1天1小时1分", DateUtil.formatCountdown(90061));
        assertEquals("2小时0分", DateUtil.formatCountdown(7200));
        assertEquals("5分9秒", DateUtil.formatCountdown(309));
        assertEquals("0秒", DateUtil.formatCountdown(-3));
    }

    @Test
    public void rateIsAFractionShownAsAWholePercent() {
        assertEquals("86", FormatUtils.formatRate(0.855));
        assertEquals("100", FormatUtils.formatRate(1));
        assertEquals("0", FormatUtils.formatRate(Double.NaN));
    }
}
