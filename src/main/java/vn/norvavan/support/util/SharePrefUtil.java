/*
 * Reads and writes int and string values in one private shared-preference file. Each call fetches
 * the preferences from the given context, so any context of the app reaches the same file.
 */
package vn.norvavan.support.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a separate "temp" preference file of the library.
 */
public class SharePrefUtil {
    private static final String TEMP_PREF = "vn.norvavan.support.temp_pref";

    private static SharedPreferences temp(Context context) {
        return context.getSharedPreferences(TEMP_PREF, Context.MODE_PRIVATE);
    }

    public static int readIntTempPref(Context context, String key, int defValue) {
        return temp(context).getInt(key, defValue);
    }

    public static String readStringTempPref(Context context, String key, String defValue) {
        return temp(context).getString(key, defValue);
    }

    public static void saveIntTempPref(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        temp(context).edit().putInt(key, value).apply();
    }

    public static void saveStringTempPref(Context context, String key, String value) {
        temp(context).edit().putString(key, value).apply();
    }
}
