/*
 * Checks the automatic background removal. EraseActivity's auto button leads to EraserActivity
 * started for a result, and its results only appear after the looper has run and time has passed,
 * so the tests poll with waitFor. The tests cover what the eraser draws, erasing and unerasing
 * with an offset, undo and redo, and the save dialog opening the share screen or ImageEdit. In
 * erase mode the cut-out is handed back through both activities instead. The last test checks the
 * mask that BitmapCache.process leaves in EraserActivity.maskPixels. Start_Activity.pickedBitmap,
 * ImageEdit.eraseMode, savedImagePath and screenshotBitmap are static and shared, so every test
 * sets eraseMode first.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Auto_Background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import util.AppPaths;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity.EraseActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity.ImageEdit;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_ShareActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;

@RunWith(RobolectricTestRunner.class)
public class AutoRemoverTest {
    /**
     * The opaque subject colour, far from the greys around it.
     */
    static final int RED = 0xFFD02020;

    /**
     * Idles and sleeps up to 500 times, 20 ms each, about 10 s in all. The final assert fails the
     * test if the condition never came true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // A red subject (50,40)-(150,110) on a slightly noisy grey backdrop, 200 x 150.
    static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 200; x++) {
                // (x * 7 + y * 13) % 11 lies in 0..10, so the greys run from 200 to 210. For
                // example, (1, 1) gives 20 % 11 = 9, a grey of 209.
                int g = 200 + (x * 7 + y * 13) % 11;
                b.setPixel(x, y, x >= 50 && x < 150 && y >= 40 && y < 110 ? RED : Color.rgb(g, g, g));
            }
        }
        return b;
    }

    // EraseActivity with the photo, its auto button tapped, and the EraserActivity it opens, ready.
    static EraserActivity openEraser(ActivityHolder erase, Bitmap photo) throws InterruptedException {
        // The photo reaches EraseActivity through this static field.
        Start_Activity.pickedBitmap = photo;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        erase.activity = Robolectric.buildActivity(EraseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        erase.activity.findViewById(R.id.iv_iv_auto).performClick();
        waitFor(() -> shadowOf(erase.activity).peekNextStartedActivityForResult() != null);
        erase.started = shadowOf(erase.activity).getNextStartedActivityForResult();
        assertEquals(EraserActivity.class.getName(), erase.started.intent.getComponent().getClassName());
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, erase.started.intent).setup().get();
        // Waits until the eraser view exists and has been laid out, since the checks read its
        // size.
        waitFor(() -> eraser.eraserView != null && eraser.eraserView.getWidth() > 0);
        return eraser;
    }

    static String nextStarted(Activity a) throws InterruptedException {
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    /**
     * Carries both the activity and the intent it started back to the caller. The lambdas in
     * waitFor can read erase.activity because the holder itself stays effectively final.
     */
    static class ActivityHolder {
        Activity activity;
        ShadowActivity.IntentForResult started;
    }

    /**
     * A horizontal stroke at height y: down at x1, one move to x2, then up, all with one time
     * stamp.
     */
    static void stroke(EraserView view, float x1, float x2, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y, 0));
    }

    static int centreAlpha(EraserActivity eraser) {
        Bitmap b = eraser.eraserView.getFinalBitmap();
        return Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    @Test
    public void autoRemoverTouchUpsAndSave() throws Exception {
        ImageEdit.eraseMode = false;
        EraserActivity eraser = openEraser(new ActivityHolder(), photo());
        EraserView view = eraser.eraserView;
        // The backdrop is gone, the subject shows in the eraser between the bars.
        assertSame(eraser.containerLayout, view.getParent());
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        assertEquals(RED, shot.getPixel(cx, cy));
        // (height - scaledHeight) / 2 + 5 is 5 px inside the top edge of the shown picture, a
        // backdrop row, so it must be transparent. So must (3, cy) at the left edge.
        assertEquals(0, Color.alpha(shot.getPixel(cx, (view.getHeight() - eraser.scaledHeight) / 2 + 5)));
        assertEquals(0, Color.alpha(shot.getPixel(3, cy)));
        assertFalse(eraser.undoButton.isEnabled());

        // Erase with the offset bar at 50: the brush acts 50 px above the finger.
        ((SeekBar) eraser.findViewById(R.id.seekbar)).setProgress(50);
        eraser.findViewById(R.id.erase_sub_button).performClick();
        // With the offset at 50, a stroke at cy + 50 erases the row through the centre, 60 px
        // wide.
        stroke(view, cx - 30, cx + 30, cy + 50);
        assertEquals(0, centreAlpha(eraser));
        assertTrue(eraser.undoButton.isEnabled());
        eraser.undoButton.performClick();
        // Undo restores the centre to full alpha. Redo removes it again, and the unerase stroke
        // brings it back.
        assertEquals(255, centreAlpha(eraser));
        assertTrue(eraser.redoButton.isEnabled());
        eraser.redoButton.performClick();
        assertEquals(0, centreAlpha(eraser));
        eraser.findViewById(R.id.unerase_sub_button).performClick();
        stroke(view, cx - 30, cx + 30, cy + 50);
        assertEquals(255, centreAlpha(eraser));

        // Next: the save dialog; saving a PNG opens the share screen with the trimmed cut-out.
        eraser.nextButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_png).performClick();
        assertEquals(S_ShareActivity.class.getName(), nextStarted(eraser));
        File saved = new File(ImageEdit.savedImagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppPaths.folderName), saved.getParentFile());
        assertTrue(saved.length() > 0);
        // The subject is 100 of the photo's 200 columns, so the trimmed cut-out is about half the
        // shown width, within 4 px.
        assertTrue(Math.abs(ImageEdit.screenshotBitmap.getWidth() - eraser.scaledWidth / 2) <= 4);
        // Adding a background opens ImageEdit with the trimmed cut-out.
        eraser.nextButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_add_bg).performClick();
        assertEquals(ImageEdit.class.getName(), nextStarted(eraser));
        // The cut-out is trimmed to the red subject, so even its corner pixel is opaque.
        assertEquals(ImageEdit.screenshotBitmap.getWidth(), Start_Activity.pickedBitmap.getWidth());
        assertNotEquals(0, Color.alpha(Start_Activity.pickedBitmap.getPixel(0, 0)));
    }

    // A portrait photo shown 900 x 1200 px: the saved cut-out keeps the shown height of the subject.
    @Test
    @Config(qualifiers = "w450dp-h900dp-xhdpi")
    public void portraitSaveKeepsItsResolution() throws Exception {
        ImageEdit.eraseMode = false;
        // Turning the 200 x 150 photo makes it 150 x 200. At xhdpi the 450 dp width is 900 px, so
        // it is shown 900 x 1200 (900 * 200 / 150), which the assert on scaledHeight checks.
        Matrix quarterTurn = new Matrix();
        quarterTurn.setRotate(90);
        EraserActivity eraser = openEraser(new ActivityHolder(), Bitmap.createBitmap(photo(), 0, 0, 200, 150, quarterTurn, false));
        eraser.nextButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_png).performClick();
        assertEquals(S_ShareActivity.class.getName(), nextStarted(eraser));
        assertEquals(1200, eraser.scaledHeight);
        // The turned subject spans 100 of the 200 rows, so the saved height is about half of 1200.
        assertTrue(Math.abs(ImageEdit.screenshotBitmap.getHeight() - eraser.scaledHeight / 2) <= 4);
    }

    @Test
    public void inEraseModeNextHandsTheCutOutBack() throws Exception {
        // In erase mode, Next skips the dialog and ends the eraser with RESULT_OK. The trimmed
        // cut-out is left in Start_Activity.pickedBitmap.
        ImageEdit.eraseMode = true;
        ActivityHolder erase = new ActivityHolder();
        EraserActivity eraser = openEraser(erase, photo());
        eraser.nextButton.performClick();
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        Bitmap cut = Start_Activity.pickedBitmap;
        assertTrue(Math.abs(cut.getWidth() - eraser.scaledWidth / 2) <= 4);
        // The subject covers 70 of the photo's 150 rows, so the cut-out is about scaledHeight * 70
        // / 150 tall.
        assertTrue(Math.abs(cut.getHeight() - eraser.scaledHeight * 70 / 150) <= 4);
        assertEquals(RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        // Passing the OK back makes EraseActivity finish with RESULT_OK as well.
        shadowOf(erase.activity).receiveResult(erase.started.intent, Activity.RESULT_OK, null);
        assertTrue(erase.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(erase.activity).getResultCode());
        // Reset so later tests in the same JVM start outside erase mode.
        ImageEdit.eraseMode = false;
    }

    @Test
    public void maskReachesTheBackdropFromTheBorderOnly() {
        // White backdrop, a black ring (10..29) holding a white hole (14..25), a grey patch at the edge.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                boolean ring = x >= 10 && x < 30 && y >= 10 && y < 30 && !(x >= 14 && x < 26 && y >= 14 && y < 26);
                b.setPixel(x, y, ring ? Color.BLACK : x >= 34 ? Color.rgb(128, 128, 128) : Color.rgb(250 - x % 3, 255, 250));
            }
        }
        // maskPixels holds one int per pixel at index y * 40 + x, and 0 marks backdrop.
        BitmapCache.process(b);
        int[] mask = EraserActivity.maskPixels;
        assertEquals(40 * 40, mask.length);
        assertEquals(0, mask[5 * 40 + 5]);
        assertEquals(0, mask[20 * 40 + 36]); // grey patch: its own spread from the border
        assertNotEquals(0, mask[10 * 40 + 20]); // ring
        assertNotEquals(0, mask[20 * 40 + 20]); // backdrop colour the border doesn't reach
    }
}
