package com.zallalin.aplication.template.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences: passwords, recovery question, lock and skin choices, flags.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "secret_folder_prefs";

    private static PrefsHelper instance;

    private Context context;
    private SharedPreferences preferences;

    private PrefsHelper(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsHelper getInstance(Context context) {
        // Made again when the application changes, as it does for each test under Robolectric
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
