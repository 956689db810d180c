/*
 * Reads two static values left by ImageEdit: screenshotBitmap for the preview and savedImagePath
 * for the file to send. Both must be set before this screen starts. Send wraps the file in a file
 * Uri inside an ACTION_SEND Intent for any image type and shows a chooser.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity.ImageEdit;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;

/**
 * Shows the picture just saved and shares its file. Home returns RESULT_OK, which closes each
 * screen that opened this one; Back returns without it.
 */
public class S_ShareActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_share);
        ((ImageView) findViewById(R.id.s_share_image)).setImageBitmap(ImageEdit.screenshotBitmap);
        findViewById(R.id.s_share_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // savedImagePath must not be null, since new File(null) throws
                // NullPointerException.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ImageEdit.savedImagePath)));
                // The chooser lists the apps that accept image shares every time instead of using
                // a remembered default.
                startActivity(Intent.createChooser(share, "Share"));
            }
        });
        findViewById(R.id.s_share_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
