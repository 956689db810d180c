/*
 * Adapts EraseView for the automatic remover: the constructor loads the bitmap and enables touch,
 * the setters forward to EraseView's own, and after each finished stroke or fill the view asks the
 * hosting EraserActivity to refresh its undo and redo buttons. It must therefore be created with
 * an EraserActivity as its context, or the cast in onStrokeFinished fails.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Auto_Background;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.view.EraseView;

/** The automatic remover's eraser: EraseView under the names EraserActivity uses. */
public class EraserView extends EraseView {
    /**
     * These equal EraseView's MODE values for brush erase and restore.
     */
    public static final int ERASE_MODE = 1;
    public static final int UNERASE_MODE = 4;

    // The bitmap comes at its display size and is drawn centred in the view's bounds.
    public EraserView(Context context, Bitmap bitmap, int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        super(context);
        setImageBitmap(bitmap);
        setTouchEnabled(true);
    }

    public void setMode(int mode) {
        setMODE(mode);
    }

    public void setEraseOffset(int offset) {
        setOffset(offset);
    }

    public void setMagicThreshold(int threshold) {
        setThreshold(threshold);
    }

    @Override
    protected void onStrokeFinished() {
        ((EraserActivity) getContext()).updateUndoButton();
        ((EraserActivity) getContext()).updateRedoButton();
    }

    /** Writes the edited image as a PNG in the cache folder and returns its path. */
    public String saveErasedImage() {
        File file = new File(getContext().getCacheDir(), "erased.png");
        // The stream is closed even when compress fails, and every save overwrites the same
        // erased.png.
        try (FileOutputStream out = new FileOutputStream(file)) {
            getFinalBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
