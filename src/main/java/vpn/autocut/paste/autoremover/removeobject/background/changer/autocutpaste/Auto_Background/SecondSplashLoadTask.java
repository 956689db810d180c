/*
 * Makes sure BitmapCache is initialised on a background thread, calling init only when isReady is
 * false. It yields true when the cache was already ready or when init reports success, and false
 * when init fails.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Auto_Background;

import android.content.Context;
import android.os.AsyncTask;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_SecondSplashActivity;

public class SecondSplashLoadTask extends AsyncTask<Void, Void, Boolean> {
    S_SecondSplashActivity activity;
    Context context;

    public SecondSplashLoadTask(Context theActivity, S_SecondSplashActivity secondSplashActivity) {
        activity = secondSplashActivity;
        context = theActivity;
    }

    @Override
    public Boolean doInBackground(Void... voidArr) {
        // Already initialised counts as success
        boolean loaded = true;
        if (!BitmapCache.isReady()) {
            loaded = BitmapCache.init(context);
        }
        return loaded;
    }

    @Override
    public void onPostExecute(Boolean bool) {
        // The posted runnable is empty, so finishing the task changes nothing on screen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
        super.onPostExecute(bool);
    }

}
