/*
 * Holds app-wide static settings: the API base URL, a one-element topic list and an auth token.
 * Each new instance reads the topic from resources and sets TOKEN to the Base64 of fixed UTF-8
 * credential bytes.
 */
package com.lorvilia.mobikul_cs_cart;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class AppCredential {

    public static final String TAG = "RegIntentService";
    public static final String[] DEFAULT_FCM_TOPICS = new String[1];
    public static String URL = "https://shop.example/api/";
    public static String TOKEN;
    public static byte[] data = new byte[]{};

    public AppCredential(Context ctx) {
        try {
            DEFAULT_FCM_TOPICS[0] = ctx.getString(R.string.topic);
            data = ("user@example.com:API_KEY_PLACEHOLDER").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e,null);
        }
        // NO_WRAP keeps the encoded token on a single line.
        TOKEN = Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
