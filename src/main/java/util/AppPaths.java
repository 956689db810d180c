/*
 * Relative folder names shared by the saving screens, and one helper that scales a bitmap to fit a
 * box.
 */
package util;

import android.graphics.Bitmap;

/** Folders under external storage, and the bitmap fitting the erase screen uses. */
public class AppPaths {
    // Cut-outs saved by the erase screens; ImageEdit's cut-out list reads the same folder.
    public static final String folderName = "CutPaste/Cutouts";
    public static final String cutoutFolder = folderName;
    // Finished pictures saved by ImageEdit.
    public static final String saveFolder = "CutPaste/Saved";

    /** Scales the bitmap to fit inside width x height, keeping its proportions. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio makes the whole bitmap fit: 1000 × 500 into 400 × 400 gives min(0.4,
        // 0.8) = 0.4, so 400 × 200.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max keeps a very thin bitmap from rounding to a zero side, which createScaledBitmap
        // rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
