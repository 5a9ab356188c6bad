/*
 * Turns text from configuration and server replies into numbers, flags and strings without
 * throwing. Each method trims the input, tries the strictest parse first and falls back to a
 * default. The one-argument forms call the two-argument ones with the zero value. convertChinese
 * escapes the non-ASCII parts of a URL before it is requested.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Conversions of configuration and reply text: a missing or unreadable value gives the default
 * (0, 0f, false, "" unless the caller passes one).
 */
public class ConvertUtils {

    public static int toInt(String value) {
        return toInt(value, 0);
    }

    /** "12" gives 12, "12.7" gives 12, "" / null / "abc" give def. */
    public static int toInt(String value, int def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            // Integer parsing is tried first, and decimal or out-of-range text then goes to the
            // double parse below.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                // The cast drops the fraction toward zero, so "-3.9" gives -3, and a value above
                // the int range clamps to Integer.MAX_VALUE.
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static long toLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            // Unlike toInt, there is no decimal fallback here, so "12.7" gives 0.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static float toFloat(String value) {
        return toFloat(value, 0f);
    }

    public static float toFloat(String value, float def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN", and these pass through
            // as parsed.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean toBoolean(String value) {
        return toBoolean(value, false);
    }

    /** "true"/"false" in any case, or a number (non-zero is true); anything else gives def. */
    public static boolean toBoolean(String value, boolean def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        String v = value.trim();
        if ("true".equalsIgnoreCase(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v)) {
            return false;
        }
        try {
            // "0.0" gives false and "-1" gives true; the text "NaN" parses to a value that is not
            // equal to 0, so it gives true.
            return Double.parseDouble(v) != 0;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** value, or def when it is empty. */
    public static String toString(String value, String def) {
        // Only null or "" fall back, so a string of spaces is returned as it is.
        return TextUtils.isEmpty(value) ? def : value;
    }

    /** The first argument that is not empty, else "". */
    public static String outFirstNotEmpty(String... values) {
        if (values != null) {
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return "";
    }

    /**
     * Percent-encodes (UTF-8) every non-ASCII character of a URL, such as Chinese search words, and
     * each space (as %20, which a request line needs), and leaves the rest as it is:
     * "http://h/s?k=天气&a=1" gives "http://h/s?k=%E5%A4%A9%E6%B0%94&a=1".
     */
    public static String convertChinese(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ' ') {
                sb.append("%20");
                continue;
            }
            // ASCII characters, including reserved ones such as ? & = /, are copied untouched, so
            // the URL's structure survives.
            if (c < 0x80) {
                sb.append(c);
                continue;
            }
            // A surrogate pair is encoded together as one code point, while a lone high surrogate
            // at the end is taken alone.
            int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
            try {
                // URLEncoder writes each UTF-8 byte of a non-ASCII character as a %XX sequence.
                sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(url, i, end);
            }
            // Skips the second half of a pair, since the loop adds one more.
            i = end - 1;
        }
        return sb.toString();
    }
}
