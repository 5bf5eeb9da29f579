/*
 * Loads the assets' settings file as UTF-8 properties and hands every key with its string value to
 * AppSettings in a single setValues call. A caller builds it with a Context and calls load, which
 * throws IOException when the asset can't be opened or read.
 */
package com.zallalin.aplication.template.startup;

import android.content.Context;

import com.zallalin.aplication.template.helpers.AppSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the settings file from the assets (a properties file: key=value, lists comma-separated)
 * into AppSettings.
 */
public class StartupLoader {

    public static final String SETTINGS_FILE = "settings.properties";

    private Context context;

    public StartupLoader(Context context) {
        this.context = context;
    }

    public void load() throws IOException {
        Properties properties = new Properties();
        InputStream in = context.getAssets().open(SETTINGS_FILE);
        try {
            // Properties.load(InputStream) would read the bytes as ISO-8859-1, so the reader is
            // what lets non-Latin values through.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            // Closed in finally, so a parse failure still releases the asset stream.
            in.close();
        }

        Map<String, String> values = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
        AppSettings.getInstance().setValues(values);
    }
}
