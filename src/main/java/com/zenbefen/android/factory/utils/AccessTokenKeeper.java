/*
 * Writes a token's three values as strings into private preferences in one commit, and clear
 * removes every key in that file.
 */
package com.zenbefen.android.factory.utils;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo token in the "sina_weibo" preferences, under the keys ShareSinaWeibo
 * reads ("token", "expirestime", "uid").
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "sina_weibo";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // The expiry time is stored as decimal text, so a reader has to parse it back to a long.
        // commit writes synchronously, so the values are saved when the call returns.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("token", token.getToken())
                .putString("expirestime", "" + token.getExpiresTime())
                .putString("uid", token.getUid())
                .commit();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
