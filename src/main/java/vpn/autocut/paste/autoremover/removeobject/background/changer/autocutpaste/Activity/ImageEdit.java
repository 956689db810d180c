/*
 * Runs the photo editor screen, where a cut-out image sits over a background and the user adds
 * stickers, text and color filters before saving. onCreate wires the toolbar buttons to onClick,
 * which switches the background, cut-out and effect panels and opens the text and sticker dialogs.
 * Images pass between this screen and the pick, crop, erase and share screens through static
 * fields such as Start_Activity.pickedBitmap and cropBitmap, and onActivityResult dispatches on
 * the request code. Stickers and text become StickerViews inside canvasFrame. Saving draws that
 * frame into a bitmap, trims its transparent border and writes the result as a JPEG.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.AssetThumbAdapter;
import app.adapters.ColorAdapter;
import app.adapters.ColorPickerAdapter;
import app.adapters.ColorResourceAdapter;
import app.adapters.ColorSwatchAdapter;
import app.adapters.FontAdapter;
import app.adapters.StickerAdapter;
import app.adapters.UriThumbAdapter;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_SecondSplashActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_ShareActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.view.HorizontalListView;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.view.StickerView;

import gesture.ImageTouchListener;
import util.AppPaths;
import util.EffectFilters;
import util.FontProvider;

/**
 * Implements OnUriSelectedListener so that the cut-out thumbnail strip reports taps back through
 * onUriSelected. The toolbar, panel and effect buttons all register this activity as their click
 * listener, and the single onClick method dispatches on the view id.
 */
public class ImageEdit extends AppCompatActivity implements View.OnClickListener, UriThumbAdapter.OnUriSelectedListener {

    /**
     * Holds the composition captured by the most recent saveAndShare call. It is static, so it
     * outlives this activity instance, and each save replaces it.
     */
    public static Bitmap screenshotBitmap;
    /**
     * Set to true just before EraseActivity is started. It is set back to false when that request
     * returns with any result, and also when the cut-out panel is toggled.
     */
    public static boolean eraseMode;
    /**
     * Carries a bitmap to CropActivity and back without going through the intent. Request codes
     * 156 and 203 both show its current value as the background.
     */
    public static Bitmap cropBitmap;
    /**
     * Assigned inside saveImageToCache before the file is written. After a failed write it still
     * names the path that was attempted.
     */
    public static String savedImagePath;
    private HorizontalListView backgroundList;
    private ImageView backgroundImage;
    private ImageView mainImage;
    private AssetThumbAdapter backgroundAdapter;
    private LinearLayout backgroundPanel, cutoutPanel;
    private LinearLayout backgroundsButton;
    private ImageView backButton;
    private ImageView noneButton;
    private ImageView galleryButton;
    private ImageView galleryCutButton;
    private StickerAdapter stickerAdapter;
    private LinearLayout textFontButton;
    private LinearLayout textButton;
    private ImageView textBgIcon;
    ImageView textBgIcon1, textBgIcon2;
    TextView pickerText;
    /**
     * Stacking order that the onTop callbacks maintain, with the last element treated as topmost.
     * The delete callbacks remove a sticker both from this list and from canvasFrame.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * The one sticker in edit mode. It is null until the first sticker is added, which is why the
     * save button and canvas taps check it before calling setInEdit.
     */
    private StickerView selectedSticker;
    /**
     * Request code passed to requestPermissions when the save button finds that storage write
     * permission has not been granted.
     */
    private int permissionRequestCode = 1;
    /**
     * Drawable ids shown in the sticker grid. Grid positions index straight into this list, so its
     * order defines which sticker each cell adds.
     */
    private ArrayList<Integer> stickerResIds = new ArrayList<>();
    ImageView saveButton;
    private HorizontalListView cutoutList;
    private UriThumbAdapter cutoutAdapter;
    /**
     * Filled once in onCreate by listImageUris and handed to a new UriThumbAdapter each time the
     * cut-out panel opens. Files written after onCreate do not appear in that list.
     */
    List<Uri> cutoutUris = null;
    private HorizontalScrollView effectScroll;
    private InterstitialAd interstitialAd;
    private FrameLayout canvasFrame;
    private LinearLayout animatedLayout, cutoutButton;
    private ImageView effect4View, effect6View, effect2View, effect1View, effectOriginalView, effect5View, effect12View, effect14View, effect15View, effect16View, effect17View, effect18View,
            effect19View, effect7View, effect20View, effect21View, effect22View;

    private ImageView effect9View;
    LinearLayout originalEffectLayout, effect1Layout, effect2Layout, effect4Layout, effect5Layout, effect6Layout, effect7Layout, effect9Layout,
            effect12Layout, effect14Layout, effect15Layout, effect16Layout, effect17Layout,
            effect18Layout, effect19Layout, effect20Layout, effect21Layout, effect22Layout;
    private Uri cropUri;
    private ImageView noneCutButton;
    Dialog textDialog;
    SeekBar shadowSeekBar;
    private SeekBar opacitySeekBar;
    /**
     * Background drawables for the text box. bgDrawableAdapter and the drawable gallery listeners
     * index this list by position.
     */
    ArrayList<Integer> bgResIds = new ArrayList<>();
    private Switch textBgSwitch;
    EditText textInput;
    private Gallery textColorGallery, shadowGallery, bgColorGallery, bgDrawableGallery;
    /**
     * shadowOffset and shadowColor are shared between the shadow seek bar and the shadow color
     * gallery, so each control redraws the shadow with the value the other control last set.
     */
    int selectedTextColor, shadowOffset, shadowColor;
    private ImageView downArrow, shaderIcon;
    private ColorSwatchAdapter shadowAdapter;
    ListView fontList;
    /**
     * Typefaces shown in the font list. Their order must match the position-to-font mapping in the
     * font list's click listener.
     */
    ArrayList<Typeface> fonts;
    InputMethodManager inputMethodManager;

    private LinearLayout fontPanel, colorPanel, shaderPanel;

    ColorPickerAdapter textColorAdapter;
    private ColorAdapter bgColorAdapter;
    private ColorResourceAdapter bgDrawableAdapter;
    LinearLayout keyboardButton, textColorButton, textShaderButton;
    private LinearLayout textSaveButton;
    ImageView fontIcon, keyboardIcon, colorIcon, closeButton;
    /**
     * The last chosen text background, kept so that switching the background on again restores it.
     * textBgType selects which of the two is applied.
     */
    int textBgColor, textBgResId;
    /**
     * Color palette shared by the text color, shadow color and background color galleries. Each
     * gallery position is an index into this list.
     */
    ArrayList<Integer> textColors = new ArrayList<>();
    private int textBgType = 0; // 1 for resource and 0 for color
    private LinearLayout effectButton;
    /**
     * Progress dialog shown while the interstitial ad loads. The load callbacks and a five-second
     * timer both dismiss it.
     */
    private ProgressDialog adProgressDialog;


    /**
     * Draws the view into a new ARGB_8888 bitmap the size of its current layout, so areas the view
     * leaves undrawn keep alpha 0. Bitmap.createBitmap throws if the view has not been laid out
     * yet, because its width or height is then 0.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // Crops the capture to its non-transparent pixels. A capture with every pixel transparent
        // comes back as null.
        bitmap = trimBitmapBounds(bitmap);
        return bitmap;
    }

    /**
     * Builds and shows the full-screen text editor. The editor holds an EditText inside textFrame
     * plus font, color, shadow, opacity and background panels. All dialog views are stored in
     * fields, because resetIconTints and hideKeyboard reach them after this method returns. Saving
     * draws textFrame into a bitmap and adds it as a sticker on the main canvas.
     */
    private void showTextDialog(final Context context) {
        textDialog = new Dialog(context, android.R.style.Theme_Translucent);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.dialog);
        textDialog.setCancelable(true);
        keyboardButton = textDialog.findViewById(R.id.txkeybord);

        // Copies the window's current attributes and widens them to MATCH_PARENT in both
        // directions. The translucent dialog then covers the whole screen instead of wrapping its
        // content.
        WindowManager.LayoutParams winlp = new WindowManager.LayoutParams();
        winlp.copyFrom(textDialog.getWindow().getAttributes());
        winlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        winlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        textDialog.getWindow().setAttributes(winlp);

        (textInput = textDialog.findViewById(R.id.etmain)).setBackgroundResource(0);
        textInput.setBackgroundColor(0);
        // Each new dialog starts in color-background mode. The background switch therefore applies
        // textBgColor unless the user picks a drawable in this dialog.
        textBgType = 0;

