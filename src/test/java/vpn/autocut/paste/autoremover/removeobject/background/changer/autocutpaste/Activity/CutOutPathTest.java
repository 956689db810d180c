/*
 * Runs the cut-out screens under Robolectric with synthetic touches and checks the bitmaps they
 * produce. The long test goes through the whole path: the start screen's picker result, a
 * free-crop outline, then erase, colour-erase, restore, undo/redo, zoom and both saves, and last
 * the editor's erase entry. The other tests check EraseView on its own with a striped picture, and
 * FreeCropActivity when started for a result. Bitmaps and flags pass between screens through
 * static fields (Start_Activity.pickedBitmap, ImageEdit.eraseMode, ImageEdit.screenshotBitmap), so
 * the tests read and set those fields directly.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import util.AppPaths;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_ShareActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.view.EraseView;

@RunWith(RobolectricTestRunner.class)
public class CutOutPathTest {
    private static final int WHITE = Color.WHITE, RED = Color.RED;

    /**
     * eraseMode is static, so it is reset after each test so that the editor-entry mode set in the
     * first test does not leak into the others.
     */
    @After
    public void tearDown() {
        ImageEdit.eraseMode = false;
    }

    /** White 200x200 with a red square over 60..139. */
    private static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(WHITE);
        for (int y = 60; y < 140; y++) for (int x = 60; x < 140; x++) b.setPixel(x, y, RED);
        return b;
    }

    /**
     * A single-pointer event at view coordinates, dispatched as if from the parent and then
     * recycled.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Finger down at the first point, through the others, up at the last. */
    private static void stroke(View v, float... xy) {
        touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // With a single point only down and up are sent, which is how these tests tap.
        for (int i = 2; i < xy.length; i += 2) touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * Two pointers at y 100 and x = cx ± spread, so the fingers are 2 * spread apart.
     */
    private static void pinch(View v, int action, float cx, float spread) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pp[0].id = 0;
        pp[1].id = 1;
        pc[0].x = cx - spread;
        pc[1].x = cx + spread;
        pc[0].y = pc[1].y = 100;
        // The event has two pointers, meta and button state 0, precision 1 and device, edge flags,
        // source and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Runs queued main-thread work and checks the condition up to 200 times, 25 ms apart (about 5
     * s), then fails if it never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 200 && !ok; i++) {
            ShadowLooper.idleMainLooper();
            ok = done.getAsBoolean();
            Thread.sleep(25);
        }
        assertTrue(ok);
    }

    private static String nextStarted(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled for.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * Reads the result bitmap at fractions of its size, so view-relative points can be checked
     * whatever the bitmap's pixel size is; 0.5 of a 121-wide bitmap reads column 60.
     */
    private static int px(EraseView v, float fx, float fy) {
        Bitmap b = v.getFinalBitmap();
        return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
    }

    /** A stroke through the given points of the 200x200 picture, in the free crop view. */
    private static void outline(View v, float... pictureXy) {
        // Assumes the picture is fitted and centred in the view. For a 400x600 view, s = 2, dx = 0
        // and dy = 100, so picture point (40, 40) becomes (80, 180).
        float s = Math.min(v.getWidth() / 200f, v.getHeight() / 200f);
        float dx = (v.getWidth() - 200 * s) / 2, dy = (v.getHeight() - 200 * s) / 2;
        float[] xy = new float[pictureXy.length];
        for (int i = 0; i < xy.length; i += 2) {
            xy[i] = dx + pictureXy[i] * s;
            xy[i + 1] = dy + pictureXy[i + 1] * s;
        }
        stroke(v, xy);
    }

    /**
     * The outline, erase and zoom steps each build on the result of the one before, so the steps
     * must run in this order.
     */
    @Test
    public void cutOutFromStartScreenThroughEraseToSave() throws Exception {
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The app checks these permissions before the picker and the saves can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        Start_Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        Intent pick = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's answer is a file URI to a PNG of photo().
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // Free crop: outline 40..160 around the red square, Done.
        Intent cropIntent = shadowOf(start).getNextStartedActivity();
        // Outlines 40..160 around the red square.
        assertEquals(FreeCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        FreeCropActivity crop = Robolectric.buildActivity(FreeCropActivity.class, cropIntent).setup().get();
        ShadowLooper.idleMainLooper();
        outline(((ViewGroup) crop.findViewById(R.id.crop_frame)).getChildAt(0), 40, 40, 160, 40, 160, 160, 40, 160);
        crop.findViewById(R.id.btn_crop_done).performClick();
        // 40..160 counted inclusive is 121 pixels, with 1 allowed either way.
        assertEquals(121, Start_Activity.pickedBitmap.getWidth(), 1);
        assertTrue(crop.isFinishing());
        Bitmap cropped = Start_Activity.pickedBitmap;
        Intent eraseIntent = shadowOf(crop).getNextStartedActivity();
        assertEquals(EraseActivity.class.getName(), eraseIntent.getComponent().getClassName());

        EraseActivity erase = Robolectric.buildActivity(EraseActivity.class, eraseIntent).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup mainLayout = erase.findViewById(R.id.main_rel);
        EraseView mask = (EraseView) mainLayout.getChildAt(0);
        EraseView edit = (EraseView) mainLayout.getChildAt(1);
        float w = edit.getWidth(), h = edit.getHeight();

        // Manual erase through the red square's middle, offset 50 above the finger.
        erase.findViewById(R.id.iv_Manual).performClick();
        ((SeekBar) erase.findViewById(R.id.offset_seekbar)).setProgress(350);
        // The seek bar setting gives an offset of 50, so a finger at 0.5h + 50 erases along 0.5h;
        // 0.3h is outside the brush and stays red.
        stroke(edit, 0.3f * w, 0.5f * h + 50, 0.7f * w, 0.5f * h + 50);
        assertEquals(0, px(edit, 0.5f, 0.5f));
        assertEquals(RED, px(edit, 0.5f, 0.3f));

        // Colour erase: a tap on the white border clears all of it, the red stays.
        erase.findViewById(R.id.iv_Auto).performClick();
        // One tap at the left edge, raised by the same offset, picks the white; after it the far
        // top-right corner is clear, and 0.3 of the cropped picture lies inside the red square.
        stroke(edit, 0.05f * w, 0.5f * h + 50);
        assertEquals(0, px(edit, 0.95f, 0.05f));
        assertEquals(RED, px(edit, 0.3f, 0.3f));

        // Restore the top-left corner over the mask, which shows the original faintly.
        erase.findViewById(R.id.iv_Restore).performClick();
        // Running the queue lets the restore switch show the mask view, sized like the edit view.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(edit.getWidth(), mask.getWidth());
        Bitmap shown = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(shown));
        int alpha = Color.alpha(shown.getPixel((int) (0.05f * w), (int) (0.05f * h)));
        // An alpha strictly between 0 and 255 shows the original is drawn partly transparent.
        assertTrue(alpha > 0 && alpha < 255);
        stroke(edit, 0.05f * w, 0.05f * h + 50, 0.1f * w, 0.05f * h + 50);
        assertEquals(WHITE, px(edit, 0.05f, 0.05f));

        // Undo and redo the restore.
        erase.findViewById(R.id.iv_Undo).performClick();
        // The result is polled with await rather than checked at once.
        await(() -> px(edit, 0.05f, 0.05f) == 0);
        erase.findViewById(R.id.iv_Redo).performClick();
        await(() -> px(edit, 0.05f, 0.05f) == WHITE);

        // Zoom: a drag moves the layout, a pinch scales it by the ratio of the finger spread,
        // the fingers' points handed on by the parent in the scaled layout's own terms.
        erase.findViewById(R.id.iv_Zoom).performClick();
        // A 30 px drag moves the layout 30 px to the right.
        stroke(mainLayout, 100, 100, 130, 100);
        assertEquals(30, mainLayout.getTranslationX(), 0.01);
        ViewGroup parent = (ViewGroup) mainLayout.getParent();
        // The layout's centre, moved by the 30 px drag, is where the pinch is centred.
        float cx = mainLayout.getWidth() / 2f + 30;
        touch(parent, MotionEvent.ACTION_DOWN, cx - 20, 100);
        // The second finger goes down at pointer index 1, packed into the action bits.
        pinch(parent, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, 20);
        // The spread grows from 20 to 40, so the fingers go from 40 to 80 px apart, a ratio of 2.
        for (int i = 1; i <= 10; i++) pinch(parent, MotionEvent.ACTION_MOVE, cx, 20 + 2 * i);
        assertEquals(2, mainLayout.getScaleX(), 0.01);

        // Save, add background: the cut-out PNG goes under folderName and ImageEdit opens.
        erase.findViewById(R.id.iv_save).performClick();
        // Exactly one file is expected, and its top-right pixel, white before the colour erase,
        // must be transparent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_bg).performClick();
        assertEquals(ImageEdit.class.getName(), nextStarted(erase));
        File[] saved = new File(Environment.getExternalStorageDirectory(), AppPaths.folderName).listFiles();
        assertEquals(1, saved.length);
        Bitmap cutout = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(Start_Activity.pickedBitmap.getWidth(), cutout.getWidth());
        assertEquals(0, cutout.getPixel(cutout.getWidth() - 1, 0));

        // Save PNG: saved, then the share screen.
        erase.findViewById(R.id.iv_save).performClick();
        // The PNG save also sets the static screenshot that the share screen uses.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_png).performClick();
        assertEquals(S_ShareActivity.class.getName(), nextStarted(erase));
        assertNotNull(ImageEdit.screenshotBitmap);

        // From the editor's erase button: save hands the trimmed cut-out back.
        ImageEdit.eraseMode = true;
        // The cropped picture is put back as the input, and eraseMode makes the saved result go
        // back to the caller rather than open a new screen.
        Start_Activity.pickedBitmap = cropped;
        EraseActivity fromEditor = Robolectric.buildActivity(EraseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        EraseView edit2 = (EraseView) ((ViewGroup) fromEditor.findViewById(R.id.main_rel)).getChildAt(1);
        fromEditor.findViewById(R.id.iv_Auto).performClick();
        // Adding the offset to y makes the colour erase land at picture point (2, 2) in the white
        // border.
        stroke(edit2, 2, edit2.getOffset() + 2);
        fromEditor.findViewById(R.id.iv_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(fromEditor).getResultCode());
        assertTrue(fromEditor.isFinishing());
        Bitmap back = Start_Activity.pickedBitmap;
        // The result is trimmed to what is left, so it is narrower than the view and centred on
        // the red square.
        assertTrue(back.getWidth() < edit2.getWidth() * 0.75);
        assertEquals(RED, back.getPixel(back.getWidth() / 2, back.getHeight() / 2));
    }

    /** 40x40: columns 0-9 grey 100, 10-19 grey 130, 20-29 grey 131, 30-39 grey 100. */
    private static EraseView stripes() {
        // The grey levels are chosen around a threshold of 30: 130 is exactly 30 from 100, and 131
        // is 31 away.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        int[] grey = {100, 130, 131, 100};
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 40; y++) b.setPixel(x, y, Color.rgb(grey[x / 10], grey[x / 10], grey[x / 10]));
        EraseView v = new EraseView(RuntimeEnvironment.getApplication());
        v.setImageBitmap(b);
        // An unspecified measure lets the view take the bitmap's own 40x40 size, as the test
        // asserts.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 40, 40);
        v.setTouchEnabled(true);
        v.setRadius(5);
        v.setThreshold(30);
        return v;
    }

    /**
     * The undo and redo checks depend on the exact order of the strokes before them.
     */
    @Test
    public void eraseViewStrokeThresholdRestoreUndoRedo() {
        EraseView v = stripes();
        assertEquals(40, v.getMeasuredWidth());
        // MODE 0 ignores touches.
        stroke(v, 5, 5, 35, 5);
        assertEquals(255, Color.alpha(v.getFinalBitmap().getPixel(20, 5)));

        // Erase stroke, 10 above the finger, radius 5.
        v.setMODE(1);
        v.setOffset(10);
        // The finger at y 30 with offset 10 erases around y 20 with radius 5, so rows 15..25 clear
        // and 27 and 30 stay.
        stroke(v, 5, 30, 35, 30);
        Bitmap b = v.getFinalBitmap();
        assertEquals(0, b.getPixel(20, 20));
        assertEquals(0, b.getPixel(20, 24));
        assertEquals(255, Color.alpha(b.getPixel(20, 27)));
        assertEquals(255, Color.alpha(b.getPixel(20, 30)));

        // Colour erase from column 5: 130 is within 30 of 100, 131 is not; the far 100 stripe is cut off.
        v.setOffset(0);
        v.setMODE(2);
        // The colour erase spreads out from the touched point through similar colours: the 130
        // stripe clears, the 131 stripe stops it, and the 100 stripe beyond is never reached.
        stroke(v, 5, 5);
        b = v.getFinalBitmap();
        assertEquals(0, b.getPixel(5, 35));
        assertEquals(0, b.getPixel(19, 5));
        assertEquals(Color.rgb(131, 131, 131), b.getPixel(20, 5));
        assertEquals(Color.rgb(100, 100, 100), b.getPixel(35, 5));

        // Restore brings the original back under the brush.
        v.setMODE(4);
        stroke(v, 5, 5, 15, 5);
        assertEquals(Color.rgb(100, 100, 100), v.getFinalBitmap().getPixel(5, 5));
        assertEquals(Color.rgb(130, 130, 130), v.getFinalBitmap().getPixel(15, 5));

        // Undo steps back one stroke at a time, redo forward; a new stroke drops the redo.
        v.undo();
        // The first undo takes back only the restore, which leaves the colour erase's clear pixel
        // at (5, 5).
        assertEquals(0, v.getFinalBitmap().getPixel(5, 5));
        v.undo();
        // The second undo takes back the colour erase, while the first stroke's hole at (20, 20)
        // remains.
        assertEquals(Color.rgb(100, 100, 100), v.getFinalBitmap().getPixel(5, 5));
        assertEquals(0, v.getFinalBitmap().getPixel(20, 20));
        v.redo();
        assertEquals(0, v.getFinalBitmap().getPixel(5, 35));
        // Redo brings back the colour erase only, so the restore can still be redone.
        assertTrue(v.canRedo());
        v.setMODE(1);
        stroke(v, 35, 35);
        assertEquals(0, v.getFinalBitmap().getPixel(35, 35));
        assertFalse(v.canRedo());
        assertTrue(v.canUndo());
    }

    /** FreeCropActivity started for a result, as ImageEdit starts it, over photo(). */
    private static FreeCropActivity cropForResult() {
        Start_Activity.pickedBitmap = photo();
        FreeCropActivity crop = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        // A calling activity makes the crop screen set a result and finish instead of starting
        // EraseActivity.
        shadowOf(crop).setCallingActivity(new ComponentName(crop, ImageEdit.class));
        ShadowLooper.idleMainLooper();
        return crop;
    }

    @Test
    public void freeCropCutsInsideOutlineAndReturnsResult() {
        // A triangle: cut to its bounds, clear outside it.
        FreeCropActivity crop = cropForResult();
        // For a triangle below the diagonal from (20, 20) to (180, 180), the bounds are 160x160.
        outline(((ViewGroup) crop.findViewById(R.id.crop_frame)).getChildAt(0), 20, 20, 180, 180, 20, 180);
        crop.findViewById(R.id.btn_crop_done).performClick();
        Bitmap cut = Start_Activity.pickedBitmap;
        assertEquals(160, cut.getWidth(), 1);
        assertEquals(160, cut.getHeight(), 1);
        // Crop point (150, 5) is above the diagonal, so it is cleared; (5, 150) is inside and
        // white; (50, 100) is picture point (70, 120), which is red.
        assertEquals(0, cut.getPixel(150, 5));
        assertEquals(WHITE, cut.getPixel(5, 150));
        assertEquals(RED, cut.getPixel(50, 100));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        assertEquals(null, shadowOf(crop).getNextStartedActivity());

        // No outline: the picture goes back whole.
        crop = cropForResult();
        Bitmap picture = Start_Activity.pickedBitmap;
        // Done with no outline drawn hands back the very same bitmap object.
        crop.findViewById(R.id.btn_crop_done).performClick();
        assertSame(picture, Start_Activity.pickedBitmap);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    }
}
