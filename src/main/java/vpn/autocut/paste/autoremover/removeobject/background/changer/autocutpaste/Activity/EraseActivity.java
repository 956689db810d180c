/*
 * Runs the background-erasing screen. It takes the image from Start_Activity.pickedBitmap, shows
 * it in an EraseView placed over a hidden mask EraseView, and lets the user switch between zoom,
 * manual, auto and restore modes, with seekbars for offset, brush radius and threshold. Toolbar
 * clicks all go through onClick, which sets the EraseView mode and touch handling; undo and redo
 * run on the UI thread behind a short progress dialog. Saving takes one of two paths, chosen by
 * the static ImageEdit.eraseMode flag: the cropped result goes back to the caller through
 * pickedBitmap with RESULT_OK, or it is written as a PNG and handed to the edit or share screen.
 * The static fields pickedBitmap, ImageEdit.screenshotBitmap and ImageEdit.savedImagePath carry
 * images and paths between screens. Views are built only after layout, by posting runnables to
 * mainLayout, because the image is sized from mainLayout's dimensions.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import util.AppPaths;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Auto_Background.EraserActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_ShareActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.view.EraseView;
import gesture.ImageTouchListener;

/**
 * Implements OnClickListener so that one switch in onClick handles every button registered in
 * onCreate.
 */
