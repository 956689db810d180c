/*
 * Runs the first launch screen: it asks for storage permissions, shows a four-column grid of
 * promoted apps and a native banner ad, and moves to S_SecondSplashActivity when the get-start
 * view is clicked. S_NetworkChangeReceiver, registered in onResume and removed in onPause, drives
 * the rest. Each time the device is online, onNetworkChanged sends the config request guarded by
 * the "gm" flag, loads the ad, requests the splash list and, while none is held, the exit list.
 * When offline, it falls back to the JSON saved under "splash_json". AppListLoader returns both
 * lists through onAppsLoaded, which stores them in AppConfig so the exit screen can reuse
 * exitApps.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loader.AppListLoader;
import adapter.AppListAdapter;
import model.AppItem;
import task.ConfigFetchTask;
import config.AppConfig;
import links.LinkResolver;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.Receiver.S_NetworkChangeReceiver;

public class S_FirstSplashActivity extends AppCompatActivity implements AppListLoader.Callback, View.OnClickListener {
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView appRecyclerView;
    String launchFlag;
    private AppListLoader appLoader;
    private AppListAdapter appAdapter;
    private S_NetworkChangeReceiver networkReceiver;
    private int startCount;

    /**
     * Loads a native banner ad for the placement in R.string.fb_banner_native and fills
     * nativeAdLayout when it arrives. The one-element array lets the anonymous listener hold the
     * inflated view, since a captured local must be effectively final.
     */
    private void loadNativeBannerAd(final Context context, final NativeAdLayout nativeAdLayout) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        final LinearLayout[] adViewHolder = new LinearLayout[1];

        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("diversity", "onError: " + error.getErrorMessage());
                // On failure the ad card is hidden, so no empty frame stays on screen.
                S_FirstSplashActivity.this.findViewById(R.id.cv_native_ad).setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad);
                S_FirstSplashActivity.this.findViewById(R.id.cv_native_ad).setVisibility(View.VISIBLE);
                // Binds only the ad this call created. unregisterView drops any earlier binding
                // before the new layout is registered.
                if (nativeBannerAd != null && nativeBannerAd == ad) {
                    nativeBannerAd.unregisterView();
                    adViewHolder[0] = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.s_ad_unit_fb_banner_native, nativeAdLayout, false);
                    // Each network change starts a new load, and clearing first makes a later ad
                    // replace the earlier one instead of stacking under it.
                    nativeAdLayout.removeAllViews();
                    nativeAdLayout.addView(adViewHolder[0]);
                    RelativeLayout adChoicesContainer = adViewHolder[0].findViewById(R.id.ad_choices_container);
                    AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeAdLayout);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);
                    TextView nativeAdTitle = adViewHolder[0].findViewById(R.id.native_ad_title);
                    TextView nativeAdSocialContext = adViewHolder[0].findViewById(R.id.native_ad_social_context);
                    TextView sponsoredLabel = adViewHolder[0].findViewById(R.id.native_ad_sponsored_label);
                    AdIconView nativeAdIcon = adViewHolder[0].findViewById(R.id.native_icon_view);
                    Button nativeAdCallToAction = adViewHolder[0].findViewById(R.id.native_ad_call_to_action);
                    nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                    nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                    nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                    sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
                    // Only the title and the call-to-action button take clicks; the icon view is
                    // registered separately as the ad's icon.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    nativeBannerAd.registerViewForInteraction(adViewHolder[0], nativeAdIcon, clickableViews);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeBannerAd.loadAd();
    }

    private void sendConfigRequest(String appName) {
        // The file is named after the package. For "gm", "" means never set, "0" means pending
        // and "1" means sent.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        launchFlag = prefs.getString("gm", "");
        // Handles the first run: an unset flag becomes "0" and is read back, so the check below
        // treats it as pending. On a fresh install online, the flag goes "" → "0" → request sent →
        // "1"; later launches read "1" and skip the request.
        if (startCount == 0 && launchFlag.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            launchFlag = prefs.getString("gm", "");
        }
        // The config request is sent only once, while the flag is still "0"
        if (AppConfig.isOnline(this) && launchFlag.equals("0")) {
            try {
                // The flag turns "1" as soon as the task is started, whatever the task's outcome.
                // An exception while starting it is swallowed and leaves "0", so the next online
                // change tries again.
                new ConfigFetchTask(getApplicationContext()).execute(new String[]{appName});
                prefsEditor = prefs.edit();
                prefsEditor.putString("gm", "1");
                prefsEditor.commit();
            } catch (Exception e) {
            }
        }
    }

    private void showApps(ArrayList<AppItem> apps) {
        appRecyclerView.setVisibility(View.VISIBLE);
        // Cells are a quarter of the screen width, to match the four grid columns. Unlike the exit
        // screen, an empty list just leaves an empty grid.
        appAdapter = new AppListAdapter(this, apps, getResources().getDisplayMetrics().widthPixels / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        appRecyclerView.setAdapter(appAdapter);
    }

    /**
     * Adds the permission to the list when it is not granted. Returns
     * false only when the permission is missing and no rationale should be shown. On API levels
     * below 23 it always returns true.
     */
    private boolean addMissingPermission(List<String> missingPermissions, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<>();
            List<String> permissionsList = new ArrayList<>();
            if (!addMissingPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Read Storage");
            }
            if (!addMissingPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Write Storage");
            }
            // Only ungranted permissions are requested, together in one dialog. Code 111 is the
            // one onRequestPermissionsResult matches, and when both are granted nothing is asked.
            if (permissionsList.size() > 0) {
                String[] permissions = new String[permissionsList.size()];
                permissionsList.toArray(permissions);
                requestPermissions(permissions, 111);
            }
        }
    }

    private void loadSplashApps() {
        String splashList = LinkResolver.resolve("9CFC7C4DA7174379ECCF2293E46C569389B27C25807FA277A96C6FA06F701C21F8FF15599000B9B3636E9250CD48F60E");
        boolean isExitList = false;
        // Both lists go through the same loader; the boolean tells onAppsLoaded which list came
        // back.
        appLoader.loadApps(this, splashList, isExitList);
    }

    private void loadExitApps() {
        String exitList = LinkResolver.resolve("9CFC7C4DA7174379ECCF2293E46C569389B27C25807FA277A96C6FA06F701C21473B7E44BAC1582860B4197069E448CE");
        boolean isExitList = true;
        appLoader.loadApps(this, exitList, isExitList);
    }

    /**
     * Offline fallback for the grid. Only a response with "status" true and a non-empty "data"
     * array changes the grid; otherwise it stays as it was, and JSON errors are only logged.
     * Unlike the exit screen, the parsed list is not stored in AppConfig.
     */
    private void loadCachedSplashJson() {
        String splashJson = AppConfig.getSavedString(this, "splash_json");
        if (!TextUtils.isEmpty(splashJson)) {
            try {
                JSONObject jSONObject = new JSONObject(splashJson);
                if (jSONObject.getBoolean("status")) {
                    ArrayList<AppItem> apps;
                    if (!(jSONObject.optString("ac_link") == null || TextUtils.isEmpty(jSONObject.optString("ac_link")))) {
                        AppConfig.accountLink = jSONObject.optString("ac_link");
                    }
                    if (!(jSONObject.optString("privacy_link") == null || TextUtils.isEmpty(jSONObject.optString("privacy_link")))) {
                        AppConfig.privacyLink = jSONObject.optString("privacy_link");
                    }
                    JSONArray jSONArray = jSONObject.getJSONArray("data");
                    if (jSONArray.length() != 0) {
                        apps = appLoader.parseApps(jSONArray);
                        showApps(apps);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppItem> apps, boolean isExitList) {
        // The splash list is stored in AppConfig.splashApps and shown, with null turned into an
        // empty list. The exit list is only stored, for the exit screen to show later; null or
        // empty becomes a fresh empty list, so exitApps is never left null here.
        if (!isExitList) {
            if (apps == null || apps.size() <= 0) apps = new ArrayList<>();
            AppConfig.splashApps = apps;
            showApps(AppConfig.splashApps);
        } else {
            AppConfig.exitApps = apps == null || apps.size() <= 0 ? new ArrayList<AppItem>() : apps;
        }
    }

    public void onNetworkChanged() {
        // AppConfig.exitApps and splashApps must be non-null here, because size() is called on
        // both.
        if (AppConfig.isOnline(this)) {
            sendConfigRequest(getResources().getString(R.string.app_name));
            loadNativeBannerAd(this, (NativeAdLayout) findViewById(R.id.native_banner_ad_container));
            loadSplashApps();
            // The exit list is fetched only while none is held, so it is fetched once it has come
            // back non-empty.
            if (AppConfig.exitApps.size() <= 0) {
                loadExitApps();
            }
            // Apps already held are shown immediately while the new request is in flight.
            if (AppConfig.splashApps.size() > 0)
                showApps(AppConfig.splashApps);
            else {
                loadSplashApps();
            }
        } else {
            loadCachedSplashJson();
        }
    }

    /**
     * Empty on purpose: back is swallowed, so it never closes this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_getstart) {
            startActivity(new Intent(this, S_SecondSplashActivity.class));
            // Finishing removes this screen from the back stack, so back on the second splash does
            // not return here.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_first_splash);
        appLoader = new AppListLoader();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result comes back in onRequestPermissionsResult, which finishes the activity if
            // either storage permission is refused.
            requestStoragePermissions();
        }
        appRecyclerView = findViewById(R.id.rvApplist);
        // Four columns, vertical, not reversed.
        layoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        appRecyclerView.setHasFixedSize(true);
        appRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the receiver created in onResume, keeping only one registered at a time.
        unregisterReceiver(networkReceiver);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes other than 111 go to the default handling.
        if (requestCode != 111) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Both entries default to granted, so a permission missing from the result arrays
        // counts as granted.
        Map<String, Integer> perms = new HashMap<>();
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        // Either refusal shows a toast and finishes the screen. For example, permissions [READ]
        // with results [DENIED] marks READ denied while WRITE keeps its granted default, so the
        // activity finishes. If the arrays arrive empty, both defaults stand and the activity
        // stays open.
        if ((perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Toast.makeText(getApplicationContext(), "My App cannot run without Storage & Microphone Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new S_NetworkChangeReceiver(this);
        // The connectivity broadcast is sticky, so registering delivers the current state at once
        // and starts the first onNetworkChanged on each resume.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
