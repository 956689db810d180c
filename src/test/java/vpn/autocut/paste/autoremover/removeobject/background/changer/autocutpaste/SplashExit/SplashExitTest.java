/*
 * Exercises the splash, second splash, exit and thank-you screens and AppListLoader against a
 * local PromoServer and a JSON list of apps. Before each test, setUp points AppConfig at the
 * server and clears its links and app lists, so the lists can only come from a fetch or from the
 * cache. Connectivity is switched by setting the shadow's active network and sending
 * CONNECTIVITY_ACTION. Offline screens read the JSON saved in shared preferences under splash_json
 * or exit_json, and those preferences persist within a test.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;
import loader.AppListLoader;
import model.AppItem;
import promo.PromoServer;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Auto_Background.BitmapCache;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_ExitActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_FirstSplashActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_SecondSplashActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_ThankyouActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;

@RunWith(RobolectricTestRunner.class)
public class SplashExitTest {
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private PromoServer server;
    private Application app;
    private JSONArray data;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which baseUrl() then reports.
        server = PromoServer.start(0);
        AppConfig.serverUrl = server.baseUrl();
        AppConfig.accountLink = null;
        AppConfig.privacyLink = null;
        AppConfig.splashApps = new ArrayList<AppItem>();
        AppConfig.exitApps = new ArrayList<AppItem>();
        app = RuntimeEnvironment.getApplication();
        // The expected list, read relative to the working directory. The list counts below are
        // compared with its length.
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/promo/apps.json")), UTF_8)).getJSONArray("data");
        setOnline(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void broadcast() {
        // The screens act on this broadcast. Idling the main looper delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about 5 s.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.rvApplist);
    }

    private static int count(Activity a) {
        // Gives -1 while no adapter is set, which tells "no list yet" apart from an empty one.
        return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getItemCount();
    }

    private static int span(Activity a) {
        return ((GridLayoutManager) list(a).getLayoutManager()).getSpanCount();
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstSplash() throws Exception {
        shadowOf(app).grantPermissions(READ, WRITE);
        S_FirstSplashActivity a = Robolectric.setupActivity(S_FirstSplashActivity.class);
        broadcast();
        // Waits until both lists are filled and exactly one config request has reached the server.
        await(() -> AppConfig.splashApps.size() > 0 && AppConfig.exitApps.size() > 0 && server.configRequests() == 1);
        assertEquals("1", app.getSharedPreferences(app.getPackageName(), 0).getString("gm", ""));
        assertEquals(data.length(), count(a));
        // The splash grid uses 4 columns, and the exit grid below uses 3.
        assertEquals(4, span(a));
        assertEquals(data.getJSONObject(0).getString("app_name"), AppConfig.splashApps.get(0).getName());
        assertEquals(data.length(), AppConfig.exitApps.size());
        assertEquals(View.GONE, a.findViewById(R.id.cv_native_ad).getVisibility());
        // A second broadcast sends no config request.
        broadcast();
        // The pause gives a second request time to arrive before the count is checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, server.configRequests());

        // Offline: the list cached under splash_json.
        setOnline(false);
        // With the list emptied and the device offline, the count can only come from splash_json
        // saved in the first run.
        AppConfig.splashApps = new ArrayList<AppItem>();
        S_FirstSplashActivity b = Robolectric.setupActivity(S_FirstSplashActivity.class);
        broadcast();
        assertEquals(data.length(), count(b));
        // Back is ignored on this screen; only the start button leaves it.
        b.onBackPressed();
        assertFalse(b.isFinishing());
        b.findViewById(R.id.ll_getstart).performClick();
        assertEquals(S_SecondSplashActivity.class.getName(), next(b));
        assertTrue(b.isFinishing());

        // A denied storage permission: the long toast, then it closes.
        shadowOf(app).denyPermissions(READ, WRITE);
        S_FirstSplashActivity c = Robolectric.setupActivity(S_FirstSplashActivity.class);
        assertEquals(111, shadowOf(c).getLastRequestedPermission().requestCode);
        // Result -1 is a denial of READ and 0 a grant of WRITE. A single denial is enough for the
        // long toast and the screen closing.
        c.onRequestPermissionsResult(111, new String[]{READ, WRITE}, new int[]{-1, 0});
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void secondSplash() throws Exception {
        // Built straight from the JSON, with no network involved.
        AppConfig.splashApps = new AppListLoader().parseApps(data);
        S_SecondSplashActivity a = Robolectric.setupActivity(S_SecondSplashActivity.class);
        // The screen's list is checked only after BitmapCache reports it is ready.
        await(BitmapCache::isReady);
        broadcast();
        assertEquals(data.length(), count(a));
        a.findViewById(R.id.s2_start).performClick();
        assertEquals(Start_Activity.class.getName(), next(a));
        // Back on the second splash opens the exit screen.
        a.onBackPressed();
        assertEquals(S_ExitActivity.class.getName(), next(a));
    }

    @Test
    public void exitScreen() throws Exception {
        S_ExitActivity a = Robolectric.setupActivity(S_ExitActivity.class);
        broadcast();
        await(() -> count(a) > 0);
        assertEquals(data.length(), count(a));
        assertEquals(3, span(a));
        View dialog = a.findViewById(R.id.exit_dialog);
        assertEquals(View.GONE, dialog.getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        a.findViewById(R.id.exit_more).performClick();
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // More opens the server's /more page with ACTION_VIEW.
        assertEquals(server.baseUrl() + "/more", more.getDataString());
        a.findViewById(R.id.exit_yes).performClick();
        assertEquals(S_ThankyouActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        // The thank-you screen closes the app after a moment.
        S_ThankyouActivity t = Robolectric.setupActivity(S_ThankyouActivity.class);
        assertFalse(t.isFinishing());
        // Advancing the clock 2 s runs the delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(t.isFinishing());

        // Offline: the exit_json cache; exit_more only toasts; exit_no finishes.
        setOnline(false);
        S_ExitActivity b = Robolectric.setupActivity(S_ExitActivity.class);
        broadcast();
        assertEquals(data.length(), count(b));
        b.findViewById(R.id.exit_more).performClick();
        // The toast's wording is matched exactly as the app shows it.
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
        b.findViewById(R.id.exit_no).performClick();
        assertTrue(b.isFinishing());
        // Offline without a cache: the dialog.
        app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
        S_ExitActivity c = Robolectric.setupActivity(S_ExitActivity.class);
        broadcast();
        assertEquals(View.VISIBLE, c.findViewById(R.id.exit_dialog).getVisibility());
        // Online, a failed fetch (HTTP 404) gives an empty list: the dialog.
        setOnline(true);
        AppConfig.serverUrl = server.baseUrl() + "/icons";
        AppConfig.exitApps = new ArrayList<AppItem>();
        S_ExitActivity d = Robolectric.setupActivity(S_ExitActivity.class);
        broadcast();
        await(() -> count(d) == 0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.exit_dialog).getVisibility());
    }

    /**
     * Serves as both the Context and the callback the loader needs. It keeps the delivered list
     * and sets done once the callback arrives.
     */
    static class Caller extends ContextWrapper implements AppListLoader.Callback {
        ArrayList<AppItem> apps;
        boolean done;

        Caller(Context base) {
            super(base);
        }

        @Override
        public void onAppsLoaded(ArrayList<AppItem> apps, boolean flag) {
            this.apps = apps;
            done = true;
        }
    }

    /**
     * Returns whatever the loader delivered, null included, once the callback has fired.
     */
    private ArrayList<AppItem> load(String url, boolean flag) throws Exception {
        Caller caller = new Caller(app);
        new AppListLoader().loadApps(caller, url, flag);
        await(() -> caller.done);
        return caller.apps;
    }

    @Test
    public void loaderRules() throws Exception {
        // The body sits in a one-element array so the handler lambda reads whatever the test puts
        // there before each load.
        String[] body = {"{\"status\":false,\"ac_link\":\"x\",\"data\":[{\"app_name\":\"a\"}]}"};
        // Every path on this loopback server answers 200 with the current body.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            byte[] b = body[0].getBytes(UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        String url = "http://127.0.0.1:" + s.getAddress().getPort() + "/t";
        // Status false: null, nothing stored or saved.
        assertNull(load(url, false));
        assertNull(AppConfig.accountLink);
        // getSavedString gives an empty string when nothing was saved under the key.
        assertEquals("", AppConfig.getSavedString(app, "splash_json"));
        // Empty data: an empty list, saved under exit_json; an empty link is not stored.
        body[0] = "{\"status\":true,\"ac_link\":\"\",\"data\":[]}";
        assertEquals(0, load(url, true).size());
        assertNull(AppConfig.accountLink);
        // With flag true the raw body is saved under exit_json, while the earlier load with flag
        // false was checked against splash_json.
        assertEquals(body[0], AppConfig.getSavedString(app, "exit_json"));
        // A failed fetch (closed port): null.
        s.stop(0);
        assertNull(load(url, false));
    }
}
