/*
 * Shows the exit screen: a three-column grid of promoted apps plus an exit dialog with more, yes
 * and no actions. Content follows network changes reported by S_NetworkChangeReceiver. When
 * online, it shows any apps already in AppConfig.exitApps and requests the exit list through
 * AppListLoader, whose onAppsLoaded callback stores and shows the answer. When offline, it
 * rebuilds the list from the JSON saved under "exit_json". AppConfig holds the app lists and the
 * account and privacy links that are shared between screens. initViews must run in onCreate before
 * any network callback, because showApps, loadExitJson and onBackPressed use the views it finds.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loader.AppListLoader;
import adapter.AppListAdapter;
import model.AppItem;
import config.AppConfig;
import links.LinkResolver;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.Receiver.S_NetworkChangeReceiver;

public class S_ExitActivity extends AppCompatActivity implements AppListLoader.Callback, View.OnClickListener {
    private AppListLoader appLoader;
    private S_NetworkChangeReceiver networkReceiver;
    private AppListAdapter appAdapter;
    private LinearLayout exitDialogLayout;
    private RecyclerView appRecyclerView;

    /**
     * Each cell is a third of the screen width, to match the three grid columns. An empty list
     * also slides the exit dialog in, so the user still gets the exit choice when no apps are
     * available.
     */
    private void showApps(ArrayList<AppItem> apps) {
        appRecyclerView.setVisibility(View.VISIBLE);
        if (apps.size() <= 0) {
            exitDialogLayout.setVisibility(View.VISIBLE);
            exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.s_exit_bottom_to_left));
        }
        appAdapter = new AppListAdapter(this, apps, getResources().getDisplayMetrics().widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        appRecyclerView.setAdapter(appAdapter);
    }

    /**
     * isExitList is passed through so that onAppsLoaded can tell which list came back.
     */
    private void requestApps(boolean isExitList) {
        String listToken;
        if (isExitList)
            listToken = "9CFC7C4DA7174379ECCF2293E46C569389B27C25807FA277A96C6FA06F701C21473B7E44BAC1582860B4197069E448CE";
        else
            listToken = "9CFC7C4DA7174379ECCF2293E46C569389B27C25807FA277A96C6FA06F701C21F8FF15599000B9B3636E9250CD48F60E";
        // The token is passed through LinkResolver.resolve; the flag travels with the request and
        // comes back unchanged in onAppsLoaded.
        appLoader.loadApps(this, LinkResolver.resolve(listToken), isExitList);
    }

    private void initViews() {
        appRecyclerView = findViewById(R.id.rvApplist);
        // Three columns, vertical, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        appRecyclerView.setHasFixedSize(true);
        appRecyclerView.setLayoutManager(gridLayoutManager);
        exitDialogLayout = findViewById(R.id.exit_dialog);
        exitDialogLayout.setSelected(true);
    }

    private void openPlayStoreLink() {
        try {
            // Does nothing while no account link is known, i.e. null or empty; loadExitJson sets
            // it from a non-empty saved ac_link.
            if (!(AppConfig.accountLink == null || AppConfig.accountLink.equals(""))) {
                Uri uri = Uri.parse(AppConfig.accountLink);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        } catch (ActivityNotFoundException e) {
            // This toast is shown when no app can handle the VIEW intent.
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offline fallback that parses the saved exit response and only acts when "status" is true. A
     * missing "status" or "data" key throws JSONException, which is only logged and leaves the
     * screen as it was. Non-empty ac_link and privacy_link values replace the shared links, and an
     * empty data array becomes an empty list, which showApps answers with the exit dialog.
     */
    private void loadExitJson() {
        String response = AppConfig.getSavedString(this, "exit_json");
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jSONObject = new JSONObject(response);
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
                        AppConfig.exitApps = apps;
                    } else {
                        apps = new ArrayList<>();
                        AppConfig.exitApps = apps;
                    }
                    showApps(apps);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With nothing saved, there is no list to show, so the exit dialog comes straight up.
            exitDialogLayout.setVisibility(View.VISIBLE);
            exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.s_exit_bottom_to_left));
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppItem> apps, boolean isExitList) {
        // Only the exit list is shown; any other response is dropped. Null becomes an empty
        // list so the size check in showApps still works.
        if (isExitList) {
            if (apps == null)
                apps = new ArrayList<>();
            AppConfig.exitApps = apps;
            showApps(AppConfig.exitApps);
        }
    }

    public void onNetworkChanged() {
        if (AppConfig.isOnline(this)) {
            // Apps already held are shown at once; the fresh request then replaces them through
            // onAppsLoaded.
            if (AppConfig.exitApps.size() > 0) showApps(AppConfig.exitApps);
            requestApps(true);
        } else {
            loadExitJson();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only brings up the exit dialog and never finishes the activity. While the dialog is
        // visible, back does nothing.
        if (exitDialogLayout.getVisibility() == View.GONE) {
            exitDialogLayout.setVisibility(View.VISIBLE);
            exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.s_exit_bottom_to_left));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_more:
                // Opening the link needs a connection; offline, a toast is shown instead.
                if (AppConfig.isOnline(this)) {
                    openPlayStoreLink();
                    return;
                } else {
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.exit_yes:
                // There is no return here, so control falls into exit_no and this activity
                // finishes after starting the thank-you screen.
                startActivity(new Intent(this, S_ThankyouActivity.class));
            case R.id.exit_no:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_exit);
        appLoader = new AppListLoader();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the receiver created in onResume. Because a new one is made on each resume, this
        // keeps only one registered at a time.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connectivity broadcast is sticky, so registering delivers the current state at once;
        // that is what first calls onNetworkChanged on each resume.
        networkReceiver = new S_NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
