/*
 * Drives the editor screen end to end under Robolectric. The start screen's button opens
 * ImageEdit, and the tests then pick backgrounds, cut-outs, effects, stickers and text through
 * real clicks. The other screens involved (crop, free crop, eraser, share) are either built from
 * the intents the editor starts or answered by handing results back with receiveResult. The
 * FileBitmaps shadow makes MediaStore decode the real file, so a picked photo's colour can be read
 * back from the ImageView that shows it. The tests share static fields on ImageEdit and
 * Start_Activity (pickedBitmap, cropBitmap, eraseMode, savedImagePath, screenshotBitmap), so each
 * test sets the ones it relies on before it opens a screen.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.AppPaths;
import util.FontProvider;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_ShareActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.view.StickerView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorTest.FileBitmaps.class)
public class EditorTest {

    // MediaStore's own reading of the picture, which Robolectric's shadow replaces by a blank one.
    @Implements(MediaStore.Images.Media.class)
    public static class FileBitmaps {
        /**
         * Decodes the image behind the uri straight from the resolver's stream, and
         * try-with-resources closes the stream. BitmapFactory gives null for data it cannot
         * decode.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    static void idle() {
        // Runs main-looper tasks that are due within the next 100 ms, including delayed ones.
        // Clicks that post work, such as closing a dialog or showing a list, need this before
        // their effect can be asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Writes a 40 x 30 PNG of one colour. The parent folders are created first because the fixture
     * folders under external storage don't exist yet. PNG is lossless, so the pixel at (20, 15),
     * the centre, compares exactly with the colour. The file is returned so callers can chain
     * setLastModified or Uri.fromFile.
     */
    static File png(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Bitmap shown(ImageView view) {
        // Gives null once the view's picture is cleared. Any drawable other than a BitmapDrawable
        // raises ClassCastException here.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static ViewGroup row(Activity a, int listId) {
        // Returns the first child of the horizontal list: the container holding one child per
        // tile.
        return (ViewGroup) ((ViewGroup) a.findViewById(listId)).getChildAt(0);
    }

    static boolean touch(View v, int action, float x, float y) {
        // The event has down and event time 0 and meta state 0. The return value says whether the
        // view consumed the touch, and the sticker checks assert on exactly that.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // The start screen's second button, as the user opens the editor; storage granted.
    static ImageEdit openEditor() {
        // Granted before the start screen is built, so the storage checks pass instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Start_Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
        start.findViewById(R.id.btn_past).performClick();
        // ImageEdit is built from the intent the button really fired, so it sees the same extras
        // the app would pass.
        Intent intent = shadowOf(start).getNextStartedActivity();
        // visible() attaches and lays out the window, so the views have real sizes. firstPixel and
        // the frame's centre need those sizes.
        ImageEdit edit = Robolectric.buildActivity(ImageEdit.class, intent).setup().visible().get();
        idle();
        return edit;
    }

    // First drawn pixel, row by row: for a sticker in edit, the top of its delete handle.
    static int[] firstPixel(View v) {
        // Needs a laid-out view: a width or height of 0 makes createBitmap throw. The scan goes
        // row by row, left to right, so it returns the leftmost drawn pixel of the topmost drawn
        // row. It returns null if nothing is drawn.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (Color.alpha(b.getPixel(x, y)) > 0) return new int[]{x, y};
            }
        }
        return null;
    }

    static float[] matrix(ImageView v) {
        // Copies the 4 x 5 matrix out of the view's filter as 20 floats. The view must carry a
        // ColorMatrixColorFilter.
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) v.getColorFilter()).getColorMatrix(m);
        return m.getArray();
    }

    @Test
    public void editor() throws Exception {
        // With nothing picked, the editor opens without a cut-out, which is why the first Erase
        // tap only shows a toast.
        Start_Activity.pickedBitmap = null;
        // The saved cut-out is written before the editor opens, so the cut-out row built later
        // lists exactly this one file.
        png(new File(Environment.getExternalStorageDirectory(), AppPaths.cutoutFolder + "/saved.png"), Color.BLUE);
        ImageEdit edit = openEditor();
        // The latest dialog is the progress dialog made while the editor opened. After idle() it
        // has already been dismissed.
        ProgressDialog ad = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading Ads..", shadowOf(ad).getMessage().toString());
        assertFalse(ad.isShowing());

        click(edit, R.id.Eraseimages);
        assertEquals("Please Select Image First", ShadowToast.getTextOfLatestToast());

        // Backgrounds: one tile a file of assets/bgs; the tapped one shows and is highlighted.
        click(edit, R.id.backgrounds);
        // There is one tile per file in assets/bgs. Picking index 2 needs at least three files
        // there.
        String[] bgs = edit.getAssets().list("bgs");
        ViewGroup bgRow = row(edit, R.id.HLbgs);
        assertEquals(bgs.length, bgRow.getChildCount());
        bgRow.getChildAt(2).performClick();
        ImageView bg = edit.findViewById(R.id.imgbg);
        // sameAs compares pixels, so the shown picture must be the very asset at index 2 decoded.
        assertTrue(BitmapFactory.decodeStream(edit.getAssets().open("bgs/" + bgs[2])).sameAs(shown(bg)));
        // The highlight is a background drawable on the tapped tile only. Tile 0 keeps none.
        assertNotNull(bgRow.getChildAt(2).getBackground());
        assertNull(bgRow.getChildAt(0).getBackground());
        click(edit, R.id.img_non);
        assertNull(shown(bg));
        // From the gallery, through the crop screen.
        Uri photo = Uri.fromFile(png(new File(edit.getCacheDir(), "photo.png"), Color.GREEN));
        click(edit, R.id.img_gallary);
        // Answers the gallery pick with the green photo's uri. The editor reacts by starting the
        // crop screen, whose intent is taken next.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.buttonDone).performClick();
        // The cropper's own result code is passed on with no data. The cropped picture therefore
        // reaches the editor through state the two screens share, not through the intent.
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), null);
        assertEquals(Color.GREEN, shown(bg).getPixel(20, 15));

        // Cut-outs: the saved one, none, one from the gallery through free crop.
        click(edit, R.id.cutout);
        ViewGroup cutRow = row(edit, R.id.HLbgs_cut);
        // Exactly one tile, because only saved.png was written to the folder.
        assertEquals(1, cutRow.getChildCount());
        cutRow.getChildAt(0).findViewById(R.id.effect_thumb).performClick();
        ImageView main = edit.findViewById(R.id.imagestic);
        assertEquals(Color.BLUE, shown(main).getPixel(20, 15));
        assertNotNull(cutRow.getChildAt(0).getBackground());
        click(edit, R.id.img_non_cut);
        assertNull(shown(main));
        click(edit, R.id.img_gallary_cut);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        Intent free = shadowOf(edit).getNextStartedActivity();
        // A cut-out from the gallery goes to FreeCropActivity rather than CropActivity. An OK
        // result with no data is enough for the green photo to show.
        assertEquals(FreeCropActivity.class.getName(), free.getComponent().getClassName());
        shadowOf(edit).receiveResult(free, Activity.RESULT_OK, null);
        assertEquals(Color.GREEN, shown(main).getPixel(20, 15));
        // The editor's erase round ends on its return, saved or not.
        click(edit, R.id.Eraseimages);
        // eraseMode stays true while the erase screen is open. A cancelled return still clears it.
        assertTrue(ImageEdit.eraseMode);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(ImageEdit.eraseMode);

        // An effect on both pictures, its tile marked; the original clears it.
        click(edit, R.id.lleffect);
        click(edit, R.id.ef2);
        // One effect tap sets the same colour matrix on the background and the cut-out. The
        // effect's own tile shows that matrix too, and its ll_2 holder is highlighted.
        assertArrayEquals(matrix(bg), matrix(main), 0);
        assertArrayEquals(matrix(bg), matrix((ImageView) edit.findViewById(R.id.ef2)), 0);
        assertNotNull(edit.findViewById(R.id.ll_2).getBackground());
        // A second effect replaces the first on both pictures, so the two matrices still match.
        click(edit, R.id.ef12);
        assertArrayEquals(matrix(bg), matrix(main), 0);
        click(edit, R.id.ef_original);
        // The original choice removes the filter altogether and unmarks ll_2.
        assertNull(main.getColorFilter());
        assertNull(edit.findViewById(R.id.ll_2).getBackground());

        // A sticker from the grid, dragged, then deleted at its handle.
        click(edit, R.id.llsticker);
        Dialog grid = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) grid.findViewById(R.id.gridStickerList)).performItemClick(null, 0, 0);
        idle();
        assertFalse(grid.isShowing());
        ViewGroup frame = edit.findViewById(R.id.frame_main);
        // A new sticker is appended as the frame's last child.
        StickerView sticker = (StickerView) frame.getChildAt(frame.getChildCount() - 1);
        int[] p0 = firstPixel(sticker);
        // The sticker is placed around the frame's centre, so a touch there lands on its picture
        // and returns true.
        float cx = frame.getWidth() / 2f, cy = frame.getHeight() / 2f;
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, cx, cy));
        touch(sticker, MotionEvent.ACTION_MOVE, cx + 20, cy + 10);
        touch(sticker, MotionEvent.ACTION_UP, cx + 20, cy + 10);
        int[] p1 = firstPixel(sticker);
        // A drag moves the whole drawing, handles included, so the first drawn pixel shifts by
        // exactly the finger's (20, 10). For example, a p0 of (150, 80) becomes (170, 90).
        assertArrayEquals(new int[]{p0[0] + 20, p0[1] + 10}, p1);
        // p1 is the top of the delete handle, so 4 px below it falls inside the handle. A touch
        // down there removes the sticker from the frame.
        touch(sticker, MotionEvent.ACTION_DOWN, p1[0], p1[1] + 4);
        assertEquals(-1, frame.indexOfChild(sticker));

        // Text: refused empty, then with a font, colour, shadow, opacity and background.
        click(edit, R.id.lltext);
        Dialog text = ShadowDialog.getLatestDialog();
        // Saving with empty text only shows a toast and leaves the dialog open.
        text.findViewById(R.id.llsave).performClick();
        assertEquals("Please Add Text...", ShadowToast.getTextOfLatestToast());
        EditText input = text.findViewById(R.id.etmain);
        text.findViewById(R.id.txfont).performClick();
        idle();
        ((AdapterView<?>) text.findViewById(R.id.rvfontlist)).performItemClick(null, 1, 1);
        assertSame(FontProvider.font9(edit), input.getTypeface());
        text.findViewById(R.id.txcolor).performClick();
        idle();
        ((AdapterView<?>) text.findViewById(R.id.hlv_text_color)).performItemClick(null, 3, 3);
        // List positions count from 0, and the colour resources here are named from 1. Position 3
        // gives c4, position 7 gives c8, and position 5 in the shadow list gives c6.
        assertEquals(edit.getResources().getInteger(R.integer.c4), input.getCurrentTextColor());
        ((SeekBar) text.findViewById(R.id.seek_textopacity)).setProgress(50);
        assertEquals(0.5f, input.getAlpha(), 1e-6);
        ((Switch) text.findViewById(R.id.switch_text_bg)).setChecked(true);
        idle();
        ((AdapterView<?>) text.findViewById(R.id.hlv_text_color1)).performItemClick(null, 7, 7);
        assertEquals(edit.getResources().getInteger(R.integer.c8), ((ColorDrawable) input.getBackground()).getColor());
        text.findViewById(R.id.txshader).performClick();
        idle();
        ((SeekBar) text.findViewById(R.id.seek_textshader)).setProgress(14);
        ((AdapterView<?>) text.findViewById(R.id.hlv_text_shadow)).performItemClick(null, 5, 5);
        assertEquals(4f, input.getShadowDx(), 0);
        assertEquals(edit.getResources().getInteger(R.integer.c6), input.getShadowColor());
        AdapterView<?> shadows = text.findViewById(R.id.hlv_text_shadow);
        // The chosen shadow position's row in the adapter shows its chooser mark.
        assertEquals(View.VISIBLE, shadows.getAdapter().getView(5, null, shadows).findViewById(R.id.text_color_chooser).getVisibility());
        input.setText("Hi");
        // The count before saving is the index the text sticker must take, since it is appended.
        int stickers = frame.getChildCount();
        text.findViewById(R.id.llsave).performClick();
        idle();
        assertFalse(text.isShowing());
        assertEquals(stickers + 1, frame.getChildCount());
        assertTrue(frame.getChildAt(stickers) instanceof StickerView);
        // A tap on the canvas beside the cut-out ends the sticker's edit: its handle goes.
        int[] handle = firstPixel(frame.getChildAt(stickers));
        touch(frame, MotionEvent.ACTION_DOWN, 5, 5);
        touch(frame, MotionEvent.ACTION_UP, 5, 5);
        idle();
        // Without the handle, the topmost drawn pixel lies lower, at the text's own top.
        assertTrue(firstPixel(frame.getChildAt(stickers))[1] > handle[1]);
    }

    @Test
    public void crop() {
        // A 200 x 100 source whose left half is green and whose right half, clipped to x 100..199,
        // is blue.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        Canvas canvas = new Canvas(source);
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        // CropActivity is built without an intent here and takes its picture from
        // ImageEdit.cropBitmap.
        ImageEdit.cropBitmap = source;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().visible().get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        int accent = crop.getResources().getColor(R.color.colorAccent);
        // Each row holds a choice's layout id, its label id and the width and height of the
        // expected aspect. Original and free both expect 2:1, the source's own shape.
        int[][] ratios = {{R.id.lll_Original, R.id.tv_Original, 2, 1}, {R.id.lll_3_4, R.id.tv_3_4, 3, 4},
                {R.id.lll_4_3, R.id.tv_4_3, 4, 3}, {R.id.lll_4_6, R.id.tv_4_6, 4, 6}, {R.id.lll_6_4, R.id.tv_6_4, 6, 4},
                {R.id.lll_9_16, R.id.tv_9_16, 9, 16}, {R.id.lll_16_9, R.id.tv_16_9, 16, 9},
                {R.id.lll_free, R.id.tv_free, 2, 1}, {R.id.lll_1_1, R.id.tv_1_1, 1, 1}};
        for (int[] r : ratios) {
            crop.findViewById(r[0]).performClick();
            Bitmap c = view.getCroppedBitmap();
            // The 0.05 allowance covers rounding of the crop frame to whole pixels.
            assertEquals(r[2] / (float) r[3], c.getWidth() / (float) c.getHeight(), 0.05);
            // Only the label of the chosen ratio turns accent.
            assertEquals(accent, ((TextView) crop.findViewById(r[1])).getCurrentTextColor());
        }
        // The loop ends on 1:1, so the free label is back to white.
        assertEquals(Color.WHITE, ((TextView) crop.findViewById(R.id.tv_free)).getCurrentTextColor());
        // Turning left makes the 200 x 100 picture 100 x 200 with the blue right half on top, so
        // (50, 10) is blue. Turning right restores it, and (10, 50) lies in the green left half
        // again.
        crop.findViewById(R.id.buttonRotateLeft).performClick();
        assertEquals(Color.BLUE, view.getImageBitmap().getPixel(50, 10));
        crop.findViewById(R.id.buttonRotateRight).performClick();
        assertEquals(Color.GREEN, view.getImageBitmap().getPixel(10, 50));
        // Done crops with the last ratio, 1:1. A centred 100 x 100 square covers x 50..149, so the
        // seam at source x 100 falls at x 50 of the result: (10, 50) is green and (90, 50) is
        // blue.
        crop.findViewById(R.id.buttonDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        Bitmap done = ImageEdit.cropBitmap;
        assertEquals(100, done.getWidth());
        assertEquals(Color.GREEN, done.getPixel(10, 50));
        assertEquals(Color.BLUE, done.getPixel(90, 50));

        // Cancel finishes with RESULT_CANCELED and leaves cropBitmap as the same instance Done
        // stored.
        CropActivity cancelled = Robolectric.buildActivity(CropActivity.class).setup().get();
        cancelled.findViewById(R.id.buttonCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
        assertSame(done, ImageEdit.cropBitmap);
    }

    @Test
    public void share() throws Exception {
        // A red 60 x 40 picked picture makes the editor open with a cut-out to save.
        Start_Activity.pickedBitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Start_Activity.pickedBitmap.eraseColor(Color.RED);
        ImageEdit edit = openEditor();
        // Storage that refuses the file: a message, and no share screen.
        File folder = new File(Environment.getExternalStorageDirectory(), AppPaths.saveFolder);
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        // Clears the activities started so far, so the null check below sees only what the save
        // started.
        shadowOf(edit).clearNextStartedActivities();
        click(edit, R.id.save);
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
        // Once the blocking file is removed, the same save succeeds.
        assertTrue(folder.delete());
        click(edit, R.id.save);
        Intent opened = shadowOf(edit).getNextStartedActivity();
        // The save records where it wrote in ImageEdit.savedImagePath.
        File saved = new File(ImageEdit.savedImagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppPaths.saveFolder), saved.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // Decoding fills options.outMimeType, which shows the saved format is JPEG.
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(ImageEdit.screenshotBitmap.getWidth(), jpeg.getWidth());
        // The colour is checked on the screenshot rather than the file, because JPEG is lossy and
        // would not keep the exact red.
        assertEquals(Color.RED, ImageEdit.screenshotBitmap.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2));

        S_ShareActivity share = Robolectric.buildActivity(S_ShareActivity.class, opened).setup().get();
        // The share screen shows the very screenshot instance, not a reload of the file.
        assertSame(ImageEdit.screenshotBitmap, shown((ImageView) share.findViewById(R.id.s_share_image)));
        share.findViewById(R.id.s_share_send).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Home ends the share screen with RESULT_OK, and passing that back finishes the editor.
        share.findViewById(R.id.s_share_home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        shadowOf(edit).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(edit.isFinishing());

        // Built without an intent, the share screen still finishes with RESULT_CANCELED on back.
        S_ShareActivity back = Robolectric.buildActivity(S_ShareActivity.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void savedCutoutsAndStickerRules() throws Exception {
        // Images straight in the cut-out folder, newest first; JPG, other files and folders left out.
        File dir = new File(Environment.getExternalStorageDirectory(), AppPaths.cutoutFolder);
        // Expected order by newest timestamp: new.jpg (green, 3000000), mid.PNG (blue, 2000000),
        // old.png (red, 1000000). upper.JPG is newest of all but is left out, and mid.PNG's
        // capital extension is accepted.
        png(new File(dir, "old.png"), Color.RED).setLastModified(1000000);
        png(new File(dir, "new.jpg"), Color.GREEN).setLastModified(3000000);
        png(new File(dir, "mid.PNG"), Color.BLUE).setLastModified(2000000);
        png(new File(dir, "upper.JPG"), Color.BLACK).setLastModified(4000000);
        png(new File(dir, "note.txt"), Color.BLACK);
        new File(dir, "folder.png").mkdirs();
        // Built without an intent, the editor still lists the cut-out folder.
        ImageEdit edit = Robolectric.buildActivity(ImageEdit.class).setup().visible().get();
        click(edit, R.id.cutout);
        ViewGroup cutRow = row(edit, R.id.HLbgs_cut);
        assertEquals(3, cutRow.getChildCount());
        int[] order = {Color.GREEN, Color.BLUE, Color.RED};
        for (int i = 0; i < 3; i++) {
            cutRow.getChildAt(i).findViewById(R.id.effect_thumb).performClick();
            // Tapping a tile sets Start_Activity.pickedBitmap, and its corner colour identifies
            // which file was read.
            assertEquals(order[i], Start_Activity.pickedBitmap.getPixel(0, 0));
        }

        // A sticker: touches off its picture pass on; one on it asks for edit (when not in it) and
        // the top; a pinch scales and turns it; in edit its handle deletes it.
        final List<String> calls = new ArrayList<>();
        // A detached sticker with a 100 x 100 picture and a listener that records each callback in
        // order.
        StickerView s = new StickerView(edit);
        s.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        s.setOperationListener(new StickerView.StickerOperationListener() {
            public void onDelete() {
                calls.add("delete");
            }

            public void onEdit(StickerView v) {
                calls.add("edit");
            }

            public void onTop(StickerView v) {
                calls.add("top");
            }
        });
        // Laid out by hand at 400 x 400, since the sticker has no parent.
        s.layout(0, 0, 400, 400);
        // At (120, 200) the touch misses the picture and isn't consumed. At (190, 200) it hits,
        // and records edit and then top.
        assertFalse(touch(s, MotionEvent.ACTION_DOWN, 120, 200));
        assertTrue(touch(s, MotionEvent.ACTION_DOWN, 190, 200));
        // The action carries pointer index 1, the second finger. The fingers start 20 apart on a
        // level line, then move 40 apart on a line turned 45 degrees, which doubles the sticker's
        // size and turns it.
        s.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 0));
        s.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 20, 45));
        // After the pinch, (200, 75) lies on the enlarged picture, so a second edit and top pair
        // is recorded. (110, 110) falls outside it.
        assertTrue(touch(s, MotionEvent.ACTION_DOWN, 200, 75));
        assertFalse(touch(s, MotionEvent.ACTION_DOWN, 110, 110));
        s.setInEdit(true);
        // Once in edit, a touch on the handle records only delete and no edit or top.
        assertTrue(touch(s, MotionEvent.ACTION_DOWN, 200, 61));
        assertEquals(Arrays.asList("edit", "top", "edit", "top", "delete"), calls);
    }

    // Two fingers r apart from (200, 200) each way, on a line turned by degrees.
    static MotionEvent pinch(int action, float r, double degrees) {
        // The factor (2 * i - 1) is -1 for the first finger and +1 for the second. For example, r
        // 10 at 0 degrees gives (190, 200) and (210, 200).
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = (float) (200 + (2 * i - 1) * r * Math.cos(Math.toRadians(degrees)));
            coords[i].y = (float) (200 + (2 * i - 1) * r * Math.sin(Math.toRadians(degrees)));
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
