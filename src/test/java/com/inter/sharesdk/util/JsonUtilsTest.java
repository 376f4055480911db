/*
 * Round-trips a Record through Gson and JsonUtils.fromJson, checking that string fields stay
 * strings and the long sendTime is not read back as text.
 */
package com.inter.sharesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.inter.sharesdk.model.Record;

import java.util.HashMap;

import org.junit.Test;

/** A record turned into the "msg" map the share screen is opened with. */
public class JsonUtilsTest {

    @Test
    public void recordBecomesAMapOfItsFields() {
        Record record = new Record();
        record.setTitle("标题");
        record.setSendTime(1393979400000L);
        HashMap<String, Object> map = new JsonUtils().fromJson(new Gson().toJson(record));
        assertEquals("标题", map.get("title"));
        // Only the type is checked, so any non-string form of the long passes.
        assertFalse(map.get("sendTime") instanceof String);
    }
}
