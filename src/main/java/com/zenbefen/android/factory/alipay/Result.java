/*
 * Turns Alipay's key={value} result text into a JSONObject of string values.
 */
package com.zenbefen.android.factory.alipay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the pay result text of the Alipay client.
 */
public class Result {

    /**
     * "resultStatus={9000};memo={};result={a=1&success=\"true\"}" split at split (";") into its
     * key=value parts, the braces around each value taken off; unreadable parts are skipped.
     */
    public static JSONObject string2JSON(String src, String split) {
        JSONObject json = new JSONObject();
        // A null text gives an empty object, not null.
        if (src == null) {
            return json;
        }
        // split is a regular expression for String.split; ";" needs no escaping.
        for (String part : src.split(split)) {
            // Only the first '=' separates key from value, so result={a=1&success="true"} gives
            // key result and value a=1&success="true"; a part with no '=' or an empty key is
            // skipped.
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = part.substring(eq + 1).trim();
            if (value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
            }
            try {
                // A later part with the same key replaces the earlier value.
                json.put(part.substring(0, eq).trim(), value);
            } catch (JSONException e) {
            }
        }
        return json;
    }
}
