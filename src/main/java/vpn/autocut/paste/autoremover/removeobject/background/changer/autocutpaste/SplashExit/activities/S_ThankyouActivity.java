/*
 * Shows the thank-you layout and, two seconds later, finishes this activity and every activity
 * below it in the same task.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;

/**
 * Thank-you screen shown on exit; it closes the app after a moment.
 */
public class S_ThankyouActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_thankyou);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, since the Handler is bound to the main looper.
                finishAffinity();
            }
        }, 2000);
    }
}
