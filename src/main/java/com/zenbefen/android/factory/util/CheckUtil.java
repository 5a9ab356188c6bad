/*
 * Each check trims the input and matches the whole string against one pattern; null or empty input
 * is invalid.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Format checks of what users type in forms.
 */
public class CheckUtil {

    /** A mainland mobile number: 11 digits starting with 1, e.g. "13812345678". */
    public static boolean checkPHONE(String phone) {
        return !TextUtils.isEmpty(phone) && Pattern.matches("^1\\d{10}$", phone.trim());
    }

    /** A fixed-line number: 7 or 8 digits, optionally after an area code such as "0951-". */
    public static boolean checkTEL(String tel) {
        return !TextUtils.isEmpty(tel) && Pattern.matches("^(0\\d{2,3}-?)?\\d{7,8}$", tel.trim());
    }

    public static boolean checkEMAIL(String email) {
        return !TextUtils.isEmpty(email)
                && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
    }
}
