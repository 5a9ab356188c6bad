/*
 * Pins down the small helpers that parsers and screens rely on. parseJsonBykey always returns
 * text, ConvertUtils conversions fall back to defaults, URLs get their Chinese characters
 * percent-encoded, and Injection binds annotated fields to views by field name.
 */
package com.zenbefen.android.factory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.factory.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules every parser and screen rests on: key lookups, conversion defaults, view binding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedHelpersTest {

    @Test
    public void keyLookupGivesTextAndNeverNull() throws Exception {
        // The object holds one value of each kind, a number, text, a nested object and an explicit
        // null, plus the key lookups that miss.
        JSONObject obj = new JSONObject("{\"id\":12,\"title\":\"天气\",\"img\":{\"host\":\"h\"},\"none\":null}");
        assertEquals("12", BaseJsonUtil.parseJsonBykey(obj, "id"));
        assertEquals("天气", BaseJsonUtil.parseJsonBykey(obj, "title"));
        // A nested object comes back as its JSON text, which can be parsed again to reach its
        // keys.
        assertEquals("h", BaseJsonUtil.parseJsonBykey(new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "img")), "host"));
        // An explicit JSON null gives the word "null", while a missing key or a null object gives
        // the empty string.
        assertEquals("null", BaseJsonUtil.parseJsonBykey(obj, "none"));
        assertEquals("", BaseJsonUtil.parseJsonBykey(obj, "missing"));
        assertEquals("", BaseJsonUtil.parseJsonBykey(null, "id"));
    }

    @Test
    public void conversionsFallBackToDefaults() {
        assertEquals(0, ConvertUtils.toInt(""));
        assertEquals(5, ConvertUtils.toInt("abc", 5));
        // A decimal string gives its integer part: 12.7 becomes 12, not 13.
        assertEquals(12, ConvertUtils.toInt("12.7"));
        assertEquals(0.2f, ConvertUtils.toFloat(null, 0.2f), 0f);
        // "1" and "TRUE" in any case count as true. "0" is false even when the default is true,
        // and only empty input takes the default.
        assertTrue(ConvertUtils.toBoolean("1"));
        assertTrue(ConvertUtils.toBoolean("TRUE"));
        assertFalse(ConvertUtils.toBoolean("0", true));
        assertTrue(ConvertUtils.toBoolean("", true));
        assertEquals("other", ConvertUtils.toString("", "other"));
        assertEquals("a", ConvertUtils.outFirstNotEmpty(null, "", "a"));
        // When every candidate is null or empty, the result is the empty string, not null.
        assertEquals("", ConvertUtils.outFirstNotEmpty((String) null));
    }

    @Test
    public void chineseInUrlsIsPercentEncodedAndTheRestKept() {
        // Only the Chinese characters and the space are encoded. The scheme, slashes, "?", "=" and
        // "&" stay as they are.
        assertEquals("http://h/s?k=%E5%A4%A9%E6%B0%94&a=1%20b", ConvertUtils.convertChinese("http://h/s?k=天气&a=1 b"));
    }

    static class Holder {
        @InjectByName
        TextView my_dialog_title;
        @InjectByName
        View no_such_view;
        TextView my_dialog_message;
    }

    @Test
    public void annotatedFieldsAreBoundToTheViewsOfTheirName() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.my_dialog, null);
        Holder holder = new Holder();
        Injection.init(holder, root);
        assertSame(root.findViewById(R.id.my_dialog_title), holder.my_dialog_title);
        assertNull(holder.no_such_view);
        assertNull(holder.my_dialog_message);
    }
}
