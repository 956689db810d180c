/*
 * Prepares the picked image for the eraser screen on a background thread, then builds the eraser
 * view around it. onPreExecute swaps the main layout for the progress view. doInBackground scales
 * the shared Start_Activity.pickedBitmap so its longer side is 1024, passes it to
 * BitmapCache.process, and clears the pixels that EraserActivity.maskPixels marks. onPostExecute
 * fits the result between the top and bottom bars, adds an EraserView to the activity's container,
 * and shows the main layout again. scaleBitmap and applyMask both write their result back into
 * Start_Activity.pickedBitmap, so each step works on the output of the one before.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Auto_Background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;

public class EraserImageTask extends AsyncTask<String, String, Bitmap> {
    private Context context;
    private EraserActivity activity;

    public EraserImageTask(Context context, EraserActivity eraserActivity) {
        this.context = context;
        this.activity = eraserActivity;
    }

    /**
     * Makes the longer side equal maxSize and scales the other side by the aspect ratio,
     * truncating, so smaller images are enlarged too. For example, with 1024, 2000x1000 becomes
     * 1024x512, 1000x2000 becomes 512x1024 and a square becomes 1024x1024. The false argument
     * turns off filtering.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int scaledWidth = maxSize;
        int scaledHeight;
        if (height > width) {
            Log.i("ScaleImage", "Height");
            scaledHeight = maxSize;
            scaledWidth = (int) (maxSize * ((float) width / height));
        } else if (width > height) {
            scaledHeight = (int) (maxSize * ((float) height / width));
            Log.i("ScaleImage", "Width");
        } else if (height == width) {
            Log.i("ScaleImage", "1024");
            scaledHeight = maxSize;
        } else {
            scaledWidth = -1;
            scaledHeight = -1;
        }
        return Start_Activity.pickedBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
    }

    /**
     * Returns a mutable copy in which each pixel whose mask entry is 0 becomes 0 (fully
     * transparent), while any other entry keeps the pixel. The mask is read row by row as y *
     * width + x, so it needs at least width * height entries for this bitmap.
     */
    public static Bitmap applyMask(int[] mask, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        // Without the alpha flag, cleared pixels could draw as opaque black instead of
        // transparent.
        copy.setHasAlpha(true);
        int y = 0;
        while (y < height) {
            int rowOffset = y * width;
            int x = 0;
            while (x < width) {
                // Clear every pixel the mask marks as background
                if (mask[rowOffset + x] == 0) {
                    copy.setPixel(x, y, 0);
                }
                x++;
            }
            y++;
        }
        Start_Activity.pickedBitmap = copy;
        return copy;
    }

    @Override
    public Bitmap doInBackground(String... params) {
        Log.e("aa_bitmap_befor", "doInBackground: " + Start_Activity.pickedBitmap);
        BitmapCache.process(scaleBitmap(Start_Activity.pickedBitmap, 1024));
        // This second scale works on the already scaled pickedBitmap, so its size does not change,
        // e.g. 1024x512 stays 1024x512.
        EraserActivity.resultBitmap = scaleBitmap(Start_Activity.pickedBitmap, 1024);
        EraserActivity.resultBitmap = applyMask(EraserActivity.maskPixels, Start_Activity.pickedBitmap);
        try {
            Log.e("aa_mask", "doInBackground: " + EraserActivity.maskPixels);
            Log.e("aa_bitmap", "doInBackground: " + Start_Activity.pickedBitmap);
            applyMask(EraserActivity.maskPixels, Start_Activity.pickedBitmap);
            // The task always yields null; onPostExecute reads Start_Activity.pickedBitmap instead
            // of its argument.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onPostExecute(Bitmap bitmap) {
        this.activity.imageBitmap = Start_Activity.pickedBitmap;
        this.activity.density = this.activity.getResources().getDisplayMetrics().density;
        // The bars are 110 and 60 density-independent pixels converted to pixels. At density 3.0
        // they are 330 and 180, so a 1080x2340 screen leaves 1830 px of height.
        this.activity.topBarHeight = (int) (110.0d * this.activity.density);
        this.activity.bottomBarHeight = (int) (60.0d * this.activity.density);
        this.activity.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        this.activity.availableHeight = this.activity.getResources().getDisplayMetrics().heightPixels - this.activity.topBarHeight - this.activity.bottomBarHeight;
        this.activity.screenRatio = ((double) this.activity.availableHeight) / this.activity.screenWidth;
        this.activity.imageRatio = ((double) this.activity.imageBitmap.getHeight()) / this.activity.imageBitmap.getWidth();
        // Fit the image to the screen width or to the available height
        if (this.activity.imageRatio < this.activity.screenRatio) {
            // For example, a 1024x512 image has ratio 0.5, which is below 1830/1080 ≈ 1.69, so it
            // is drawn 1080 wide and (int)(1080 * 0.5) = 540 high; an image taller than that ratio
            // is fitted to 1830 high instead.
            this.activity.scaledWidth = this.activity.screenWidth;
            this.activity.scaledHeight = (int) (this.activity.screenWidth * (((double) this.activity.imageBitmap.getHeight()) / this.activity.imageBitmap.getWidth()));
        } else {
            this.activity.scaledHeight = this.activity.availableHeight;
            this.activity.scaledWidth = (int) (this.activity.availableHeight * (((double) this.activity.imageBitmap.getWidth()) / this.activity.imageBitmap.getHeight()));
        }
        this.activity.imageBitmap = Bitmap.createScaledBitmap(this.activity.imageBitmap, this.activity.scaledWidth, this.activity.scaledHeight, false);
        this.activity.eraserView = new EraserView(this.context, this.activity.imageBitmap, this.activity.scaledWidth, this.activity.scaledHeight, this.activity.screenWidth, this.activity.availableHeight);
        this.activity.eraserView.setLayoutParams(new ViewGroup.LayoutParams(this.activity.screenWidth, this.activity.availableHeight));
        this.activity.containerLayout.addView(this.activity.eraserView);
        this.activity.eraserView.setEraseOffset(20);
        this.activity.setUpEraser();
        this.activity.setUpButtons();
        this.activity.mainLayout.setVisibility(View.VISIBLE);
        this.activity.progressView.setVisibility(View.INVISIBLE);
        super.onPostExecute(bitmap);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onPreExecute() {
        this.activity.mainLayout.setVisibility(View.GONE);
        this.activity.progressView.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }
}
