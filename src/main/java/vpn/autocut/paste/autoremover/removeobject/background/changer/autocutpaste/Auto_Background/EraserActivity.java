/*
 * Runs the background-erase screen, where an EraserView does the erasing and this activity wires
 * the erase, unerase, undo, redo and next buttons and a brush seek bar to that view. Undo and redo
 * stay enabled only while the view reports a step is available. To finish, the view writes the
 * erased image to a file, which is reloaded with a power-of-two reduction toward the larger side
 * of the current Start_Activity.pickedBitmap and cropped to its non-transparent pixels. In the
 * dialog paths the result is also written as a timestamped PNG under external storage, and then
 * ImageEdit or S_ShareActivity is opened. Results pass between screens through static fields of
 * Start_Activity, ImageEdit and this class, not through intent extras; when a screen opened from
 * here returns, this activity closes with RESULT_OK.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Auto_Background;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import util.AppPaths;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity.ImageEdit;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_ShareActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;

/**
 * Acts as the click listener for the erase, unerase, undo, redo and next buttons, and onClick
 * tells them apart by view id.
 */
public class EraserActivity extends Activity implements View.OnClickListener {

    public static Bitmap cachedBitmap;
    /**
     * Each finish path overwrites this with the path from eraserView.saveErasedImage and then
     * reloads the image from that path.
     */
    public static String erasedImagePath;
    public static int[] maskPixels;
    public static Bitmap resultBitmap;
    public static Bitmap maskBitmap;
    /**
     * This class sets the flag to true and never clears it, so it stays true for the rest of the
     * process unless other code resets it.
     */
    public static boolean saveAndEdit = false;
    ImageView eraseButton;
    public int topBarHeight;
    public int screenWidth;
    public int bottomBarHeight;
    public int availableHeight;
    public RelativeLayout mainLayout;
    public RelativeLayout containerLayout;
    public ImageView nextButton;
    public double density;
    public double screenRatio;
    public ImageView backButton;
    public Bitmap imageBitmap;
    ImageView redoButton;
    public AVLoadingIndicatorView progressView;
    public EraserView eraserView;
    SeekBar seekBar;
    public int scaledWidth;
    ImageView undoButton;
    public double imageRatio;
    ImageView unEraseButton;
    public int scaledHeight;
    /**
     * This is assigned in onCreate, and loadScaledBitmap reads from it, so no image can be loaded
     * before onCreate has run.
     */
    public ContentResolver contentResolver;

