package com.zenbefen.android.factory.ui.views.indexlist;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Matches Chinese names against letters by their pinyin, for the letter index and the search box
 * of the city and tag lists.
 */
public class StringMatcher {

    private static Transliterator sToPinyin;
    /**
     * Upper-case forms of each value met so far (itself, its pinyin initials, its pinyin): the
     * index asks for the same names over and over, the search box from a worker thread.
     */
    private static final Map<String, String[]> sForms = new ConcurrentHashMap<String, String[]>();

    /** Pinyin with a space between syllables, e.g. "bei jing". */
    private static synchronized String toSyllables(String text) {
        if (sToPinyin == null) {
            sToPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sToPinyin.transliterate(text);
    }

    /** The pinyin of a text, in lower case without tones or spaces: "北京" gives "beijing". */
    public static String getPingYin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return toSyllables(text).replace(" ", "").toLowerCase(Locale.US);
    }

    /**
     * True when the keyword (letters in upper case, digits or Chinese) matches the value, the
     * initials of its pinyin or its pinyin: at the start when type is 0 (the letter index), and
     * anywhere otherwise (2, the search box). "北京" matches "B" as type 0 and "BJ", "JING" or "京"
     * as type 2.
     */
    public static boolean match(String value, String keyword, int type) {
        if (value == null || TextUtils.isEmpty(keyword)) {
            return false;
        }
        String[] forms = sForms.get(value);
        if (forms == null) {
            String syllables = toSyllables(value).toUpperCase(Locale.US);
            StringBuilder initials = new StringBuilder();
            for (String syllable : syllables.split(" ")) {
                if (syllable.length() > 0) {
                    initials.append(syllable.charAt(0));
                }
            }
            forms = new String[]{value.toUpperCase(Locale.US), initials.toString(), syllables.replace(" ", "")};
            sForms.put(value, forms);
        }
        for (String form : forms) {
            if (type == 0 ? form.startsWith(keyword) : form.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
