/*
 * Process-wide singleton over the private preferences file "airad", holding string values; the
 * Context given on the first getInstance call builds it, and later contexts are ignored.
 */
package com.mt.airad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persistent key/value settings.
 */
class SettingsStore {
    private static SettingsStore instance = null;
    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences("airad", Context.MODE_PRIVATE);
    }

    static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    /** The stored value, or "" when unset. */
    String getValue(String key) {
        return preferences.getString(key, "");
    }

    void setValue(String key, String value) {
        // commit writes synchronously, so the value is stored once this returns.
        preferences.edit().putString(key, value).commit();
    }
}