    /**
     * Decodes the file in two passes, bounds first and then pixels, and returns null if opening,
     * decoding or closing throws anything.
     */
    private Bitmap loadScaledBitmap(String path, int size) {
        Uri fileUri = toFileUri(path);
        try {
            // Read only the dimensions first to pick a power-of-two sample size
            InputStream inputStream = this.contentResolver.openInputStream(fileUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // An image whose sides are both at most size keeps sampleSize 1 and is decoded at full
            // size.
            if (options.outHeight > size || options.outWidth > size) {
                double biggestSide = Math.max(options.outHeight, options.outWidth);
                double scaleBestFit = ((double) size) / biggestSide;
                // The sample size is the power of two nearest in log scale, so the result can end
                // up above size. With size 1000 and a 4000 px side the scale is 0.25 and the log
                // ratio is 2, so the sample is 4 and the side becomes 1000. With size 1500 the
                // ratio is about 1.42, which rounds to 1, so the sample is 2 and the side becomes
                // 2000.
                sampleSize = (int) Math.pow(2.0d, (int) Math.round(Math.log(scaleBestFit) / Math.log(0.5d)));
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            // A fresh stream is opened because the bounds pass has already consumed and closed the
            // first one.
            InputStream decodeStream = this.contentResolver.openInputStream(fileUri);
            Bitmap bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            decodeStream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    // Crops the bitmap to the bounding box of its non-transparent pixels; null if all pixels are
    // transparent, or if there is no bitmap because the reload failed
    Bitmap trimTransparentBounds(Bitmap source) {
        if (source == null) {
            return null;
        }
        int imageWidth = source.getWidth();
        int imageHeight = source.getHeight();
        // Left and top start past the far edge and right and bottom start at -1, so if no pixel is
        // visible the check below sees right < left.
        int trimLeft = imageWidth;
        int trimRight = -1;
        int trimTop = imageHeight;
        int trimBottom = -1;
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                // Any alpha above zero counts as visible, even a nearly transparent pixel.
                if (((source.getPixel(x, y) >> 24) & 255) > 0) {
                    if (x < trimLeft) {
                        trimLeft = x;
                    }
                    if (x > trimRight) {
                        trimRight = x;
                    }
                    if (y < trimTop) {
                        trimTop = y;
                    }
                    if (y > trimBottom) {
                        trimBottom = y;
                    }
                }
            }
        }
        if (trimRight < trimLeft || trimBottom < trimTop) {
            return null;
        }
        // The bounds are inclusive, hence the +1. A single visible pixel at (3,5) gives a 1x1 crop
        // at x 3, y 5.
        return Bitmap.createBitmap(source, trimLeft, trimTop, (trimRight - trimLeft) + 1, (trimBottom - trimTop) + 1);
    }

    // Returns false when the PNG could not be written.
    private boolean saveImageInCache(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        // The file goes to the external storage root plus AppPaths.folderName. mkdirs runs each
        // time, and its result is ignored when the folder already exists.
        File externalStorage = Environment.getExternalStorageDirectory();
        File appDir = new File(externalStorage.getAbsolutePath() + '/' + AppPaths.folderName);
        appDir.mkdirs();
        // The name is precise only to the second, so two saves in the same second produce the same
        // file name.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
        File appFile = new File(appDir, fileName);
        String imageUri = "file://" + externalStorage.getAbsolutePath() + '/' + AppPaths.folderName + '/' + fileName;
        // ImageEdit reads this static to find the PNG, and it is assigned before the write is
        // tried.
        ImageEdit.savedImagePath = externalStorage.getAbsolutePath() + '/' + AppPaths.folderName + '/' + fileName;
        Log.d("cache uri=", imageUri);
        // The stream is closed automatically. A null bitmap throws inside the try, so the method
        // returns false in that case too.
        try (OutputStream outStream = new FileOutputStream(appFile)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The media scanner is told about the new file only after a successful write, so it can
        // show up in gallery apps.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(appFile)));
        return true;
    }

    public void initButtons() {
        eraseButton = findViewById(R.id.erase_sub_button);
        eraseButton.setOnClickListener(this);
        unEraseButton = findViewById(R.id.unerase_sub_button);
        unEraseButton.setOnClickListener(this);
        undoButton = findViewById(R.id.undoButton);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.redoButton);
        redoButton.setOnClickListener(this);
        seekBar = findViewById(R.id.seekbar);
        // The progress is set before the listener is attached, so this initial value of 20 is
        // never passed to eraserView.setEraseOffset.
        seekBar.setProgress(20);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress value goes straight to the view, so eraserView must be set
                // before the user moves the bar.
                eraserView.setEraseOffset(progress);
            }
        });
    }

    public void setUpEraser() {
        eraserView.setMagicThreshold(0);
    }

    /**
     * Clears both mode buttons so that onClick can then select just the one matching the new mode.
     */
    public void clearSelections() {
        eraseButton.setSelected(false);
        unEraseButton.setSelected(false);
    }

    /**
     * Runs the save, reload, trim and write chain off the main thread while a modal dialog is
     * shown, then hands the trimmed image to ImageEdit through Start_Activity.pickedBitmap.
     */
    private class SaveAndEditTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EraserActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... strings) {
            publishProgress("Sleeping...");
            // The current picture is kept so it can be put back if writing fails, and its size
            // caps the reload.
            Bitmap picked = Start_Activity.pickedBitmap;
            erasedImagePath = eraserView.saveErasedImage();
            // The image just written by saveErasedImage is reloaded, so that call must come first.
            // The larger side of the current pickedBitmap caps the reloaded image's larger side.
            Start_Activity.pickedBitmap = loadScaledBitmap(erasedImagePath, Math.max(picked.getWidth(), picked.getHeight()));
            Start_Activity.pickedBitmap = trimTransparentBounds(Start_Activity.pickedBitmap);
            if (saveImageInCache(Start_Activity.pickedBitmap)) {
                // A null result means the PNG was written, and onPostExecute treats it as success.
                return null;
            }
            // Nothing was saved: the earlier picture stays, and the result tells the user.
            Start_Activity.pickedBitmap = picked;
            return "Could not save the image";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(EraserActivity.this, result, Toast.LENGTH_SHORT).show();
                return;
            }
            // Request code 111 makes onActivityResult close this screen whenever ImageEdit
            // returns.
            startActivityForResult(new Intent(EraserActivity.this, ImageEdit.class), 111);
        }
    }

    /**
     * Works like SaveAndEditTask, except that the trimmed image goes to
     * ImageEdit.screenshotBitmap, pickedBitmap keeps the untrimmed reload, and S_ShareActivity is
     * opened afterwards.
     */
    private class SaveShareTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EraserActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... strings) {
            publishProgress("Sleeping...");
            Bitmap picked = Start_Activity.pickedBitmap;
            erasedImagePath = eraserView.saveErasedImage();
            Start_Activity.pickedBitmap = loadScaledBitmap(erasedImagePath, Math.max(picked.getWidth(), picked.getHeight()));
            // This static is left as assigned even when the save fails; only pickedBitmap is put
            // back.
            ImageEdit.screenshotBitmap = trimTransparentBounds(Start_Activity.pickedBitmap);
            if (saveImageInCache(ImageEdit.screenshotBitmap)) {
                return null;
            }
            // Nothing was saved: the earlier picture stays, and the result tells the user.
            Start_Activity.pickedBitmap = picked;
            return "Could not save the image";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(EraserActivity.this, result, Toast.LENGTH_SHORT).show();
                return;
            }
            // Request code 222 makes this screen close whenever S_ShareActivity returns.
            startActivityForResult(new Intent(EraserActivity.this, S_ShareActivity.class), 222);
        }
    }

    /**
     * Offers two outcomes: add a background, which edits further in ImageEdit, or save a PNG and
     * share it. Each starts its own task and closes the dialog.
     */
    public void showSaveDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_save);
        dialog.findViewById(R.id.btn_add_bg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The flag is set before the task starts, so it is already true when ImageEdit
                // opens.
                saveAndEdit = true;
                new SaveAndEditTask().execute(new String[0]);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_save_png).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new SaveShareTask().execute(new String[0]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A disabled button is dimmed to 0.3 alpha, and an enabled one is shown at full opacity.
     */
    public void updateRedoButton() {
        if (eraserView.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1.0f);
            return;
        }
        redoButton.setEnabled(false);
        redoButton.setAlpha(0.3f);
    }

    public void updateUndoButton() {
        if (eraserView.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1.0f);
            return;
        }
        undoButton.setEnabled(false);
        undoButton.setAlpha(0.3f);
    }

    public void setUpButtons() {
        updateUndoButton();
        updateRedoButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so even a cancelled ImageEdit or share screen ends
        // this activity with RESULT_OK.
        if (requestCode == 111) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 222) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.erase_sub_button) {
            eraserView.setMode(EraserView.ERASE_MODE);
            clearSelections();
            eraseButton.setSelected(true);
        } else if (id == R.id.nextButton) {
            // In this mode the same save, reload and trim steps run on the main thread, with no
            // PNG written to external storage, and the caller is given RESULT_OK right away.
            if (ImageEdit.eraseMode) {
                erasedImagePath = eraserView.saveErasedImage();
                // The reload size is read from the current pickedBitmap, so it must not be null at
                // this point.
                Start_Activity.pickedBitmap = loadScaledBitmap(erasedImagePath, Math.max(Start_Activity.pickedBitmap.getWidth(), Start_Activity.pickedBitmap.getHeight()));
                Start_Activity.pickedBitmap = trimTransparentBounds(Start_Activity.pickedBitmap);
                setResult(RESULT_OK);
                finish();
            } else {
                showSaveDialog();
            }
        }  else if (id == R.id.unerase_sub_button) {
            eraserView.setMode(EraserView.UNERASE_MODE);
            clearSelections();
            unEraseButton.setSelected(true);
        } else if (id == R.id.undoButton) {
            // The undo state is updated inline, in the same way as updateUndoButton. Redo is
            // refreshed too, since an undo can make a redo available.
            eraserView.undo();
            if (eraserView.canUndo()) {
                undoButton.setEnabled(true);
                undoButton.setAlpha(1.0f);
            } else {
                undoButton.setEnabled(false);
                undoButton.setAlpha(0.3f);
            }
            updateRedoButton();
        } else if (id == R.id.redoButton) {
            // Both buttons are refreshed, because a redo changes whether each is available.
            eraserView.redo();
            updateUndoButton();
            updateRedoButton();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_eraser);
        contentResolver = getContentResolver();
        // Runtime permission checks exist only from API 23 on. On older versions the manifest
        // grant is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is asynchronous, and the image task below
            // starts without waiting for the answer.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is used for this request, and no result callback for it is
                // overridden here.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        mainLayout = findViewById(R.id.mainLayout);
        progressView = findViewById(R.id.progress);
        containerLayout = findViewById(R.id.containerLayout);
        nextButton = findViewById(R.id.nextButton);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });
        nextButton.setOnClickListener(this);
        initButtons();
        nextButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        // The activity is passed in both constructor slots of EraserImageTask, which is started
        // last, after every view and listener above has been set up.
        new EraserImageTask(this, this).execute(new String[]{" "});
    }
}
