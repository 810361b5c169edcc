/*
 * Reads and writes string values in the private SharedPreferences file named videospp, under the
 * given key.
 */
package app.video.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static String getString(String key, String defValue, Context context) {
        return context.getSharedPreferences("videospp", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String key, String val, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("videospp", Context.MODE_PRIVATE).edit();
        editor.putString(key, val);
        // apply writes to disk in the background, but a later getString in the same process
        // already sees the new value.
        editor.apply();
    }
}
