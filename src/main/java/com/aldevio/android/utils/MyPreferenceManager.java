package com.aldevio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences. The API key is the one a sign-in stores under KEY_API_KEY.
 */
public class MyPreferenceManager {

    public static final String KEY_API_KEY = "api_key";

    private final SharedPreferences prefs;

    public MyPreferenceManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getAPIKey() {
        return prefs.getString(KEY_API_KEY, null);
    }
}