public class EraseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Toolbar strip that gets the righttoleft entry animation in onCreate.
     */
    private LinearLayout animatedLayout;
    private ImageView backButton;
    public LinearLayout autoButton;
    public LinearLayout restoreButton;
    public LinearLayout zoomButton;
    private ImageView autoImage;
    private ImageView zoomImage;
    private ImageView manualImage;
    private ImageView restoreImage;
    private TextView autoLabel;
    private TextView zoomLabel;
    private TextView manualLabel;
    private TextView restoreLabel;
    public LinearLayout manualButton;
    public LinearLayout autoRemoverButton;
    private LinearLayout offsetLayout;
    private LinearLayout thresholdLayout;
    /**
     * Offset bar synced by the auto tool; it shares one OffsetChangeListener with
     * manualOffsetSeekBar, so both write the same editView offset.
     */
    private SeekBar autoOffsetSeekBar;
    private SeekBar radiusSeekBar;
    /**
     * Offset bar shown inside offsetLayout for manual and restore modes; loadBitmap starts it at
     * 500, which the listener turns into an offset of 200.
     */
    private SeekBar manualOffsetSeekBar;
    private SeekBar thresholdSeekBar;
    private ImageView undoButton;
    private ImageView redoButton;
    /**
     * The EraseView the user draws on. loadBitmap and initEditViews replace it with a new
     * instance, so the listeners read it through this field instead of keeping their own
     * reference.
     */
    private EraseView editView;
    private FrameLayout bottomLayer ;
    /**
     * Second EraseView, placed below editView in mode 5 with touch off; only the restore button
     * makes it visible.
     */
    private EraseView maskView;
    private ImageView saveButton;
    /**
     * Container for both EraseViews; its size sets the scaled image size, and zoom mode attaches
     * an ImageTouchListener to it.
     */
    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ereseactivity);

        animatedLayout = findViewById(R.id.llll);
        animatedLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.righttoleft));
        backButton = findViewById(R.id.iv_Back);
        backButton.setOnClickListener(this);
        saveButton = findViewById(R.id.iv_save);
        saveButton.setOnClickListener(this);
        zoomButton = findViewById(R.id.iv_Zoom);
        zoomButton.setOnClickListener(this);
        restoreButton = findViewById(R.id.iv_Restore);
        restoreButton.setOnClickListener(this);
        autoButton = findViewById(R.id.iv_Auto);
        autoButton.setOnClickListener(this);
        autoRemoverButton = findViewById(R.id.iv_iv_auto);
        autoRemoverButton.setOnClickListener(this);
        manualButton = findViewById(R.id.iv_Manual);
        manualButton.setOnClickListener(this);
        redoButton = findViewById(R.id.iv_Redo);
        redoButton.setOnClickListener(this);
        undoButton = findViewById(R.id.iv_Undo);
        undoButton.setOnClickListener(this);
        offsetLayout = findViewById(R.id.lay_offset_seek);
        radiusSeekBar = findViewById(R.id.radius_seekbar);
        manualOffsetSeekBar = findViewById(R.id.offset_seekbar);
        thresholdLayout = findViewById(R.id.lay_threshold_seek);
        thresholdSeekBar = findViewById(R.id.threshold_seekbar);
        autoOffsetSeekBar = findViewById(R.id.offset_seekbar1);
        // One listener instance serves both offset bars, so dragging either one maps progress to
        // the editView offset in the same way.
        OffsetChangeListener maskOffsetChangeListener = new OffsetChangeListener(this);
        autoOffsetSeekBar.setOnSeekBarChangeListener(maskOffsetChangeListener);
        manualOffsetSeekBar.setOnSeekBarChangeListener(maskOffsetChangeListener);
        mainLayout = findViewById(R.id.main_rel);
        if (ImageEdit.eraseMode) {
            mainLayout.post(new LoadBitmapRunnable(this));
        }
        // post defers loadBitmap until mainLayout has been laid out, because loadBitmap sizes the
        // image from the layout's width and height, which are zero before the first layout pass.
        mainLayout.post(new LoadBitmapRunnable(this));
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusChangeListener(this));
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdChangeListener(this));
        restoreImage = findViewById(R.id.image_restore);
        restoreLabel = findViewById(R.id.ttrestore);
        zoomImage = findViewById(R.id.image_zoom);
        zoomLabel = findViewById(R.id.ttzoom);
        autoImage = findViewById(R.id.image_auto);
        autoLabel = findViewById(R.id.ttauto);
        manualImage = findViewById(R.id.image_manual);
        manualLabel = findViewById(R.id.tt_manual);
        bottomLayer = findViewById(R.id.bootmlayer);


    }

    private void loadBitmap(Bitmap bitmap) {
        // New views are made on every load, so any state held by the old views is dropped when
        // removeAllViews detaches them below.
        this.editView = new EraseView(this);
        this.maskView = new EraseView(this);
        // Scales the picked bitmap to mainLayout's current size; this is why the method has to run
        // after layout.
        Bitmap bitmapCrop = AppPaths.resizeBitmap(bitmap, this.mainLayout.getWidth(), this.mainLayout.getHeight());
        this.editView.setImageBitmap(bitmapCrop);
        this.editView.setTouchEnabled(false);
        this.editView.setMODE(0);
        this.editView.invalidate();
        // editView is assigned before these calls so that the seekbar listeners configure the new
        // view: progress 500 gives offset 500 - 300 = 200, 18 gives radius 28, and 20 gives
        // threshold 30.
        this.manualOffsetSeekBar.setProgress(500);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);
        RelativeLayout parentRelativeLayout = this.findViewById(R.id.main_rel_parent);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(parentRelativeLayout.getWidth(), parentRelativeLayout.getHeight());
        // Clears the old views and puts any zoom scale left on the container back to 1.
        this.mainLayout.removeAllViews();
        this.mainLayout.setScaleX(1.0F);
        this.mainLayout.setScaleY(1.0F);
        // maskView is added first, so editView, added second, draws above it.
        this.mainLayout.addView(this.maskView);
        this.mainLayout.addView(this.editView);
        // Fixes the parent at its current pixel size with FrameLayout params, so later layout
        // passes keep that size.
        parentRelativeLayout.setLayoutParams(layoutParams);
        this.maskView.setMODE(5);
        this.maskView.setTouchEnabled(false);
        this.editView.invalidate();
        this.maskView.setVisibility(View.GONE);
    }

    /**
     * Hides both option rows. Every tool button calls this first and then shows the one row it
     * needs, so at most one row is visible at a time.
     */
    private void hideOptionLayouts() {
        this.offsetLayout.setVisibility(View.GONE);
        this.thresholdLayout.setVisibility(View.GONE);
    }

    /**
     * Does the same setup as loadBitmap and gives the same starting values. The mask argument is
     * not read.
     */
    private void initEditViews(Bitmap bitmap, Bitmap bitmapMask) {
        this.editView = new EraseView(this);
        this.maskView = new EraseView(this);
        Bitmap newBitmap = AppPaths.resizeBitmap(bitmap, this.mainLayout.getWidth(), this.mainLayout.getHeight());
        this.editView.setImageBitmap(newBitmap);
        this.editView.setTouchEnabled(false);
        this.editView.setMODE(0);
        this.editView.invalidate();
        // SeekBar calls onProgressChanged only when the value differs from the current one, so the
        // new editView gets these settings only for bars that were moved since the last load.
        this.manualOffsetSeekBar.setProgress(500);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);

        RelativeLayout parentRelativeLayout = this.findViewById(R.id.main_rel_parent);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(parentRelativeLayout.getWidth(), parentRelativeLayout.getHeight());
        this.mainLayout.removeAllViews();
        this.mainLayout.setScaleX(1.0F);
        this.mainLayout.setScaleY(1.0F);
        this.mainLayout.addView(this.maskView);
        this.mainLayout.addView(this.editView);
        parentRelativeLayout.setLayoutParams(layoutParams);
        this.maskView.setMODE(5);
        this.maskView.setTouchEnabled(false);
        this.editView.invalidate();
        this.maskView.setVisibility(View.GONE);
    }

    /**
     * Writes the bitmap as a lossless PNG under AppPaths.folderName on external storage. The file
     * name comes from yyyyMMdd_HHmmss, so two saves within the same second use the same file.
     * Returns false when the PNG could not be written.
     */
    private boolean saveImageToCache(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File dir = Environment.getExternalStorageDirectory();
        File dirs = new File(dir.getAbsolutePath() + "/" + AppPaths.folderName);
        // The mkdirs result is not checked; if the folder can't be made, the FileOutputStream
        // below throws and the method returns false.
        dirs.mkdirs();
        String filename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
        File file = new File(dirs, filename);
        String imageCachePath = "file://" + dir.getAbsolutePath() + "/" + AppPaths.folderName + "/" + filename;
        // The path is recorded before the write, so ImageEdit.savedImagePath names the new file
        // even when the write below fails.
        ImageEdit.savedImagePath = dir.getAbsolutePath() + "/" + AppPaths.folderName + "/" + filename;
        Log.d("cache uri=", imageCachePath);
        try (OutputStream fos = new FileOutputStream(file)) {
            // A null bitmap, as cropToAlpha returns for a fully transparent image, makes this
            // throw inside the try, and the save fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Asks the media scanner to index the new PNG; this is reached only after a successful
        // write.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;


    }

    // Crops the bitmap to the bounds of its non-transparent pixels; returns null if all pixels are transparent.
    Bitmap cropToAlpha(Bitmap bitmap) {

        // The bounds start inverted (left at width, right at -1), so the first visible pixel sets
        // all four, and an image with no visible pixel keeps right < left.
        int left = bitmap.getWidth(), right = -1;
        int top = bitmap.getHeight(), bottom = -1;

        // Reads every pixel with getPixel, so the cost grows with width times height.
        for (int x = 0, y; x < bitmap.getWidth(); x++) {
            for (y = 0; y < bitmap.getHeight(); y++) {
                // Shifting the ARGB int right by 24 and masking with 0xff gives the alpha byte, 0
                // to 255; any alpha above 0 counts as content, including nearly transparent
                // pixels.
                if ((bitmap.getPixel(x, y) >> 24 & 0xff) > 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }

        }

        if (right < left || bottom < top) return null;
        // Width and height add 1 because the bounds are inclusive: visible pixels at (1,2) and
        // (2,3) give left 1, right 2, top 2, bottom 3, so the crop is 2 by 2 starting at (1,2).
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Offers two exits when not in erase mode: btn_add_bg saves and opens ImageEdit, and
     * btn_save_png saves and opens the share screen. Each button starts its task and then
     * dismisses this dialog; the task shows its own progress dialog.
     */
    public void showSaveDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.layout_save);

        TextView addBackgroundText = dialog.findViewById(R.id.btn_add_bg);
        addBackgroundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveAndEditTask().execute();
                dialog.dismiss();
            }
        });
        TextView savePngText = dialog.findViewById(R.id.btn_save_png);
        savePngText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveAndShareTask().execute();
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the share, edit or final EraserActivity screens closes this
        // screen too and passes the same result back up.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 222 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        // Code 555 comes from ApplyEraseTask outside erase mode. Instead of closing this screen,
        // it rebuilds the views from the current pickedBitmap once the posted runnable runs.
        if (requestCode == 555 && resultCode == RESULT_OK) {
            this.mainLayout.post(new ShowEditRunnable(this));
        }

        if (requestCode == 666 && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            this.finish();
        }

    }
    @Override
    public void onClick(View v) {
        // Slides the bottom layer up 200 px into place, and setFillAfter keeps it at the end
        // position. The animation is created on every click, but only restore, auto and manual
        // start it.
        Animation slideUp = new TranslateAnimation(0, 0, 200, 0);
        switch (v.getId()) {
            case R.id.iv_Back:
                hideOptionLayouts();
                // finish is called without setResult, so the caller receives RESULT_CANCELED.
                maskView.setVisibility(View.GONE);
                finish();
                break;
            case R.id.iv_Restore:
                hideOptionLayouts();
                // Restore is the only mode that shows the mask view under editView.
                this.maskView.setVisibility(View.VISIBLE);
                this.editView.setMODE(4);
                this.editView.invalidate();
                // Sets the bar from the view's current offset so the two stay in step: offset 200
                // gives progress 500, which the listener maps back to 200.
                this.manualOffsetSeekBar.setProgress(300 + this.editView.getOffset());
                this.offsetLayout.setVisibility(View.VISIBLE);
                slideUp.setDuration(500L);
                slideUp.setFillAfter(true);
                bottomLayer.startAnimation(slideUp);
                this.editView.setTouchEnabled(true);
                // Removing the touch listener set by zoom mode lets touches reach editView instead
                // of the ImageTouchListener.
                this.mainLayout.setOnTouchListener(null);
                return;

            case R.id.iv_Auto:
                hideOptionLayouts();
                this.maskView.setVisibility(View.GONE);
                // Auto mode keeps the mask hidden, syncs the offset bar the same way as manual,
                // and shows the threshold row.
                this.autoOffsetSeekBar.setProgress(300 + this.editView.getOffset());
                this.thresholdLayout.setVisibility(View.VISIBLE);
                slideUp.setDuration(500L);
                slideUp.setFillAfter(true);
                bottomLayer.startAnimation(slideUp);
                this.editView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.editView.setMODE(2);
                this.editView.invalidate();
                return;

            case R.id.iv_iv_auto:
                hideOptionLayouts();
                this.maskView.setVisibility(View.GONE);
                this.editView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.editView.setMODE(2);
                this.editView.invalidate();
                this.maskView.setVisibility(View.GONE);
                // Extracts and crops the final bitmap in a background task, which then opens
                // EraserActivity.
                new ApplyEraseTask().execute();
                return;

            case R.id.iv_Manual:
                hideOptionLayouts();
                this.maskView.setVisibility(View.GONE);
                this.manualOffsetSeekBar.setProgress(300 + this.editView.getOffset());
                this.editView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.editView.setMODE(1);
                this.editView.invalidate();
                this.offsetLayout.setVisibility(View.VISIBLE);
                slideUp.setDuration(500L);
                slideUp.setFillAfter(true);
                bottomLayer.startAnimation(slideUp);
                return;

            case R.id.iv_save:
                hideOptionLayouts();
                this.maskView.setVisibility(View.GONE);
                if (ImageEdit.eraseMode) {
                    // In erase mode the cropped image returns to the caller through the static
                    // pickedBitmap; cropToAlpha sets it to null when no visible pixel remains.
                    Start_Activity.pickedBitmap = this.editView.getFinalBitmap();

                    Start_Activity.pickedBitmap = cropToAlpha(Start_Activity.pickedBitmap);
                    this.setResult(RESULT_OK);
                    this.finish();
                } else {
                    showSaveDialog();
                }
                return;


            case R.id.iv_Undo:
                // Undo runs on the UI thread through runOnUiThread because it changes a view; the
                // worker thread only keeps the non-cancelable dialog open for about 500 ms before
                // dismissing it.
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                progressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            runOnUiThread(new UndoStep(EraseActivity.this));
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }

                    class UndoStep implements Runnable {
                        final EraseActivity activity;

                        UndoStep(EraseActivity activity) {
                            this.activity = activity;
                        }


                        @Override
                        public void run() {
                            EraseActivity.this.editView.undo();

                        }
                    }
                }).start();
                return;

            case R.id.iv_Redo:
                // Same pattern as undo: redo runs on the UI thread while the dialog stays up for
                // about 500 ms.
                final ProgressDialog processDialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                processDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            runOnUiThread(new RedoStep(EraseActivity.this));
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        processDialog.dismiss();
                    }

                    class RedoStep implements Runnable {
                        final EraseActivity activity;

                        RedoStep(EraseActivity activity) {
                            this.activity = activity;
                        }

                        @Override
                        public void run() {
                            EraseActivity.this.editView.redo();

                        }
                    }
                }).start();
                return;

            case R.id.iv_Zoom:
                hideOptionLayouts();
                maskView.setVisibility(View.GONE);
                // Zoom turns drawing off and routes touches on mainLayout to ImageTouchListener;
                // the edit modes remove that listener again by setting a null one.
                editView.setTouchEnabled(false);

                mainLayout.setOnTouchListener(new ImageTouchListener());
                // Mode 0 is the same mode loadBitmap starts in.
                editView.setMODE(0);
                editView.invalidate();
                return;


        }
    }

    /**
     * Posted from onActivityResult for code 555; it rebuilds the views from whatever pickedBitmap
     * holds when it runs.
     */
    class ShowEditRunnable implements Runnable {
        final EraseActivity activity;

        ShowEditRunnable(EraseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.initEditViews(Start_Activity.pickedBitmap, EraserActivity.maskBitmap);
        }
    }

    /**
     * Posted from onCreate so that loading waits for layout; it reads pickedBitmap when it runs,
     * not when it is posted.
     */
    class LoadBitmapRunnable implements Runnable {
        final EraseActivity activity;

        LoadBitmapRunnable(EraseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.loadBitmap(Start_Activity.pickedBitmap);
        }
    }

    class OffsetChangeListener implements SeekBar.OnSeekBarChangeListener {
        final EraseActivity activity;

        OffsetChangeListener(EraseActivity activity) {
            this.activity = activity;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Offset is progress minus 300: progress 0 gives -300, 300 gives 0, and 500 gives 200.
            // This runs for user drags and also for setProgress calls made in code.
            this.activity.editView.setOffset(progress - 300);
            this.activity.editView.invalidate();
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Extracts and crops the final bitmap in doInBackground, then opens EraserActivity from
     * onPostExecute on the UI thread. The request code decides what onActivityResult does later:
     * 666 closes this screen, 555 reloads the views.
     */
    private class ApplyEraseTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... aurl) {
            publishProgress("Sleeping...");
            // The shared pickedBitmap is replaced by the cropped result, or by null when no pixel
            // is visible.
            Start_Activity.pickedBitmap = EraseActivity.this.editView.getFinalBitmap();
            Start_Activity.pickedBitmap = cropToAlpha(Start_Activity.pickedBitmap);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if (ImageEdit.eraseMode) {
                startActivityForResult(new Intent(EraseActivity.this, EraserActivity.class), 666);

            }else {
                startActivityForResult(new Intent(EraseActivity.this, EraserActivity.class), 555);
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so this dialog is showing
            // for the whole extraction.
            progressDialog = new ProgressDialog(EraseActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

    }

    class RadiusChangeListener implements SeekBar.OnSeekBarChangeListener {
        final EraseActivity activity;

        RadiusChangeListener(EraseActivity activity) {
            this.activity = activity;
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Radius is progress plus 10, so progress 0 gives 10 and the starting value 18 gives
            // 28.
            this.activity.editView.setRadius(10 + progress);
            this.activity.editView.invalidate();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class ThresholdChangeListener implements SeekBar.OnSeekBarChangeListener {
        final EraseActivity activity;

        ThresholdChangeListener(EraseActivity activity) {
            this.activity = activity;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Threshold is progress plus 10 (20 gives 30). It reads the bar's progress rather than
            // the argument, which hold the same value here.
            this.activity.editView.setThreshold(10 + seekBar.getProgress());
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private class SaveAndEditTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... aurl) {
            publishProgress("Sleeping...");
            Start_Activity.pickedBitmap = editView.getFinalBitmap();
            Start_Activity.pickedBitmap = cropToAlpha(Start_Activity.pickedBitmap);
            // Returns null on success or a message for onPostExecute to show; a null crop reaches
            // saveImageToCache and fails there.
            return EraseActivity.this.saveImageToCache(Start_Activity.pickedBitmap) ? null : "Could not save the image";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(EraseActivity.this, result, Toast.LENGTH_SHORT).show();
                return;
            }

            // Only a successful save opens ImageEdit, with code 222, so an OK result from that
            // screen closes this one too.
            EraseActivity.this.startActivityForResult(new Intent(EraseActivity.this, ImageEdit.class), 222);

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EraseActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

    }

    private class SaveAndShareTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... aurl) {
            publishProgress("Sleeping...");
            Start_Activity.pickedBitmap = editView.getFinalBitmap();
            // Unlike the edit task, pickedBitmap keeps the uncropped final bitmap, and only
            // ImageEdit.screenshotBitmap holds the cropped copy that gets saved.
            ImageEdit.screenshotBitmap = EraseActivity.this.cropToAlpha(Start_Activity.pickedBitmap);
            return EraseActivity.this.saveImageToCache(ImageEdit.screenshotBitmap) ? null : "Could not save the image";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(EraseActivity.this, result, Toast.LENGTH_SHORT).show();
                return;
            }

            // Opens the share screen with code 111; onActivityResult closes this screen when that
            // screen returns OK.
            startActivityForResult(new Intent(EraseActivity.this, S_ShareActivity.class), 111);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EraseActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

    }
}
