/*
 * Runs the app's launcher activity under Robolectric, with the stub promo server listening on port
 * 8765 for the whole run, and saves what it shows. The activity class comes from the manifest
 * through the package manager, so a change of launcher needs no change here. It then goes through
 * setup and visible(), the main looper is drained while real time passes, and the decor view is
 * drawn into a bitmap.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import promo.PromoServer;

/**
 * The start command (see README): the host's part of a device. It starts the stand-in promo server,
 * launches the manifest's launcher activity with the connectivity broadcast sticky, as a device
 * delivers it to a receiver as it registers, and writes target/start-screen.png. No clicks, no checks.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PromoServer server = PromoServer.start(8765);
        Context context = RuntimeEnvironment.getApplication();
        // Sent before the activity is built, so a receiver registered during setup finds this
        // sticky intent at once.
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A missing launcher entry gives a null launch intent and a NullPointerException here; a
        // launcher class that is not an Activity makes asSubclass throw.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Thirty rounds of idling, each followed by 100 ms of sleep, give about three seconds for
        // work on background threads to post results that the main looper then runs before the
        // capture.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this needs the decor view to have
        // been laid out by visible().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getSimpleName() + " written to target/start-screen.png");
        server.stop();
    }
}
