/*
 * Checks DateUtil's pattern formatting and parseDate's relative labels: ten seconds ago gives
 * "just now", minutes and hours give counts, and the 2014 date gives its bare day.
 */
package com.inter.sharesdk.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Dates on the record lists and the version history. */
public class DateUtilTest {

    @Test
    public void formatsAndRelativeTimes() throws Exception {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2014-03-05 08:30");
        assertEquals("2014-03-05", DateUtil.formatDate(date, "yyyy-MM-dd"));
        assertEquals("2014年03月05号", DateUtil.getTimeStr(date, "yyyy年MM月dd号"));

        // Each offset comes from this one clock reading, while parseDate reads the clock again
        // moments later.
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtil.parseDate(new Date(now - 10 * 1000)));
        assertEquals("5分钟前", DateUtil.parseDate(new Date(now - 5 * 60 * 1000)));
        assertEquals("3小时前", DateUtil.parseDate(new Date(now - 3 * 3600 * 1000)));
        assertEquals("2014-03-05", DateUtil.parseDate(date));
    }
}
