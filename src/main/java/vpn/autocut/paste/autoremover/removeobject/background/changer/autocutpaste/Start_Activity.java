/*
 * Serves as the start screen: it shows a Facebook native banner ad, asks on Android 6.0 and later
 * for storage and phone-state permissions, and offers two buttons. The start button opens an image
 * picker; the picked image is decoded into the static field pickedBitmap, and FreeCropActivity is
 * then launched. The other button goes straight to ImageEdit. Permission requests and image picks
 * are matched to their results by request codes 1000 and 20, and a denied permission can lead to
 * an explanation dialog that asks again.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity.FreeCropActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity.ImageEdit;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Start_Activity  extends AppCompatActivity {
    ImageView startButton;
    ImageView pastButton;
    /**
     * Static, so the decoded image stays reachable from other classes after this screen starts
     * FreeCropActivity; it is replaced on each pick whose stream opens.
     */
    public static Bitmap pickedBitmap;
    private Uri selectedImageUri;


    /**
     * Loads one native banner ad and fills adContainer once the ad arrives; the real work happens
     * in the listener callbacks, not in this method.
     */
    private void loadNativeBannerAd(final Context context, final NativeAdLayout adContainer){
        // A one-element array lets the anonymous listener store the inflated view, because
        // captured locals must be effectively final.
        final LinearLayout[] adViewHolder = new LinearLayout[1];
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, this.getString(R.string.fb_banner_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: "+adError.getErrorMessage() );
                // On failure the ad card is hidden, so no empty frame stays on screen.
                findViewById(R.id.cv_native_ad).setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: "+ad );
                findViewById(R.id.cv_native_ad).setVisibility(View.VISIBLE);
                // Ignores callbacks for any ad other than the one this method created.
                if (nativeBannerAd == null || nativeBannerAd != ad) return;
                // Unregister last ad
                nativeBannerAd.unregisterView();
                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(context);
                // The view is inflated with attachToRoot false and added by hand after the
                // container is emptied, so repeated loads do not stack ad views.
                adViewHolder[0] = (LinearLayout) inflater.inflate(R.layout.s_ad_unit_fb_banner_native, adContainer, false);
                adContainer.removeAllViews();
                adContainer.addView(adViewHolder[0]);
                RelativeLayout adChoicesContainer = adViewHolder[0].findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adContainer);
                adChoicesContainer.removeAllViews();
                // The ad choices view goes at index 0 of its own emptied container.
                adChoicesContainer.addView(adOptionsView, 0);
                // Create native UI using the ad metadata.
                TextView nativeAdTitle = adViewHolder[0].findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adViewHolder[0].findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adViewHolder[0].findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIconView = adViewHolder[0].findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adViewHolder[0].findViewById(R.id.native_ad_call_to_action);
                // Set the Text.
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button are registered as clickable; the
                // icon view is passed as the ad's icon.
                nativeBannerAd.registerViewForInteraction(adViewHolder[0], nativeAdIconView, clickableViews);
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();

    }

    /**
     * The same listener serves both buttons and must tell them apart by its which argument, as
     * onRequestPermissionsResult does.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", confirmListener);
        builder.setNegativeButton("Cancel", confirmListener);
        builder.create().show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestStoragePermissions() {
        List<String> listToRequest = new ArrayList<>();
        int storage_write_request = checkSelfPermission(WRITE_EXTERNAL_STORAGE);
        int storage_read_request = checkSelfPermission(READ_EXTERNAL_STORAGE);
        int phone_state = checkSelfPermission(READ_PHONE_STATE);

        if (storage_write_request != PackageManager.PERMISSION_GRANTED) {
            listToRequest.add(WRITE_EXTERNAL_STORAGE);
        }
        if (storage_read_request != PackageManager.PERMISSION_GRANTED) {
            listToRequest.add(READ_EXTERNAL_STORAGE);
        }
        if (phone_state != PackageManager.PERMISSION_GRANTED) {
            listToRequest.add(READ_PHONE_STATE);
        }
        if (!listToRequest.isEmpty()) {
            String[] permissions = listToRequest.toArray(new String[listToRequest.size()]);
            requestPermissions(permissions, 1000);
            return false;
        } else {
            return true;
        }
    }
    /**
     * Starts a pick with request code 20, which onActivityResult checks; the data URI is built
     * from the public Pictures directory path, and the type limits the choices to images.
     */
    public void openImagePicker() {
        Intent in = new Intent(Intent.ACTION_PICK);
        in.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()), "image/*");
        startActivityForResult(in, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with code 20 is handled; any other result is ignored.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            selectedImageUri = data.getData();
            // try-with-resources closes the stream even when decoding fails;
            // BitmapFactory.decodeStream returns null for data it cannot decode, and that null
            // then becomes pickedBitmap.
            try (InputStream in = getContentResolver().openInputStream(selectedImageUri)) {
                pickedBitmap = BitmapFactory.decodeStream(in);
            }catch (IOException e){
                e.printStackTrace();
                Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
                // When the image cannot be opened, the crop screen is not started.
                return;
            }
            // FreeCropActivity is opened only after pickedBitmap has been assigned.
            Intent intent=new Intent(this,FreeCropActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_);
        NativeAdLayout fbAdContainer = findViewById(R.id.native_banner_ad_container);
        loadNativeBannerAd(this, fbAdContainer);

        startButton = findViewById(R.id.btn_start);
        pastButton = findViewById(R.id.btn_past);
        // Runtime permissions exist only from API 23 on. The request is asynchronous, and the
        // button listeners below are set without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openImagePicker();

            }
        });
        pastButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the editor directly, without picking an image first.
                Intent intent=new Intent(Start_Activity.this,ImageEdit.class);
                startActivity(intent);
            }
        });
    }


    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        if (requestCode == 1000) {

            // Every permission starts out as granted, so permissions left out of this request
            // because they were already granted still pass the check below. Example: if only phone
            // state was requested and then denied, storage stays granted, phone state fails, and
            // the else branch runs.
            Map<String, Integer> perms = new HashMap<>();
            // Initialize the map with all requested permissions
            perms.put(READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            if (grantResults.length > 0) {
                // permissions and grantResults are parallel arrays, so index i of one answers
                // index i of the other.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check all permissions
                if (perms.get(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    Log.e("SplashActivityOLd", "sms & location services permission granted");
                } else {
                    Log.e("SplashActivityOLd", "Some permissions are not granted ask again ");

                    // Permission denied without "never ask again": explain the usage and ask again
                    if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)
                            || shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)
                            || shouldShowRequestPermissionRationale(READ_PHONE_STATE)) {
                        // If no rationale is due, as after never ask again, no dialog is shown; in
                        // the dialog, only OK asks again, and Cancel just closes it.
                        showConfirmDialog("Storage Permission required for this app", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    requestStoragePermissions();
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
