/*
 * Runs SecondSplashLoadTask when created, lays out a four-column grid, and fills it with
 * AppConfig.splashApps whenever onNetworkChanged finds the device online. An
 * S_NetworkChangeReceiver is registered for connectivity broadcasts in onResume and unregistered
 * in onPause, so it exists only while the screen is in front. The start button opens
 * Start_Activity.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AppListAdapter;
import config.AppConfig;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Auto_Background.SecondSplashLoadTask;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.Receiver.S_NetworkChangeReceiver;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;

/**
 * Second splash: prepares BitmapCache, shows the splash apps when online, start opens the start
 * screen and Back the exit screen.
 */
public class S_SecondSplashActivity extends AppCompatActivity {
    // The photo picked in ImageEdit.
    public static Uri pickedImageUri;
    private S_NetworkChangeReceiver networkReceiver;
    private RecyclerView appRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_second_splash);
        new SecondSplashLoadTask(this, this).execute();
        appRecyclerView = findViewById(R.id.rvApplist);
        // Four columns, matching the quarter-screen cell width given to the adapter.
        appRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        findViewById(R.id.s2_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(S_SecondSplashActivity.this, Start_Activity.class));
            }
        });
    }

    public void onNetworkChanged() {
        if (AppConfig.isOnline(this)) {
            // A new adapter is built on each online check; when offline the grid keeps whatever
            // adapter it had.
            appRecyclerView.setAdapter(new AppListAdapter(this, AppConfig.splashApps, getResources().getDisplayMetrics().widthPixels / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes this screen and it stays beneath the exit
        // screen.
        startActivity(new Intent(this, S_ExitActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each onResume creates a new receiver, so the one unregistered here is the one registered
        // there.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new S_NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
