/*
 * Lets the user crop, rotate and choose an aspect ratio for a bitmap shared through the static
 * field ImageEdit.cropBitmap. onCreate binds the views, starts in free mode with that option
 * highlighted, and loads the shared bitmap into the CropImageView. A single click handler serves
 * every control: ratio options retint the row and change the crop mode, the rotate buttons turn
 * the image, and only done and cancel close the screen. Done writes the cropped bitmap back into
 * the same static field and reports RESULT_OK, while cancel leaves the field untouched and sets no
 * result.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.CropImageView;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;

/**
 * Registered as the click listener of every option row and button in bindViews, so all taps arrive
 * in onClick and are told apart by view id.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the bitmap taken from ImageEdit.cropBitmap in onCreate before it is handed to the crop
     * view.
     */
    private Bitmap sourceBitmap;
    // Views
    CropImageView cropImageView;
    private ImageView doneButton;
    private ImageView buttonRotateLeft, buttonRotateRight;
    private ImageView cancelButton;
    /**
     * Each group has nine fields, one for each ratio option: free, original, 1:1, 3:4, 4:3, 4:6,
     * 6:4, 9:16 and 16:9. The icon, label and layout groups line up option by option, and
     * resetRatioHighlights and each onClick case rely on that pairing.
     */
    private ImageView freeIcon, originalIcon, ratio1x1Icon, ratio3x4Icon, ratio4x3Icon, ratio4x6Icon, ratio6x4Icon, ratio9x16Icon, ratio16x9Icon;
    private TextView freeLabel, originalLabel, ratio1x1Label, ratio3x4Label, ratio4x3Label, ratio4x6Label, ratio6x4Label, ratio9x16Label, ratio16x9Label;
    private LinearLayout freeLayout, originalLayout, ratio1x1Layout, ratio3x4Layout, ratio4x3Layout, ratio4x6Layout, ratio6x4Layout, ratio9x16Layout, ratio16x9Layout;

    /**
     * Finds every view and points each option row and the four buttons at onClick; the rows
     * receive clicks, while their icons and labels do not.
     */
    private void bindViews() {
        cropImageView = (CropImageView)findViewById(R.id.cropImageView);
        freeLayout = (LinearLayout)findViewById(R.id.lll_free);
        freeLayout.setOnClickListener(this);
        originalLayout = (LinearLayout)findViewById(R.id.lll_Original);
        originalLayout.setOnClickListener(this);
        ratio1x1Layout = (LinearLayout)findViewById(R.id.lll_1_1);
        ratio1x1Layout.setOnClickListener(this);
        ratio3x4Layout = (LinearLayout)findViewById(R.id.lll_3_4);
        ratio3x4Layout.setOnClickListener(this);
        ratio4x3Layout = (LinearLayout)findViewById(R.id.lll_4_3);
        ratio4x3Layout.setOnClickListener(this);
        ratio4x6Layout = (LinearLayout)findViewById(R.id.lll_4_6);
        ratio4x6Layout.setOnClickListener(this);
        ratio6x4Layout = (LinearLayout)findViewById(R.id.lll_6_4);
        ratio6x4Layout.setOnClickListener(this);
        ratio9x16Layout = (LinearLayout)findViewById(R.id.lll_9_16);
        ratio9x16Layout.setOnClickListener(this);
        ratio16x9Layout = (LinearLayout)findViewById(R.id.lll_16_9);
        ratio16x9Layout.setOnClickListener(this);

        freeIcon = (ImageView)findViewById(R.id.ll_free);
        originalIcon = (ImageView)findViewById(R.id.ll_Original);
        ratio1x1Icon = (ImageView)findViewById(R.id.ll_1_1);
        ratio3x4Icon = (ImageView)findViewById(R.id.ll_3_4);
        ratio4x3Icon = (ImageView)findViewById(R.id.ll_4_3);
        ratio4x6Icon = (ImageView)findViewById(R.id.ll_4_6);
        ratio6x4Icon = (ImageView)findViewById(R.id.ll_6_4);
        ratio9x16Icon = (ImageView)findViewById(R.id.ll_9_16);
        ratio16x9Icon = (ImageView)findViewById(R.id.ll_16_9);

        freeLabel = (TextView)findViewById(R.id.tv_free);
        originalLabel = (TextView)findViewById(R.id.tv_Original);
        ratio1x1Label = (TextView)findViewById(R.id.tv_1_1);
        ratio3x4Label = (TextView)findViewById(R.id.tv_3_4);
        ratio4x3Label = (TextView)findViewById(R.id.tv_4_3);
        ratio4x6Label = (TextView)findViewById(R.id.tv_4_6);
        ratio6x4Label = (TextView)findViewById(R.id.tv_6_4);
        ratio9x16Label = (TextView)findViewById(R.id.tv_9_16);
        ratio16x9Label = (TextView)findViewById(R.id.tv_16_9);

        // Must run after all icons and labels are bound, because it touches all eighteen of them.
        // Free is then tinted and set as the crop mode, so the first state on screen matches the
        // actual mode.
        resetRatioHighlights();
        freeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));

        freeLabel.setTextColor(getResources().getColor(R.color.colorAccent));
        cropImageView.setCropMode(CropImageView.CropMode.FREE);

        doneButton = (ImageView)findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(this);

        cancelButton = (ImageView)findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);

        buttonRotateLeft = (ImageView)findViewById(R.id.buttonRotateLeft);
        buttonRotateLeft.setOnClickListener(this);

        buttonRotateRight = (ImageView)findViewById(R.id.buttonRotateRight);
        buttonRotateRight.setOnClickListener(this);
    }

    /**
     * Clears the accent tint from all nine icons and turns all nine labels white, so a caller can
     * then tint exactly one option. bindViews and every ratio case in onClick call it first;
     * skipping it would leave the old choice highlighted next to the new one.
     */
    private void resetRatioHighlights() {
        freeIcon.setColorFilter(null);
        originalIcon.setColorFilter(null);
        ratio1x1Icon.setColorFilter(null);
        ratio3x4Icon.setColorFilter(null);
        ratio4x3Icon.setColorFilter(null);
        ratio4x6Icon.setColorFilter(null);
        ratio6x4Icon.setColorFilter(null);
        ratio9x16Icon.setColorFilter(null);
        ratio16x9Icon.setColorFilter(null);
        freeLabel.setTextColor(getResources().getColor(R.color.white));
        originalLabel.setTextColor(getResources().getColor(R.color.white));
        ratio1x1Label.setTextColor(getResources().getColor(R.color.white));
        ratio3x4Label.setTextColor(getResources().getColor(R.color.white));
        ratio4x3Label.setTextColor(getResources().getColor(R.color.white));
        ratio4x6Label.setTextColor(getResources().getColor(R.color.white));
        ratio6x4Label.setTextColor(getResources().getColor(R.color.white));
        ratio9x16Label.setTextColor(getResources().getColor(R.color.white));
        ratio16x9Label.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Any Exception or Error here is caught. If cropping throws, a message is shown, no result
        // is set and the screen stays open.
        try {
            switch (v.getId()) {
                case R.id.buttonDone:
                    //handle done button
                    ImageEdit.cropBitmap = cropImageView.getCroppedBitmap();
                    setResult(RESULT_OK);
                    break;
                // Cancel sets no result, so the caller sees RESULT_CANCELED and
                // ImageEdit.cropBitmap still holds the uncropped bitmap.
                case R.id.buttonCancel:
                    //handle cancel button
                    break;
                // The rotation cases return rather than break, so the screen stays open;
                // ROTATE_M90D turns the image 90 degrees one way and ROTATE_90D turns it 90
                // degrees the other way.
                case R.id.buttonRotateLeft:
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    return;
                case R.id.buttonRotateRight:
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    return;
                // Every ratio case follows the same steps: clear all highlights, tint this
                // option's icon and label with the accent color, set the crop mode, then return
                // without finishing.
                case R.id.lll_free:
                    //handle free ratio
                    resetRatioHighlights();
                    freeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    freeLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    return;
                case R.id.lll_Original:
                    //handle original ratio
                    resetRatioHighlights();
                    originalIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    originalLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                    // FIT_IMAGE ties the frame to the image's own width-to-height proportions,
                    // which is what the Original option stands for.
                    cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    return;
                case R.id.lll_1_1:
                    //handle 1:1 ratio
                    resetRatioHighlights();
                    ratio1x1Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio1x1Label.setTextColor(getResources().getColor(R.color.colorAccent));
                    // SQUARE keeps the frame's width and height equal, matching the 1:1 option.
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    return;
                case R.id.lll_3_4:
                    //handle 3:4 ratio
                    resetRatioHighlights();
                    ratio3x4Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio3x4Label.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    return;
                case R.id.lll_4_3:
                    //handle 4:3 ratio
                    resetRatioHighlights();
                    ratio4x3Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio4x3Label.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    return;
                case R.id.lll_4_6:
                    //handle 4:6 ratio

                    resetRatioHighlights();
                    ratio4x6Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio4x6Label.setTextColor(getResources().getColor(R.color.colorAccent));
                    // This option uses setCustomRatio with the two numbers instead of a CropMode
                    // constant. The numbers match the option's label, as in 6:4 below.
                    cropImageView.setCustomRatio(4, 6);
                    return;
                case R.id.lll_6_4:
                    //handle 6:4 ratio
                    resetRatioHighlights();
                    ratio6x4Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio6x4Label.setTextColor(getResources().getColor(R.color.colorAccent));
                    // Example: on a frame 600 pixels wide, 6:4 gives a height of 400 pixels, while
                    // 4:6 would need a height of 900.
                    cropImageView.setCustomRatio(6, 4);
                    return;
                case R.id.lll_9_16:
                    //handle 9:16 ratio
                    resetRatioHighlights();
                    ratio9x16Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio9x16Label.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    return;
                case R.id.lll_16_9:
                    //handle 16:9 ratio
                    resetRatioHighlights();
                    ratio16x9Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio16x9Label.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    return;
                // Clicks from any other view are ignored and never reach finish.
                default:
                    return;
            }
            // Only done and cancel close the screen
            finish();
        }catch (Exception |Error e){
            Toast.makeText(this, "Could not crop the image", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before content is added, so both window settings come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        // Any Exception or Error while binding views or loading the bitmap is caught and ignored,
        // so the screen still opens.
        try {
            bindViews();
            // The bitmap comes from the static field, not from the Intent, so it has to be placed
            // there before this screen starts.
            sourceBitmap = ImageEdit.cropBitmap;
            // The bitmap is set only when the crop view holds none yet, so an image already in the
            // view is kept.
            if(cropImageView.getImageBitmap() == null ) {
                cropImageView.setImageBitmap(sourceBitmap);
            }
        }catch (Exception | Error e){

        }
    }

}
