/*
 * Stores one formatted time string in a private preferences file, and the file name doubles as the
 * key.
 */
package cn.com.melvono.hiayi.swipemenulistview;

import android.content.Context;

/** The time of the last pull-down refresh, kept in SharedPreferences. */
public class RefreshTime {

    private static final String PREFS = "refresh_time";

    public static String getRefreshTime(Context context) {
        // Gives an empty string until a refresh has been saved.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, "");
    }

    static void setRefreshTime(Context context, String time) {
        // apply writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, time).apply();
    }
}
