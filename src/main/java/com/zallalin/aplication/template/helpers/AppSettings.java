package com.zallalin.aplication.template.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's settings, read once from the settings file by StartupLoader, and the unlocked state
 * of this run.
 */
public class AppSettings {

    private static AppSettings instance;

    private Map<String, String> values = new HashMap<>();
    private boolean loaded = false;
    private boolean unlocked = false;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Takes the values read by StartupLoader and marks the settings loaded.
     */
    public void setValues(Map<String, String> values) {
        this.values = values;
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True after a successful unlock, until the screen goes off.
     */
    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * The value of key, or null when the settings have no such key.
     */
    public String getString(String key) {
        return values.get(key);
    }

    /**
     * The value of key, or defaultValue when the settings have no such key.
     */
    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * A list value: the comma-separated items of key, trimmed; empty when the key is missing.
     */
    public List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        String value = values.get(key);
        if (value != null) {
            for (String item : value.split(",")) {
                list.add(item.trim());
            }
        }
        return list;
    }
}
