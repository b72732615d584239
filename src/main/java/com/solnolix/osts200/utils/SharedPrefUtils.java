/*
 * Stores and reads string and boolean values in one private preferences file. The file is looked
 * up by name on every call, so each method can be used without any setup.
 */
package com.solnolix.osts200.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {
    private static final String PREFERENCES = "STS_SHARED_PREFERENCES";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        // apply() writes to disk in the background, but a read in the same process right
        // afterwards already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void saveData(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /** Null when the key was never saved. */
    public static String getStringData(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    /** False when the key was never saved. */
    public static boolean getBooleanData(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }
}
