/*
 * Runs a GET on a new thread, parses the JSON answer and posts the result back through a Handler
 * on the main looper, so onAppsLoaded runs on the main thread, with null when anything fails. Only
 * an answer whose status is true updates AppConfig's links, is saved, and is turned into AppItem
 * objects by parseApps. isExitList picks the storage key and is passed back unchanged, so one
 * callback can tell the two lists apart.
 */
package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import model.AppItem;

/**
 * Fetches an app list from the server off the main thread and hands it to the caller on the main
 * thread. A good answer is saved for the offline fallbacks; anything else hands on null.
 */
public class AppListLoader {

    public interface Callback {
        void onAppsLoaded(ArrayList<AppItem> apps, boolean isExitList);
    }

    public void loadApps(final Callback caller, final String url, final boolean isExitList) {
        // The Callback must also be a Context or this cast throws on the calling thread; only the
        // application context is used for saving.
        final Context context = ((Context) caller).getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppItem> apps = null;
                try {
                    String response = fetch(url);
                    JSONObject json = new JSONObject(response);
                    // getBoolean throws when status is missing or not a boolean, and the catch
                    // below turns that into a null result.
                    if (json.getBoolean("status")) {
                        String acLink = json.optString("ac_link");
                        String privacy = json.optString("privacy_link");
                        // Missing or empty values keep the links of an earlier answer.
                        if (!TextUtils.isEmpty(acLink)) AppConfig.accountLink = acLink;
                        if (!TextUtils.isEmpty(privacy)) AppConfig.privacyLink = privacy;
                        // The raw text is saved before data is parsed, so an answer without a
                        // usable data array is still stored while the callback gets null.
                        AppConfig.saveString(context, isExitList ? "exit_json" : "splash_json", response);
                        apps = parseApps(json.getJSONArray("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied to a final local because the posted Runnable can only capture effectively
                // final variables.
                final ArrayList<AppItem> result = apps;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        caller.onAppsLoaded(result, isExitList);
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url) throws Exception {
        // A status of 400 or above makes getInputStream throw, so an error page never reaches the
        // JSON parser.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            in.close();
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * An empty array gives an empty list; an entry that is not an object throws and loses the
     * whole list, and missing fields become empty strings.
     */
    public ArrayList<AppItem> parseApps(JSONArray data) throws JSONException {
        ArrayList<AppItem> apps = new ArrayList<AppItem>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject app = data.getJSONObject(i);
            apps.add(new AppItem(app.optString("app_name"), app.optString("app_icon"), app.optString("app_link")));
        }
        return apps;
    }
}
