/*
 * Posts a form-encoded body with the app name from params[0] and this package's name to serverUrl
 * + /config on AsyncTask's background thread and reads only the status code. Failures are printed
 * and swallowed, so the caller never learns whether the post arrived.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import config.AppConfig;

/**
 * Sends the app name and package name to the config server once; the answer is not used.
 */
public class ConfigFetchTask extends AsyncTask<String, Void, Void> {
    private final Context context;

    public ConfigFetchTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // params[0] must be present: calling with no arguments, or with a null name that
            // URLEncoder.encode rejects, throws and is caught below.
            String body = "app_name=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&package_name=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.serverUrl + "/config").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the status code completes the exchange and waits for the server's reply.
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
