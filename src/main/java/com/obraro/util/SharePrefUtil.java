/*
 * Reads and writes single strings in a named private SharedPreferences file.
 */
package com.obraro.util;

import android.content.Context;

public class SharePrefUtil {

    public static String getString(Context context, String prefFileName, String key, String defValue) {
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String prefFileName, String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
