/*
 * Initialises the Audience Network ads SDK once per process, after the base Application setup and
 * before any activity is created.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
    }
}
