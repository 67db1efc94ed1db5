/*
 * Provides static read, write and delete helpers over one private SharedPreferences file named by
 * prefsName. Each call fetches the preferences again from the given context and stores them in the
 * shared static fields. Writes use commit, which saves synchronously on the calling thread before
 * returning.
 */
package com.norrivik.event.raw.my_library;

import android.content.Context;
import android.content.SharedPreferences;

/*
shared preference create,save,and getting
 */
public class PrefsHelper {
    /**
     * Reassigned on every call, so it only ever holds the most recently fetched instance.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;
    static String prefsName = "VTap";

    public static String getString(Context context, String key) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns null when the key is absent. ImageLoader.getRegisteredMobile relies on this to
        // fall back to "0".
        return prefs.getString(key, null);
    }

    public static void clearAll(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Removes every key in the file, not just the ones this class wrote. The boolean result of
        // commit is not checked.
        editor.clear().commit();
    }

    public static void putString(Context context, String key, String value) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void remove(Context context, String key) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // This local editor hides the static field, so remove leaves the static editor unchanged.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