        fontList = textDialog.findViewById(R.id.rvfontlist);
        fontPanel = textDialog.findViewById(R.id.llfont);
        colorPanel = textDialog.findViewById(R.id.llcolor);
        // hideKeyboard and the close button rely on this field, so it has to be set before any
        // listener that calls them can fire.
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        shaderPanel = textDialog.findViewById(R.id.llshader);

        textFontButton = textDialog.findViewById(R.id.txfont);
        textSaveButton = textDialog.findViewById(R.id.llsave);

        //for change icon color
        fontIcon = textDialog.findViewById(R.id.ivtext);
        keyboardIcon = textDialog.findViewById(R.id.iv_keyboard);
        colorIcon = textDialog.findViewById(R.id.iv_color);

        // Shows the keyboard on request. SHOW_FORCED is needed because the end of this method
        // turns off the input's own show-on-focus behavior.
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIconTints();
                keyboardIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                textInput.setTextIsSelectable(false);
            }
        });

        // Each panel button first calls resetIconTints, which whitens all four icons and hides all
        // three panels. It then tints its own icon and shows its own panel, so only one panel is
        // visible at a time.
        textFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIconTints();
                fontIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                fontPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                hideKeyboard(ImageEdit.this);

            }
        });

        // fonts must be filled before FontAdapter is built, because the adapter is given the list
        // at construction.
        initFonts();
        FontAdapter fontAdapter = new FontAdapter(this, fonts,"Font");
        fontList.setAdapter(fontAdapter);

        // Positions 0 to 3 map to font8 through font11 and positions 4 to 10 map to font1 through
        // font7, the same order initFonts uses. Reordering either list without the other makes the
        // list show one font and apply another.
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
                if (position == 0) {
                    textInput.setTypeface(FontProvider.font8(ImageEdit.this));
                } else if (position == 1) {
                    textInput.setTypeface(FontProvider.font9(ImageEdit.this));
                } else if (position == 2) {
                    textInput.setTypeface(FontProvider.font10(ImageEdit.this));
                } else if (position == 3) {
                    textInput.setTypeface(FontProvider.font11(ImageEdit.this));
                } else if (position == 4) {
                    textInput.setTypeface(FontProvider.font1(ImageEdit.this));
                } else if (position == 5) {
                    textInput.setTypeface(FontProvider.font2(ImageEdit.this));
                } else if (position == 6) {
                    textInput.setTypeface(FontProvider.font3(ImageEdit.this));
                } else if (position == 7) {
                    textInput.setTypeface(FontProvider.font4(ImageEdit.this));
                } else if (position == 8) {
                    textInput.setTypeface(FontProvider.font5(ImageEdit.this));
                } else if (position == 9) {
                    textInput.setTypeface(FontProvider.font6(ImageEdit.this));
                } else if (position == 10) {
                    textInput.setTypeface(FontProvider.font7(ImageEdit.this));
                }
            }
        });

        // Both palettes are cleared and refilled on every dialog open. They must be ready before
        // the four gallery adapters are created further down.
        initTextColors();
        initBackgroundDrawables();

        shadowSeekBar = textDialog.findViewById(R.id.seek_textshader);
        // With a range of 0 to 20 and a start value of 10, the offset runs from -10 to +10 and
        // starts at 0.
        shadowSeekBar.setMax(20);
        shadowSeekBar.setProgress(10);
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 15 gives an offset of 5, which shifts the shadow 5 pixels right and 5
                // down with a blur radius of 5. Progress 3 gives -7, which shifts it up and to the
                // left.
                shadowOffset = progress - 10;
                int shadowValue = 5;
                textInput.setShadowLayer(shadowValue, shadowOffset, shadowOffset, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        opacitySeekBar = textDialog.findViewById(R.id.seek_textopacity);
        // The range 0 to 100 maps onto view alpha 0.0 to 1.0, and starting at 100 leaves the text
        // fully opaque.
        opacitySeekBar.setMax(100);
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 40 gives an alpha of 0.4. This sets the alpha of the whole EditText
                // view, including any background applied to it.
                textInput.setAlpha((float) (progress * 0.01));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        downArrow = textDialog.findViewById(R.id.down_arrow);

        textColorGallery = textDialog.findViewById(R.id.hlv_text_color);
        textBgIcon1 = textDialog.findViewById(R.id.iv1);
        textBgIcon2 = textDialog.findViewById(R.id.iv2);
        shadowGallery = textDialog.findViewById(R.id.hlv_text_shadow);

        bgColorGallery = textDialog.findViewById(R.id.hlv_text_color1);
        bgDrawableGallery = textDialog.findViewById(R.id.hlv_text_color2);
        textBgSwitch = textDialog.findViewById(R.id.switch_text_bg);
        textBgIcon = textDialog.findViewById(R.id.text_bg);
        // The container that is captured when the text is saved. Whatever it shows, including the
        // text background, ends up in the sticker bitmap.
        textFrame = textDialog.findViewById(R.id.text_frm);
        textInput.setBackgroundResource(0);
        textInput.setBackgroundColor(0);

        // Matches the background gallery's visibility to the switch's state when the dialog opens.
        // Because textBgType was just reset to 0, the color branch is the one that runs on open.
        if (textBgSwitch.isChecked()) {
            textBgIcon.setVisibility(View.VISIBLE);
            if (textBgType == 1) {
                textInput.setBackgroundResource(textBgResId);
            } else {
                textInput.setBackgroundColor(textBgColor);
                textColorGallery.setVisibility(View.VISIBLE);
                bgColorGallery.setVisibility(View.VISIBLE);

                textBgIcon1.setVisibility(View.VISIBLE);
                textBgIcon2.setVisibility(View.VISIBLE);
            }
        } else {
            textBgIcon1.setVisibility(View.GONE);
            textBgIcon2.setVisibility(View.GONE);
            textBgIcon.setVisibility(View.GONE);
            bgColorGallery.setVisibility(View.GONE);
            bgDrawableGallery.setVisibility(View.GONE);
            textInput.setBackgroundResource(0);
            textInput.setBackgroundColor(0);
        }

        // Turning the switch on shows both background galleries and reapplies the remembered color
        // or drawable chosen by textBgType. Turning it off hides them and removes the background,
        // but keeps textBgColor and textBgResId for the next time it is switched on.
        textBgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (textBgSwitch.isChecked()) {
                    textBgIcon.setVisibility(View.VISIBLE);
                    bgColorGallery.setVisibility(View.VISIBLE);
                    textBgIcon1.setVisibility(View.VISIBLE);
                    textBgIcon2.setVisibility(View.VISIBLE);
                    bgDrawableGallery.setVisibility(View.VISIBLE);
                    if (textBgType == 1) {
                        textInput.setBackgroundResource(textBgResId);
                    } else {
                        textInput.setBackgroundColor(textBgColor);
                    }
                } else {
                    textBgIcon.setVisibility(View.GONE);
                    bgColorGallery.setVisibility(View.GONE);
                    bgDrawableGallery.setVisibility(View.GONE);
                    textBgIcon1.setVisibility(View.GONE);
                    textBgIcon2.setVisibility(View.GONE);
                    textInput.setBackgroundResource(0);
                    textInput.setBackgroundColor(0);
                }
            }
        });

        // The three color adapters share the one textColors list, so a position from any of these
        // galleries means the same palette entry.
        textColorAdapter = new ColorPickerAdapter(this, textColors);
        shadowAdapter = new ColorSwatchAdapter(this, textColors);
        bgColorAdapter = new ColorAdapter(this, textColors);
        bgDrawableAdapter = new ColorResourceAdapter(this, bgResIds);
        textColorGallery.setAdapter(textColorAdapter);
        bgColorGallery.setAdapter(bgColorAdapter);
        bgDrawableGallery.setAdapter(bgDrawableAdapter);
        shadowGallery.setAdapter(shadowAdapter);


        // A tap sets the shadow color with blur radius 5 and keeps the current offset from the
        // seek bar. It also overwrites selectedTextColor.
        shadowGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
                selectedTextColor = textColors.get(position);
                shadowColor = textColors.get(position);
                textInput.setShadowLayer(5.0f, shadowOffset, shadowOffset, textColors.get(position));
                shadowAdapter.setSelectedPosition(position);
                shadowAdapter.notifyDataSetChanged();
            }
        });

        // Gallery selection also fires when the gallery settles on an item after scrolling, not
        // only on taps. This path applies the same color with a blur radius of 3 instead of 5.
        shadowGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
                selectedTextColor = textColors.get(position);
                shadowColor = textColors.get(position);
                textInput.setShadowLayer(3.0f, shadowOffset, shadowOffset, textColors.get(position));
                shadowAdapter.setSelectedPosition(position);
                shadowAdapter.notifyDataSetChanged();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Choosing a drawable switches textBgType to 1, so a later off-and-on of the background
        // switch restores this drawable rather than a color.
        bgDrawableGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
                textInput.setBackgroundResource(bgResIds.get(position));
                bgDrawableAdapter.setSelectedPosition(position);
                bgDrawableAdapter.notifyDataSetChanged();
                textBgResId = bgResIds.get(position);
                textBgType = 1;
            }
        });

        bgDrawableGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
                textInput.setBackgroundResource(bgResIds.get(position));
                bgDrawableAdapter.setSelectedPosition(position);
                bgDrawableAdapter.notifyDataSetChanged();
                textBgResId = bgResIds.get(position);
                textBgType = 1;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Choosing a color switches textBgType back to 0, so a later toggle of the switch restores
        // this color and not the last drawable.
        bgColorGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
                textInput.setBackgroundColor(textColors.get(position));
                bgColorAdapter.setSelectedPosition(position);
                bgColorAdapter.notifyDataSetChanged();
                textBgColor = textColors.get(position);
                textBgType = 0;
            }
        });

        bgColorGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
                textInput.setBackgroundColor(textColors.get(position));
                bgColorAdapter.setSelectedPosition(position);
                bgColorAdapter.notifyDataSetChanged();
                textBgType = 0;
                textBgColor = textColors.get(position);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The text color and the hint color are set together, so an empty box already previews the
        // chosen color.
        textColorGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
                selectedTextColor = textColors.get(position);
                textInput.setTextColor(textColors.get(position));
                textInput.setHintTextColor(textColors.get(position));
                textColorAdapter.setSelectedPosition(position);
                textColorAdapter.notifyDataSetChanged();
            }
        });

        textColorGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
                selectedTextColor = textColors.get(position);
                textInput.setTextColor(textColors.get(position));
                textInput.setHintTextColor(textColors.get(position));
                textColorAdapter.setSelectedPosition(position);
                textColorAdapter.notifyDataSetChanged();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        textShaderButton = textDialog.findViewById(R.id.txshader);
        shaderIcon = textDialog.findViewById(R.id.iv_shader);

        // The shader button explicitly hides fontPanel after resetIconTints. resetIconTints has
        // already hidden it, so the extra call has no further effect.
        textShaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIconTints();
                shaderIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                shaderPanel.setVisibility(View.VISIBLE);
                fontPanel.setVisibility(View.GONE);
                hideKeyboard(ImageEdit.this);
            }
        });

        textColorButton = textDialog.findViewById(R.id.txcolor);
        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIconTints();
                colorIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                colorPanel.setVisibility(View.VISIBLE);
                hideKeyboard(ImageEdit.this);

            }
        });

        closeButton = textDialog.findViewById(R.id.close);
        pickerText = textDialog.findViewById(R.id.tvpicker);
        textDialog.show();

        // Hides the keyboard only when the input method manager reports itself active, then
        // cancels the dialog. No sticker is added on this path.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputMethodManager.isActive()){
                    hideKeyboard(ImageEdit.this);
                }
                textDialog.cancel();
            }
        });

        // Saves the typed text as a sticker. Empty text keeps the dialog open and shows a prompt
        // instead.
        textSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(ImageEdit.this);

                if (textInput != null && !textInput.getText().toString().equals("")) {
                    textDialog.cancel();
                    // The cursor is hidden before textFrame is drawn so that it does not appear in
                    // the captured bitmap.
                    textInput.setCursorVisible(false);

                    // captureView crops the frame to its drawn pixels, and trimTransparentBitmap
                    // runs the same crop again on that result. The final bitmap becomes a new
                    // sticker that is put into edit mode.
                    Bitmap bitmap = captureView(textFrame);
                    Bitmap trimmedBitmap = trimTransparentBitmap(bitmap);
                    addBitmapSticker(trimmedBitmap);
                } else {
                    Toast.makeText(ImageEdit.this, "Please Add Text...", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Closes the keyboard as the dialog opens and stops the input from opening it on focus;
        // the SDK check is there because setShowSoftInputOnFocus only exists from API 21. After
        // this, only the keyboard button can bring the keyboard up.
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            textInput.setShowSoftInputOnFocus(false);
        // Input type 0 marks the EditText as taking no typed input type. This works together with
        // the line above so that focus alone never requests a keyboard.
        textInput.setInputType(0);
    }

    /**
     * Replaces assetPaths with one entry per file in the given assets folder, each written as
     * folder plus slash plus file name, for example bgs/x.png. If listing throws, assetPaths stays
     * as the empty list created here.
     */
    private void loadAssetPaths(String folderName) {
        assetPaths = new ArrayList<String>();
        try {
            String[] fileList;
            fileList = getResources().getAssets().list(folderName);
            if (fileList != null) {
                for (String file : fileList) {
                    assetPaths.add(folderName + "/" + file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the previous sticker out of edit mode before marking the new one, so that at most one
     * sticker is in edit mode at a time. activeSticker must not be null.
     */
    private void setActiveSticker(StickerView activeSticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = activeSticker;
        selectedSticker.setInEdit(true);
    }

    /**
     * Lists image files directly inside AppPaths.cutoutFolder under the given path, newest
     * first. Subfolders are skipped, and a missing or empty folder gives an empty list.
     */
    private List<Uri> listImageUris(String _workingPath) {

        // Keyed by modification time, so two files with the same lastModified value keep only the
        // one put last. That file's URI replaces the other.
        Map<Long, Uri> urisMap = new HashMap<>();
        // Looks in a cutoutFolder directory directly under the given root. The extra slashes are
        // passed to the File constructor, which normalizes them.
        File dir = new File(_workingPath, "/" + AppPaths.cutoutFolder + "/");
        if (dir.isDirectory()) {
            File[] contents = dir.listFiles();
            if (contents != null && contents.length > 0) {
                for (File file : contents) {
                    if (!file.isDirectory()) {
                        // The test is on the path's ending, not on an extension after a dot. It is
                        // case-sensitive, so png, PNG, jpeg and jpg match while JPG and JPEG do
                        // not.
                        if (file.getAbsolutePath().endsWith("png") ||
                                file.getAbsolutePath().endsWith("PNG") ||
                                file.getAbsolutePath().endsWith("jpeg") ||
                                file.getAbsolutePath().endsWith("jpg")) {
                            urisMap.put(file.lastModified(), Uri.fromFile(file));
                        }
                    }
                }
            }
        }
        if (urisMap.size() == 0) return new ArrayList<>();
        // Sorts the timestamps in ascending order and walks them from the end. For files modified
        // at times 100, 300 and 200, the sorted keys are 100, 200, 300 and the result lists the
        // files at 300, 200, 100.
        List<Long> keys = new ArrayList<>(urisMap.keySet());
        Collections.sort(keys);
        int len = keys.size();
        List<Uri> result = new ArrayList<>();
        for (int i = len - 1; i >= 0; i--) {
            result.add(urisMap.get(keys.get(i)));
        }
        return result;
    }

    /**
     * Adds a sticker built from a drawable resource to canvasFrame and tracks it in stickerViews.
     * The new sticker becomes the only one in edit mode.
     */
    private void addStickerView(int stickerResId) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageResource(stickerResId);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Removes the sticker from the tracking list and from the canvas. The view is only
                // detached here.
                stickerViews.remove(stickerView);
                canvasFrame.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView newTouchedSticker) {
                // Moves edit mode from the current selection to the touched sticker. This is the
                // same swap that setActiveSticker performs.
                selectedSticker.setInEdit(false);
                selectedSticker = newTouchedSticker;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView touchedSticker) {
                // move the touched sticker to the top
                int i = stickerViews.indexOf(touchedSticker);
                // Moves the touched sticker to the end of stickerViews. With A, B, C and A
                // touched, remove(0) returns A, which is appended to give B, C, A. This reorders
                // only the list; the child order inside canvasFrame is not changed here.
                if (i != stickerViews.size() - 1) {
                    stickerViews.add(stickerViews.size(), stickerViews.remove(i));
                }
            }
        });
        // The parameters fill the whole canvas, which gives the sticker view the full area to draw
        // and be touched in.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        canvasFrame.addView(stickerView, params);
        stickerViews.add(stickerView);
        setActiveSticker(stickerView);
    }

    /**
     * Asset paths for the background strip. The click listener reads this list by position, so it
     * must be the same list the current adapter was built from.
     */
    private ArrayList<String> assetPaths;

    /**
     * Writes the bitmap as a timestamped JPEG into AppPaths.saveFolder under external storage
     * and records the full path in savedImagePath. Returns false when the file could not be written.
     */
    private boolean saveImageToCache(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File sdCardDirectory = Environment.getExternalStorageDirectory();
        File dir = new File(sdCardDirectory.getAbsolutePath() + "/" + AppPaths.saveFolder);
        // The boolean result of mkdirs is not checked. If the directory cannot be created, the
        // FileOutputStream below throws and the method returns false.
        dir.mkdirs();
        // The name follows the pattern yyyyMMdd_HHmmss, so two saves in the same second share a
        // file name and the second overwrites the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(dir, timeStamp + ".jpeg");
        String imgpath = "file://" + sdCardDirectory.getAbsolutePath() + "/" + AppPaths.saveFolder + "/" + timeStamp + ".jpeg";
        savedImagePath = sdCardDirectory.getAbsolutePath() + "/" + AppPaths.saveFolder + "/" + timeStamp + ".jpeg";
        Log.d("cache uri=", "" + imgpath);
        // Try-with-resources closes the stream even when compress fails. The JPEG is written at
        // quality 100.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Asks the media scanner to index the new file. This runs only after a successful write.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /**
     * Cleared before filling, so reopening the text dialog does not grow the list past its 11
     * entries.
     */
    private void initBackgroundDrawables() {
        bgResIds.clear();
        bgResIds.add(R.drawable.bg1);
        bgResIds.add(R.drawable.bg2);
        bgResIds.add(R.drawable.bg3);
        bgResIds.add(R.drawable.bg4);
        bgResIds.add(R.drawable.bg5);
        bgResIds.add(R.drawable.bg6);
        bgResIds.add(R.drawable.bg7);
        bgResIds.add(R.drawable.bg8);
        bgResIds.add(R.drawable.bg9);
        bgResIds.add(R.drawable.bg10);
        bgResIds.add(R.drawable.bg11);

    }

    /**
     * Fills 180 palette entries in order: c1 to c50, c61 to c150, and c161 to c200. Clearing first
     * keeps repeated dialog opens from adding the palette again.
     */
    private void initTextColors() {
        textColors.clear();
        textColors.add(getResources().getInteger(R.integer.c1));
        textColors.add(getResources().getInteger(R.integer.c2));
        textColors.add(getResources().getInteger(R.integer.c3));
        textColors.add(getResources().getInteger(R.integer.c4));
        textColors.add(getResources().getInteger(R.integer.c5));
        textColors.add(getResources().getInteger(R.integer.c6));
        textColors.add(getResources().getInteger(R.integer.c7));
        textColors.add(getResources().getInteger(R.integer.c8));
        textColors.add(getResources().getInteger(R.integer.c9));
        textColors.add(getResources().getInteger(R.integer.c10));
        textColors.add(getResources().getInteger(R.integer.c11));
        textColors.add(getResources().getInteger(R.integer.c12));
        textColors.add(getResources().getInteger(R.integer.c13));
        textColors.add(getResources().getInteger(R.integer.c14));
        textColors.add(getResources().getInteger(R.integer.c15));
        textColors.add(getResources().getInteger(R.integer.c16));
        textColors.add(getResources().getInteger(R.integer.c17));
        textColors.add(getResources().getInteger(R.integer.c18));
        textColors.add(getResources().getInteger(R.integer.c19));
        textColors.add(getResources().getInteger(R.integer.c20));
        textColors.add(getResources().getInteger(R.integer.c21));
        textColors.add(getResources().getInteger(R.integer.c22));
        textColors.add(getResources().getInteger(R.integer.c23));
        textColors.add(getResources().getInteger(R.integer.c24));
        textColors.add(getResources().getInteger(R.integer.c25));
        textColors.add(getResources().getInteger(R.integer.c26));
        textColors.add(getResources().getInteger(R.integer.c27));
        textColors.add(getResources().getInteger(R.integer.c28));
        textColors.add(getResources().getInteger(R.integer.c29));
        textColors.add(getResources().getInteger(R.integer.c30));
        textColors.add(getResources().getInteger(R.integer.c31));
        textColors.add(getResources().getInteger(R.integer.c32));
        textColors.add(getResources().getInteger(R.integer.c33));
        textColors.add(getResources().getInteger(R.integer.c34));
        textColors.add(getResources().getInteger(R.integer.c35));
        textColors.add(getResources().getInteger(R.integer.c36));
        textColors.add(getResources().getInteger(R.integer.c37));
        textColors.add(getResources().getInteger(R.integer.c38));
        textColors.add(getResources().getInteger(R.integer.c39));
        textColors.add(getResources().getInteger(R.integer.c40));
        textColors.add(getResources().getInteger(R.integer.c41));
        textColors.add(getResources().getInteger(R.integer.c42));
        textColors.add(getResources().getInteger(R.integer.c43));
        textColors.add(getResources().getInteger(R.integer.c44));
        textColors.add(getResources().getInteger(R.integer.c45));
        textColors.add(getResources().getInteger(R.integer.c46));
        textColors.add(getResources().getInteger(R.integer.c47));
        textColors.add(getResources().getInteger(R.integer.c48));
        textColors.add(getResources().getInteger(R.integer.c49));
        textColors.add(getResources().getInteger(R.integer.c50));
        textColors.add(getResources().getInteger(R.integer.c61));
        textColors.add(getResources().getInteger(R.integer.c62));
        textColors.add(getResources().getInteger(R.integer.c63));
        textColors.add(getResources().getInteger(R.integer.c64));
        textColors.add(getResources().getInteger(R.integer.c65));
        textColors.add(getResources().getInteger(R.integer.c66));
        textColors.add(getResources().getInteger(R.integer.c67));
        textColors.add(getResources().getInteger(R.integer.c68));
        textColors.add(getResources().getInteger(R.integer.c69));
        textColors.add(getResources().getInteger(R.integer.c70));
        textColors.add(getResources().getInteger(R.integer.c71));
        textColors.add(getResources().getInteger(R.integer.c72));
        textColors.add(getResources().getInteger(R.integer.c73));
        textColors.add(getResources().getInteger(R.integer.c74));
        textColors.add(getResources().getInteger(R.integer.c75));
        textColors.add(getResources().getInteger(R.integer.c76));
        textColors.add(getResources().getInteger(R.integer.c77));
        textColors.add(getResources().getInteger(R.integer.c78));
        textColors.add(getResources().getInteger(R.integer.c79));
        textColors.add(getResources().getInteger(R.integer.c80));
        textColors.add(getResources().getInteger(R.integer.c81));
        textColors.add(getResources().getInteger(R.integer.c82));
        textColors.add(getResources().getInteger(R.integer.c83));
        textColors.add(getResources().getInteger(R.integer.c84));
        textColors.add(getResources().getInteger(R.integer.c85));
        textColors.add(getResources().getInteger(R.integer.c86));
        textColors.add(getResources().getInteger(R.integer.c87));
        textColors.add(getResources().getInteger(R.integer.c88));
        textColors.add(getResources().getInteger(R.integer.c89));
        textColors.add(getResources().getInteger(R.integer.c90));
        textColors.add(getResources().getInteger(R.integer.c91));
        textColors.add(getResources().getInteger(R.integer.c92));
        textColors.add(getResources().getInteger(R.integer.c93));
        textColors.add(getResources().getInteger(R.integer.c94));
        textColors.add(getResources().getInteger(R.integer.c95));
        textColors.add(getResources().getInteger(R.integer.c96));
        textColors.add(getResources().getInteger(R.integer.c97));
        textColors.add(getResources().getInteger(R.integer.c98));
        textColors.add(getResources().getInteger(R.integer.c99));
        textColors.add(getResources().getInteger(R.integer.c100));
        textColors.add(getResources().getInteger(R.integer.c101));
        textColors.add(getResources().getInteger(R.integer.c102));
        textColors.add(getResources().getInteger(R.integer.c103));
        textColors.add(getResources().getInteger(R.integer.c104));
        textColors.add(getResources().getInteger(R.integer.c105));
        textColors.add(getResources().getInteger(R.integer.c106));
        textColors.add(getResources().getInteger(R.integer.c107));
        textColors.add(getResources().getInteger(R.integer.c108));
        textColors.add(getResources().getInteger(R.integer.c109));
        textColors.add(getResources().getInteger(R.integer.c110));
        textColors.add(getResources().getInteger(R.integer.c111));
        textColors.add(getResources().getInteger(R.integer.c112));
        textColors.add(getResources().getInteger(R.integer.c113));
        textColors.add(getResources().getInteger(R.integer.c114));
        textColors.add(getResources().getInteger(R.integer.c115));
        textColors.add(getResources().getInteger(R.integer.c116));
        textColors.add(getResources().getInteger(R.integer.c117));
        textColors.add(getResources().getInteger(R.integer.c118));
        textColors.add(getResources().getInteger(R.integer.c119));
        textColors.add(getResources().getInteger(R.integer.c120));
        textColors.add(getResources().getInteger(R.integer.c121));
        textColors.add(getResources().getInteger(R.integer.c122));
        textColors.add(getResources().getInteger(R.integer.c123));
        textColors.add(getResources().getInteger(R.integer.c124));
        textColors.add(getResources().getInteger(R.integer.c125));
        textColors.add(getResources().getInteger(R.integer.c126));
        textColors.add(getResources().getInteger(R.integer.c127));
        textColors.add(getResources().getInteger(R.integer.c128));
        textColors.add(getResources().getInteger(R.integer.c129));
        textColors.add(getResources().getInteger(R.integer.c130));
        textColors.add(getResources().getInteger(R.integer.c131));
        textColors.add(getResources().getInteger(R.integer.c132));
        textColors.add(getResources().getInteger(R.integer.c133));
        textColors.add(getResources().getInteger(R.integer.c134));
        textColors.add(getResources().getInteger(R.integer.c135));
        textColors.add(getResources().getInteger(R.integer.c136));
        textColors.add(getResources().getInteger(R.integer.c137));
        textColors.add(getResources().getInteger(R.integer.c138));
        textColors.add(getResources().getInteger(R.integer.c139));
        textColors.add(getResources().getInteger(R.integer.c140));
        textColors.add(getResources().getInteger(R.integer.c141));
        textColors.add(getResources().getInteger(R.integer.c142));
        textColors.add(getResources().getInteger(R.integer.c143));
        textColors.add(getResources().getInteger(R.integer.c144));
        textColors.add(getResources().getInteger(R.integer.c145));
        textColors.add(getResources().getInteger(R.integer.c146));
        textColors.add(getResources().getInteger(R.integer.c147));
        textColors.add(getResources().getInteger(R.integer.c148));
        textColors.add(getResources().getInteger(R.integer.c149));
        textColors.add(getResources().getInteger(R.integer.c150));
        textColors.add(getResources().getInteger(R.integer.c161));
        textColors.add(getResources().getInteger(R.integer.c162));
        textColors.add(getResources().getInteger(R.integer.c163));
        textColors.add(getResources().getInteger(R.integer.c164));
        textColors.add(getResources().getInteger(R.integer.c165));
        textColors.add(getResources().getInteger(R.integer.c166));
        textColors.add(getResources().getInteger(R.integer.c167));
        textColors.add(getResources().getInteger(R.integer.c168));
        textColors.add(getResources().getInteger(R.integer.c169));
        textColors.add(getResources().getInteger(R.integer.c170));
        textColors.add(getResources().getInteger(R.integer.c171));
        textColors.add(getResources().getInteger(R.integer.c172));
        textColors.add(getResources().getInteger(R.integer.c173));
        textColors.add(getResources().getInteger(R.integer.c174));
        textColors.add(getResources().getInteger(R.integer.c175));
        textColors.add(getResources().getInteger(R.integer.c176));
        textColors.add(getResources().getInteger(R.integer.c177));
        textColors.add(getResources().getInteger(R.integer.c178));
        textColors.add(getResources().getInteger(R.integer.c179));
        textColors.add(getResources().getInteger(R.integer.c180));
        textColors.add(getResources().getInteger(R.integer.c181));
        textColors.add(getResources().getInteger(R.integer.c182));
        textColors.add(getResources().getInteger(R.integer.c183));
        textColors.add(getResources().getInteger(R.integer.c184));
        textColors.add(getResources().getInteger(R.integer.c185));
        textColors.add(getResources().getInteger(R.integer.c186));
        textColors.add(getResources().getInteger(R.integer.c187));
        textColors.add(getResources().getInteger(R.integer.c188));
        textColors.add(getResources().getInteger(R.integer.c189));
        textColors.add(getResources().getInteger(R.integer.c190));
        textColors.add(getResources().getInteger(R.integer.c191));
        textColors.add(getResources().getInteger(R.integer.c192));
        textColors.add(getResources().getInteger(R.integer.c193));
        textColors.add(getResources().getInteger(R.integer.c194));
        textColors.add(getResources().getInteger(R.integer.c195));
        textColors.add(getResources().getInteger(R.integer.c196));
        textColors.add(getResources().getInteger(R.integer.c197));
        textColors.add(getResources().getInteger(R.integer.c198));
        textColors.add(getResources().getInteger(R.integer.c199));
        textColors.add(getResources().getInteger(R.integer.c200));
    }

    /**
     * Looks up the main toolbar, panels and canvas views and registers this activity as their
     * click listener. It must run after setContentView and before initEffectViews, which relies on
     * effectScroll found here.
     */
    private void initMainViews() {
        animatedLayout = findViewById(R.id.llll);
        animatedLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.righttoleft));

        backButton = findViewById(R.id.Back);
        backButton.setOnClickListener(this);
        noneButton = findViewById(R.id.img_non);
        noneButton.setOnClickListener(this);
        noneCutButton = findViewById(R.id.img_non_cut);
        noneCutButton.setOnClickListener(this);
        galleryButton = findViewById(R.id.img_gallary);
        galleryCutButton = findViewById(R.id.img_gallary_cut);
        galleryButton.setOnClickListener(this);

        galleryCutButton.setOnClickListener(this);
        backgroundPanel = findViewById(R.id.llbg);
        cutoutPanel = findViewById(R.id.llbg_cut);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        effectScroll = findViewById(R.id.HL_Effact);
        canvasFrame = findViewById(R.id.frame_main);
        canvasFrame.setOnClickListener(new CanvasClickListener(this));
        backgroundImage = findViewById(R.id.imgbg);
        mainImage = findViewById(R.id.imagestic);
        // Shows the cut-out currently in Start_Activity.pickedBitmap and lets ImageTouchListener
        // handle touches on it.
        mainImage.setImageBitmap(Start_Activity.pickedBitmap);
        mainImage.setOnTouchListener(new ImageTouchListener());
        backgroundList = findViewById(R.id.HLbgs);
        cutoutList = findViewById(R.id.HLbgs_cut);
        backgroundsButton = findViewById(R.id.backgrounds);
        backgroundsButton.setOnClickListener(this);
        eraseButton = findViewById(R.id.Eraseimages);
        eraseButton.setOnClickListener(this);
        cutoutButton = findViewById(R.id.cutout);
        cutoutButton.setOnClickListener(this);
        stickerButton = findViewById(R.id.llsticker);
        stickerButton.setOnClickListener(this);
        textButton = findViewById(R.id.lltext);
        textButton.setOnClickListener(this);
        effectButton = findViewById(R.id.lleffect);
        effectButton.setOnClickListener(this);
        // Without a cut-out, the none-cut button gets the same aaa highlight used to mark a chosen
        // effect, showing that nothing is selected.
        if (Start_Activity.pickedBitmap == null) {
              noneCutButton.setBackgroundResource(R.drawable.aaa);
        }
    }


    /**
     * Binds the 18 effect thumbnails, original plus 17 filters, together with the layouts that
     * frame them.
     */
    private void initEffectViews() {
        effectOriginalView = findViewById(R.id.ef_original);
        effectOriginalView.setOnClickListener(this);

        effect1View = findViewById(R.id.ef1);
        effect1View.setOnClickListener(this);
        effect2View = findViewById(R.id.ef2);
        effect2View.setOnClickListener(this);
        effect4View = findViewById(R.id.ef4);
        effect4View.setOnClickListener(this);
        effect5View = findViewById(R.id.ef5);
        effect5View.setOnClickListener(this);
        effect6View = findViewById(R.id.ef6);
        effect6View.setOnClickListener(this);
        effect7View = findViewById(R.id.ef7);
        effect7View.setOnClickListener(this);

        effect9View = findViewById(R.id.ef9);
        effect9View.setOnClickListener(this);

        effect12View = findViewById(R.id.ef12);
        effect12View.setOnClickListener(this);
        effect14View = findViewById(R.id.ef14);
        effect14View.setOnClickListener(this);
        effect15View = findViewById(R.id.ef15);
        effect15View.setOnClickListener(this);
        effect16View = findViewById(R.id.ef16);
        effect16View.setOnClickListener(this);
        effect17View = findViewById(R.id.ef17);
        effect17View.setOnClickListener(this);
        effect18View = findViewById(R.id.ef18);
        effect18View.setOnClickListener(this);
        effect19View = findViewById(R.id.ef19);
        effect19View.setOnClickListener(this);
        effect20View = findViewById(R.id.ef20);
        effect20View.setOnClickListener(this);
        effect21View = findViewById(R.id.ef21);
        effect21View.setOnClickListener(this);
        effect22View = findViewById(R.id.ef22);
        effect22View.setOnClickListener(this);

        originalEffectLayout = findViewById(R.id.ll_original);
        effect1Layout = findViewById(R.id.ll_1);
        effect2Layout = findViewById(R.id.ll_2);
        effect4Layout = findViewById(R.id.ll_4);
        effect5Layout = findViewById(R.id.ll_5);
        effect6Layout = findViewById(R.id.ll_6);
        effect7Layout = findViewById(R.id.ll_7);
        effect9Layout = findViewById(R.id.ll_9);
        effect12Layout = findViewById(R.id.ll_12);
        effect14Layout = findViewById(R.id.ll_14);
        effect15Layout = findViewById(R.id.ll_15);
        effect16Layout = findViewById(R.id.ll_16);
        effect17Layout = findViewById(R.id.ll_17);
        effect18Layout = findViewById(R.id.ll_18);
        effect19Layout = findViewById(R.id.ll_19);
        effect20Layout = findViewById(R.id.ll_20);
        effect21Layout = findViewById(R.id.ll_21);
        effect22Layout = findViewById(R.id.ll_22);



        // Each thumbnail gets the same filter that its click applies to the canvas, so the strip
        // previews every effect.
        EffectFilters.applyOriginal(effectOriginalView);
        EffectFilters.applyEffect1(effect1View);
        EffectFilters.applyEffect2(effect2View);
        EffectFilters.applyEffect4(effect4View);
        EffectFilters.applyEffect5(effect5View);
        EffectFilters.applyEffect6(effect6View);
        EffectFilters.applyEffect7(effect7View);
        EffectFilters.applyEffect9(effect9View);
        EffectFilters.applyEffect12(effect12View);
        EffectFilters.applyEffect14(effect14View);
        EffectFilters.applyEffect15(effect15View);
        EffectFilters.applyEffect16(effect16View);
        EffectFilters.applyEffect17(effect17View);
        EffectFilters.applyEffect18(effect18View);
        EffectFilters.applyEffect19(effect19View);
        EffectFilters.applyEffect20(effect20View);
        EffectFilters.applyEffect21(effect21View);
        EffectFilters.applyEffect22(effect22View);

        // The effect strip starts hidden, and the effect button toggles it.
        effectScroll.setVisibility(View.GONE);
    }

    /**
     * Captures the composed canvas, writes it to storage and opens the share screen; a failed
     * write shows a message instead. The share screen's RESULT_OK closes this editor through
     * request code 111.
     */
    private void saveAndShare() {
        Log.v("TAG", "saveImageInCache is called");
        // Captures the whole canvas, meaning the background, the cut-out and every sticker,
        // cropped to its non-transparent area.
        screenshotBitmap = captureView(canvasFrame);
        if (!saveImageToCache(screenshotBitmap)) {
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(new Intent(this, S_ShareActivity.class), 111);
    }

    /**
     * Returns the text dialog's tool row to its neutral state: all four icons white and all three
     * panels hidden. Each tool button then highlights only itself.
     */
    private void resetIconTints() {
        fontIcon.setColorFilter(Color.WHITE);
        keyboardIcon.setColorFilter(Color.WHITE);
        colorIcon.setColorFilter(Color.WHITE);
        shaderIcon.setColorFilter(Color.WHITE);
        colorPanel.setVisibility(View.GONE);
        fontPanel.setVisibility(View.GONE);
        shaderPanel.setVisibility(View.GONE);
    }

    /**
     * Clears the highlight from every effect frame, so that exactly one frame carries the aaa
     * drawable after an effect is chosen.
     */
    private void clearEffectBackgrounds() {
        originalEffectLayout.setBackgroundDrawable(null);
        effect1Layout.setBackgroundDrawable(null);
        effect2Layout.setBackgroundDrawable(null);
        effect4Layout.setBackgroundDrawable(null);
        effect5Layout.setBackgroundDrawable(null);
        effect6Layout.setBackgroundDrawable(null);
        effect7Layout.setBackgroundDrawable(null);
        effect9Layout.setBackgroundDrawable(null);
        effect12Layout.setBackgroundDrawable(null);
        effect14Layout.setBackgroundDrawable(null);
        effect15Layout.setBackgroundDrawable(null);
        effect16Layout.setBackgroundDrawable(null);
        effect17Layout.setBackgroundDrawable(null);
        effect18Layout.setBackgroundDrawable(null);
        effect19Layout.setBackgroundDrawable(null);
        effect20Layout.setBackgroundDrawable(null);
        effect21Layout.setBackgroundDrawable(null);
        effect22Layout.setBackgroundDrawable(null);
    }

    /**
     * Opens a chooser for any image. Its result arrives in onActivityResult with code 4, which
     * crops it for use as the background.
     */
    private void pickImage() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        startActivityForResult(Intent.createChooser(pickPhoto, "Select an Image"), 4);
    }

    /**
     * Same chooser as pickImage, but its result arrives with code 5, which sends it through
     * FreeCropActivity to become the cut-out.
     */
    private void pickCutoutImage() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        startActivityForResult(Intent.createChooser(pickPhoto, "Select an Image"), 5);
    }
    /**
     * The erase and sticker buttons from the main toolbar.
     */
    private LinearLayout eraseButton, stickerButton;

    /**
     * Fills the 31 sticker ids in grid order. The list is not cleared first, so it relies on being
     * called once, from onCreate.
     */
    private void initStickerIds() {
        stickerResIds.add(R.drawable.s1);
        stickerResIds.add(R.drawable.s2);
        stickerResIds.add(R.drawable.s3);
        stickerResIds.add(R.drawable.s4);
        stickerResIds.add(R.drawable.s5);
        stickerResIds.add(R.drawable.s6);
        stickerResIds.add(R.drawable.s7);
        stickerResIds.add(R.drawable.s8);
        stickerResIds.add(R.drawable.s9);
        stickerResIds.add(R.drawable.s10);
        stickerResIds.add(R.drawable.s11);
        stickerResIds.add(R.drawable.s29);
        stickerResIds.add(R.drawable.s30);
        stickerResIds.add(R.drawable.s12);
        stickerResIds.add(R.drawable.s13);
        stickerResIds.add(R.drawable.s14);
        stickerResIds.add(R.drawable.s15);
        stickerResIds.add(R.drawable.s16);
        stickerResIds.add(R.drawable.s17);
        stickerResIds.add(R.drawable.s18);
        stickerResIds.add(R.drawable.s19);
        stickerResIds.add(R.drawable.s20);
        stickerResIds.add(R.drawable.s21);
        stickerResIds.add(R.drawable.s22);
        stickerResIds.add(R.drawable.s23);
        stickerResIds.add(R.drawable.s24);
        stickerResIds.add(R.drawable.s25);
        stickerResIds.add(R.drawable.s26);
        stickerResIds.add(R.drawable.s27);
        stickerResIds.add(R.drawable.s28);
        stickerResIds.add(R.drawable.s31);
    }

    /**
     * Builds a new list each call. The order here, font8 to font11 and then font1 to font7, is the
     * order the font list shows and the order its click mapping assumes.
     */
    private void initFonts() {
        fonts = new ArrayList<>();

        fonts.add(FontProvider.font8(getApplicationContext()));
        fonts.add(FontProvider.font9(getApplicationContext()));
        fonts.add(FontProvider.font10(getApplicationContext()));
        fonts.add(FontProvider.font11(getApplicationContext()));
        fonts.add(FontProvider.font1(getApplicationContext()));
        fonts.add(FontProvider.font2(getApplicationContext()));
        fonts.add(FontProvider.font3(getApplicationContext()));
        fonts.add(FontProvider.font4(getApplicationContext()));
        fonts.add(FontProvider.font5(getApplicationContext()));
        fonts.add(FontProvider.font6(getApplicationContext()));
        fonts.add(FontProvider.font7(getApplicationContext()));

    }

    /**
     * Shows a non-cancelable progress dialog, starts loading a full-screen interstitial ad, and
     * shows the ad as soon as it loads. A five-second timer closes the dialog if nothing has
     * happened by then.
     */
    private void loadInterstitialAd() {
        adProgressDialog = new ProgressDialog(this, R.style.s_FbAdDialogStyle);
        adProgressDialog.setMessage("Loading Ads..");
        adProgressDialog.show();

        Handler handler = new Handler();
        // After 5000 ms, a dialog that is still showing means the ad has neither loaded nor
        // failed. Clearing interstitialAd then makes the null check in onAdLoaded skip any late
        // arrival, so the ad cannot appear after the user has moved on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adProgressDialog.isShowing()) {
                    adProgressDialog.dismiss();
                    interstitialAd = null;
                }
            }
        }, 5000);


        // The dialog cannot be dismissed by the user, so only the timer, onError or onAdLoaded
        // close it.
        adProgressDialog.setCancelable(false);
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                interstitialAd = null;
                adProgressDialog.dismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The null check is what lets the five-second timer cancel a late ad. The ad is
                // shown only if the timer has not already cleared the field.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    adProgressDialog.dismiss();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Drops the reference once the user closes the ad. onDestroy then finds nothing to
                // clear.
                interstitialAd = null;
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }


        });
        interstitialAd.loadAd();
    }


    /**
     * The container drawn into a bitmap when text is saved. It is assigned each time
     * showTextDialog runs.
     */
    private FrameLayout textFrame;

    /**
     * Returns the smallest sub-bitmap that contains every pixel with a non-zero alpha, or null if
     * all pixels are transparent. It scans every pixel with getPixel, so the cost grows with width
     * times height.
     */
    Bitmap trimTransparentBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        int minX = width;
        int minY = height;
        int maxX = -1;
        int maxY = -1;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Shifting the packed ARGB value right by 24 and masking with 0xFF isolates the
                // alpha byte. A pixel of 0x80FF0000 gives an alpha of 128, so it counts as
                // visible.
                int pixelAlpha = (source.getPixel(x, y) >> 24) & 0xFF;
                if (pixelAlpha > 0) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }

        // The start values, min at the full size and max at -1, stay unchanged only when no pixel
        // is visible. The max value then stays below the min value and the method returns null.
        if (maxX < minX || maxY < minY) {
            // If there are no non-transparent pixels, return null
            return null;
        }

        // The bounds are inclusive, so one is added. Visible pixels spanning x 1 to 2 and y 1 to 2
        // give a 2 by 2 crop at (1, 1) from a 4 by 3 source.
        int newWidth = maxX - minX + 1;
        int newHeight = maxY - minY + 1;
        Bitmap trimmedBitmap = Bitmap.createBitmap(source, minX, minY, newWidth, newHeight);

        return trimmedBitmap;
    }

    /**
     * Loads the tapped saved cut-out as the current image, clears the none highlight, and marks
     * the tapped thumbnail.
     */
    @Override
    public void onUriSelected(int position, Uri uri) {
        try {
            // If decoding throws, pickedBitmap, the shown cut-out and the marked thumbnail all
            // stay as they were.
            Start_Activity.pickedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Removes the none-cut highlight, because a cut-out is now shown.
        noneCutButton.setBackgroundResource(0);
        mainImage.setImageBitmap(Start_Activity.pickedBitmap);
        cutoutAdapter.setSelectedPosition(position);
        cutoutAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores its activity argument and hides the keyboard using textInput's window token. It
     * therefore needs textInput and inputMethodManager, which are set only after showTextDialog
     * has run.
     */
    public void hideKeyboard(Activity activity) {
        inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }

    /**
     * Performs the same inclusive non-transparent bounding-box crop as trimTransparentBitmap, also
     * returning null when every pixel is transparent. captureView uses this method.
     */
    Bitmap trimBitmapBounds(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int minX = width;
        int minY = height;
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (((source.getPixel(x, y) >> 24) & 255) > 0) {
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }
        if (maxX < minX || maxY < minY) {
            return null;
        }
        return Bitmap.createBitmap(source, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Adds a bitmap-based sticker, such as rendered text, to canvasFrame. Its delete, edit and
     * bring-to-top callbacks work the same way as those in addStickerView. The new sticker is put
     * into edit mode.
     */
    public void addBitmapSticker(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                canvasFrame.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView newTouchedSticker) {
                selectedSticker.setInEdit(false);
                selectedSticker = newTouchedSticker;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView touchedSticker) {
                int i = stickerViews.indexOf(touchedSticker);
                if (i == stickerViews.size() - 1) {
                    return;
                }
                stickerViews.add(stickerViews.size(), stickerViews.remove(i));
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        FrameLayout.LayoutParams stickerParams = new FrameLayout.LayoutParams(200, 200, Gravity.CENTER);
        stickerView.setLayoutParams(stickerParams);
        canvasFrame.addView(stickerView, params);
        stickerViews.add(stickerView);
        setActiveSticker(stickerView);
    }


    /**
     * Opens a translucent grid of the stickers in stickerResIds. Tapping a cell adds that sticker
     * to the canvas and closes the dialog, and the back image closes it without adding anything.
     */
    public void showStickerDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sticker_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        ImageView img = dialog.findViewById(R.id.back_dialog);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerResIds);
        GridView gridstickerlist = dialog.findViewById(R.id.gridStickerList);
        gridstickerlist.setAdapter(stickerAdapter);
        gridstickerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes stickerResIds, which is the same list the adapter
                // displays.
                addStickerView(stickerResIds.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Handles the returns from the picker, crop, erase and share screens by request code. Images
     * come back through static fields rather than through the intent. Only the eraseMode reset
     * runs for results other than RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The erase round that the Erase button started ends here, whatever its result.
        if (requestCode == 999) {
            eraseMode = false;
        }
        // Every case below runs only when the called screen reports success. A cancelled pick or
        // crop leaves the canvas unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4:
                    try {
                        // The picked image is handed to CropActivity through the static cropBitmap
                        // rather than the intent. Case 156 then shows whatever cropBitmap holds on
                        // return. If decoding throws, CropActivity is not opened.
                        cropBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    startActivityForResult(new Intent(ImageEdit.this, CropActivity.class), 156);
                    break;
                case 5:
                    // The picked URI and its decoded bitmap are stored in the static fields that
                    // FreeCropActivity reads. If opening the stream throws, FreeCropActivity is
                    // not started.
                    S_SecondSplashActivity.pickedImageUri = data.getData();
                    try (InputStream in = getContentResolver().openInputStream(S_SecondSplashActivity.pickedImageUri)) {
                        Start_Activity.pickedBitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The result returns as code 151, which shows whatever
                    // Start_Activity.pickedBitmap holds at that point.
                    Intent i=new Intent(this, FreeCropActivity.class);
                    startActivityForResult(i, 151);

                    break;
                case 151:
                    // Shows the cut-out as it stands after free cropping.
                    mainImage.setImageBitmap(Start_Activity.pickedBitmap);
                    break;
                case 203:
                    // Reads the cropped image's URI from the CropImage result, decodes it into
                    // cropBitmap and shows it as the background. A decode failure is only logged
                    // and leaves the background unchanged.
                    cropUri = CropImage.getActivityResult(data).getUri();
                    try {
                        cropBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cropUri);
                        backgroundImage.setImageBitmap(cropBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case 156:
                    // Shows the cropped background that CropActivity left in cropBitmap.
                    backgroundImage.setImageBitmap(cropBitmap);
                    break;
                case 999:
                    // Shows the cut-out as it stands after erasing.
                    mainImage.setImageBitmap(Start_Activity.pickedBitmap);
                    break;
                case 111:
                    // Passes the share screen's success on to this screen's own caller and closes
                    // the editor.
                    setResult(RESULT_OK);
                    finish();
            }
        }
    }

    /**
     * Closes the editor without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Single click handler for the toolbar, panel and effect buttons, dispatching on the view id.
     * Each panel button hides the other panels, so at most one of the background, cut-out and
     * effect panels is open at a time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cutout:
                // Toggles the cut-out panel. Opening it builds a new adapter from the cutoutUris
                // list read in onCreate and hides the background and effect panels.
                eraseMode = false;
                if (cutoutPanel.getVisibility() == View.GONE) {
                    cutoutPanel.setVisibility(View.VISIBLE);
                    cutoutList.setVisibility(View.VISIBLE);
                    cutoutAdapter = new UriThumbAdapter(cutoutUris, this, this);
                    cutoutList.setAdapter(cutoutAdapter);
                    backgroundList.setVisibility(View.GONE);
                    effectScroll.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);

                } else {
                    effectScroll.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                    cutoutPanel.setVisibility(View.GONE);

                }
                break;
            // Closes the background panel and takes the selected sticker out of edit mode, so the
            // capture shows the stickers outside edit mode. It then saves, first checking storage
            // permission on API 23 and above.
            case R.id.save:
                backgroundPanel.setVisibility(View.GONE);
                backgroundList.setVisibility(View.GONE);
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    saveAndShare();
                } else {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        saveAndShare();
                    } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // Asks for storage write permission with permissionRequestCode. The save
                        // does not run on this path.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                }
                break;
            // Toggles the effect strip. Both branches hide the background and cut-out panels.
            case R.id.lleffect:
                backgroundList.setVisibility(View.GONE);

                if (effectScroll.getVisibility() == View.GONE) {
                    effectScroll.setVisibility(View.VISIBLE);
                    backgroundPanel.setVisibility(View.GONE);
                    cutoutPanel.setVisibility(View.GONE);
                } else {
                    effectScroll.setVisibility(View.GONE);
                    cutoutPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                }
                break;
            // Opening the panel reloads the bgs asset list and builds a new adapter and click
            // listener over it. This keeps assetPaths and the adapter in step.
            case R.id.backgrounds:
                if (backgroundPanel.getVisibility() == View.GONE) {
                    backgroundPanel.setVisibility(View.VISIBLE);
                    backgroundList.setVisibility(View.VISIBLE);
                    loadAssetPaths("bgs");
                    backgroundAdapter = new AssetThumbAdapter(assetPaths, this);
                    backgroundList.setAdapter(backgroundAdapter);
                    backgroundList.setOnItemClickListener(new BackgroundItemClickListener(this));
                    effectScroll.setVisibility(View.GONE);
                    cutoutPanel.setVisibility(View.GONE);
                    cutoutList.setVisibility(View.GONE);
                } else {
                    backgroundPanel.setVisibility(View.GONE);
                    cutoutPanel.setVisibility(View.GONE);
                    effectScroll.setVisibility(View.GONE);
                }
                break;
            // Each effect case applies one filter to both the background and the cut-out, so the
            // two layers keep the same look. It then moves the aaa highlight to that effect's
            // frame. A later effect replaces the earlier one; filters are not stacked here.
            case R.id.ef_original:
                EffectFilters.applyOriginal(backgroundImage);
                EffectFilters.applyOriginal(mainImage);
                clearEffectBackgrounds();
                originalEffectLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));
                break;
            case R.id.ef1:
                EffectFilters.applyEffect1(backgroundImage);
                EffectFilters.applyEffect1(mainImage);
                clearEffectBackgrounds();
                effect1Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));
                break;
            case R.id.ef2:
                EffectFilters.applyEffect2(backgroundImage);
                EffectFilters.applyEffect2(mainImage);
                clearEffectBackgrounds();
                effect2Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));

                break;
            case R.id.ef4:
                EffectFilters.applyEffect4(backgroundImage);
                EffectFilters.applyEffect4(mainImage);
                clearEffectBackgrounds();
                effect4Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));

                break;
            case R.id.ef5:
                EffectFilters.applyEffect5(backgroundImage);
                EffectFilters.applyEffect5(mainImage);
                clearEffectBackgrounds();
                effect5Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));

                break;
            case R.id.ef6:
                EffectFilters.applyEffect6(backgroundImage);
                EffectFilters.applyEffect6(mainImage);
                clearEffectBackgrounds();
                effect6Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));

                break;
            case R.id.ef7:
                EffectFilters.applyEffect7(backgroundImage);
                EffectFilters.applyEffect7(mainImage);
                clearEffectBackgrounds();
                effect7Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));
                break;
            case R.id.ef9:
                EffectFilters.applyEffect9(backgroundImage);
                EffectFilters.applyEffect9(mainImage);
                clearEffectBackgrounds();
                effect9Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));


                break;
            case R.id.ef12:
                EffectFilters.applyEffect12(backgroundImage);
                EffectFilters.applyEffect12(mainImage);
                clearEffectBackgrounds();
                effect12Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));

                break;
            case R.id.ef14:
                EffectFilters.applyEffect14(backgroundImage);
                EffectFilters.applyEffect14(mainImage);
                clearEffectBackgrounds();
                effect14Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));

                break;
            case R.id.ef15:
                EffectFilters.applyEffect15(backgroundImage);
                EffectFilters.applyEffect15(mainImage);
                clearEffectBackgrounds();
                effect15Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));
                break;
            case R.id.ef16:
                EffectFilters.applyEffect16(backgroundImage);
                EffectFilters.applyEffect16(mainImage);
                clearEffectBackgrounds();
                effect16Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));

                break;
            case R.id.ef17:
                EffectFilters.applyEffect17(backgroundImage);
                EffectFilters.applyEffect17(mainImage);
                clearEffectBackgrounds();
                effect17Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));

                break;
            case R.id.ef18:
                EffectFilters.applyEffect18(backgroundImage);
                EffectFilters.applyEffect18(mainImage);
                clearEffectBackgrounds();
                effect18Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));

                break;
            case R.id.ef19:
                EffectFilters.applyEffect19(backgroundImage);
                EffectFilters.applyEffect19(mainImage);
                clearEffectBackgrounds();
                effect19Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));

                break;
            case R.id.ef20:
                EffectFilters.applyEffect20(backgroundImage);
                EffectFilters.applyEffect20(mainImage);
                clearEffectBackgrounds();
                effect20Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));
                break;
            case R.id.ef21:
                EffectFilters.applyEffect21(backgroundImage);
                EffectFilters.applyEffect21(mainImage);
                clearEffectBackgrounds();
                effect21Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));
                break;
            case R.id.ef22:
                EffectFilters.applyEffect22(backgroundImage);
                EffectFilters.applyEffect22(mainImage);
                clearEffectBackgrounds();
                effect22Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa));
                break;
            case R.id.Back:
                onBackPressed();
                break;
            case R.id.img_gallary:
                pickImage();
                break;
            // Removes the background image and leaves any effect setting on the view as it is.
            case R.id.img_non:
                backgroundImage.setImageBitmap(null);
                break;
            // Clears the shown cut-out and highlights the none button. Start_Activity.pickedBitmap
            // is not cleared here, so the erase button still treats an image as selected.
            case R.id.img_non_cut:

                noneCutButton.setBackgroundResource(R.drawable.aaa);
                mainImage.setImageBitmap(null);
                cutoutAdapter.notifyDataSetChanged();
                break;
            // Closes all bottom panels before opening the text dialog, which builds its views
            // fresh on each open.
            case R.id.lltext:
                backgroundPanel.setVisibility(View.GONE);
                cutoutPanel.setVisibility(View.GONE);
                effectScroll.setVisibility(View.GONE);
                showTextDialog(this);
                break;
            case R.id.llsticker:
                backgroundPanel.setVisibility(View.GONE);
                cutoutPanel.setVisibility(View.GONE);
                effectScroll.setVisibility(View.GONE);
                showStickerDialog();
                break;
            case R.id.img_gallary_cut:
                pickCutoutImage();
                break;
            // Erasing needs a cut-out in Start_Activity.pickedBitmap. The result returns as code
            // 999, which also resets eraseMode.
            case R.id.Eraseimages:
                if (Start_Activity.pickedBitmap != null) {
                    effectScroll.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                    cutoutPanel.setVisibility(View.GONE);

                    eraseMode = true;
                    startActivityForResult(new Intent(this, EraseActivity.class), 999);
                } else {
                    Toast.makeText(this, "Please Select Image First", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Sets the layout first, because every init method below looks up views in it. It starts the
     * ad load, binds the views, fills the sticker ids and reads the saved cut-outs from external
     * storage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);

        loadInterstitialAd();

        initMainViews();
        // Replaces the list created at field initialization. No sticker exists yet at this point,
        // so nothing tracked is lost.
        stickerViews = new ArrayList<>();

        initEffectViews();
        initStickerIds();
        // Reads the saved cut-outs once, newest first, from the cutoutFolder directory under the
        // external storage root.
        cutoutUris = listImageUris(Environment.getExternalStorageDirectory().getPath());
        Log.e("ppppp", "onCreate: " + cutoutUris.size());
    }

    /**
     * Drops the reference to the interstitial ad when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd = null;

        }
    }

    /**
     * Handles taps on the bare canvas by taking the selected sticker out of edit mode. The
     * selection itself is kept, so later edits still start from it.
     */
    class CanvasClickListener implements View.OnClickListener {
        final ImageEdit activity;

        CanvasClickListener(ImageEdit activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
        }
    }

    /**
     * Marks the tapped background thumbnail, then decodes the asset at the same position in
     * assetPaths and shows it behind the cut-out.
     */
    class BackgroundItemClickListener implements AdapterView.OnItemClickListener {
        final ImageEdit activity;

        BackgroundItemClickListener(ImageEdit activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            backgroundAdapter.setSelectedPosition(position);
            backgroundAdapter.notifyDataSetChanged();
            // The asset stream is closed by try-with-resources. If opening it throws, the error is
            // logged and the current background stays, although the thumbnail has already been
            // marked as selected.
            try (InputStream in = activity.getAssets().open(assetPaths.get(position))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                activity.backgroundImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
