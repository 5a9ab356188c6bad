/*
 * Decodes with the platform's default Base64 flags; the platform decoder throws
 * IllegalArgumentException on malformed input.
 */
package com.zenbefen.android.factory.util.security;

/**
 * Base64 text (such as a verify-code picture) to bytes.
 */
public class Base64 {

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
