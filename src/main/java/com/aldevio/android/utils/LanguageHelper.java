package com.aldevio.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's language: the preference KEY_LANGUAGE, by default the device's language.
 */
public class LanguageHelper {

    public static final String KEY_LANGUAGE = "language";

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * Gives a context whose configuration uses the app's language.
     */
    public static Context changeLang(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(getLanguage(context)));
        return context.createConfigurationContext(config);
    }
}
