/*
 * Static, process-wide state that the loaders and screens share: the server base address, the
 * account and privacy links and app lists filled from server answers, a connectivity check, and
 * string storage in a SharedPreferences file named after the package.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import model.AppItem;

/**
 * App-wide settings: the server's address, the links and app lists it gave, and the saved answers.
 */
public class AppConfig {
    // Base address of the promo and config server (this machine).
    public static String serverUrl = "http://127.0.0.1:8765";
    /**
     * Null until AppListLoader gets an answer with a non-empty value; an empty value never
     * overwrites an earlier one.
     */
    public static String accountLink;
    public static String privacyLink;
    /**
     * AppListAdapter keeps these lists by reference rather than copying them.
     */
    public static ArrayList<AppItem> splashApps = new ArrayList<AppItem>();
    public static ArrayList<AppItem> exitApps = new ArrayList<AppItem>();

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static SharedPreferences prefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    public static String getSavedString(Context context, String key) {
        // A key never saved reads as the empty string.
        return prefs(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs(context).edit().putString(key, value).apply();
    }
}
