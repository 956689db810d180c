/*
 * Keeps two bitmaps: original as given, and a mutable ARGB_8888 copy that strokes and fills edit
 * and that getFinalBitmap copies out. onTouchEvent shifts the touch up by offset, converts it to
 * bitmap coordinates from the centred placement, paints with brush on down and move, and floods
 * with fill on lift. Each gesture pushes the pixel array from its start onto the undo stack; undo
 * and redo swap whole pixel arrays between the stacks and the bitmap. setImageBitmap must be
 * called before drawing or touch, and it clears both histories.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * Erases and restores an image by touch. MODE 0: touch off; 1: round brush erase; 2: erase the
 * connected pixels within the threshold of the touched colour; 4: restore the original under the
 * brush; 5: mask view, drawing its sibling edit view's original faintly. The brush acts offset
 * pixels above the finger, where a cursor is drawn. The bitmap is drawn centred in the view.
 */
public class EraseView extends View {
    /**
     * Never edited here; restore mode paints from it and a mode-5 sibling shows it.
     */
    private Bitmap original;
    private Bitmap bitmap;
    private boolean touchEnabled;
    /**
     * Read at draw, measure and touch time, so a change takes effect on the next event.
     */
    private int MODE;
    // The erase screen's starting values, so a view it rebuilds starts like the first one.
    private int radius = 28;
    private int threshold = 30;
    private int offset = 200;
    /**
     * Each entry is a full pixel array: a 1000 × 1000 image takes 4,000,000 bytes per step.
     */
    private final ArrayDeque<int[]> undoStack = new ArrayDeque<>();
    private final ArrayDeque<int[]> redoStack = new ArrayDeque<>();
    /**
     * Taken on ACTION_DOWN and pushed only on ACTION_UP, so an unfinished gesture adds no step.
     */
    private int[] strokeStart;
    /**
     * Last brush point in bitmap coordinates; each move draws a segment from it, so fast moves
     * leave no gaps.
     */
    private float lastX, lastY;
    /**
     * View coordinates, offset pixels above the finger, where the ring is drawn while touching.
     */
    private float cursorX, cursorY;
    private boolean touching;
    private final Paint brush = new Paint();
    private final Paint maskPaint = new Paint();
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraseView(Context context) {
        super(context);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        // Alpha 90 of 255 draws the mask view's picture at about a third of full opacity.
        maskPaint.setAlpha(90);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3);
        cursorPaint.setColor(Color.RED);
    }

    public void setImageBitmap(Bitmap bm) {
        original = bm;
        // The copy is mutable so Canvas and setPixels can change it; original keeps the reference
        // passed in.
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        undoStack.clear();
        redoStack.clear();
        // onMeasure sizes the view from the bitmap, so a new bitmap needs a new layout.
        requestLayout();
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMODE(int mode) {
        MODE = mode;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            // The current pixels go onto the other stack first, so the step can be reversed again.
            redoStack.push(pixels());
            setPixels(undoStack.pop());
        }
    }

    public void redo() {
        if (canRedo()) {
            undoStack.push(pixels());
            setPixels(redoStack.pop());
        }
    }

    /** A copy of the edited image, transparent where erased. */
    public Bitmap getFinalBitmap() {
        // An immutable copy, so later edits do not change a bitmap already handed out.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Called after each completed stroke or fill. */
    protected void onStrokeFinished() {
    }

    private int[] pixels() {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return px;
    }

    private void setPixels(int[] px) {
        bitmap.setPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** The bitmap drawn: the mask view shows the original of the edit view beside it. */
    private Bitmap shown() {
        if (MODE != 5) return bitmap;
        ViewGroup parent = (ViewGroup) getParent();
        // Returns the first sibling EraseView with an original, which may be this view itself if
        // setImageBitmap was called on it; without a parent nothing is drawn.
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof EraseView && ((EraseView) child).original != null) {
                return ((EraseView) child).original;
            }
        }
        return null;
    }

    private float left(Bitmap b) {
        // A 400 px wide bitmap in a 1000 px view starts at x = 300; a bitmap wider than the view
        // gets a negative offset and is cut equally on both sides.
        return (getWidth() - b.getWidth()) / 2f;
    }

    private float top(Bitmap b) {
        return (getHeight() - b.getHeight()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap b = shown();
        // resolveSize gives the bitmap's size unless the parent's spec caps or fixes it; with no
        // bitmap the view asks for zero.
        setMeasuredDimension(resolveSize(b == null ? 0 : b.getWidth(), widthMeasureSpec),
                resolveSize(b == null ? 0 : b.getHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = shown();
        if (b == null) return;
        canvas.drawBitmap(b, left(b), top(b), MODE == 5 ? maskPaint : null);
        if (touching) {
            // Fill mode shows a fixed 10 px ring instead of the brush radius, marking the single
            // point the fill starts from.
            canvas.drawCircle(cursorX, cursorY, MODE == 2 ? 10 : radius, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining ACTION_DOWN means the view receives none of the rest of that gesture.
        if (!touchEnabled || MODE == 0 || bitmap == null) return false;
        cursorX = event.getX();
        // With offset 200, a finger at y = 900 acts at y = 700; x is unchanged.
        cursorY = event.getY() - offset;
        float x = cursorX - left(bitmap);
        float y = cursorY - top(bitmap);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Snapshot before anything is painted, so undo restores the bitmap exactly as the
                // gesture found it.
                strokeStart = pixels();
                lastX = x;
                lastY = y;
                // The first call draws a zero-length line, which the round cap paints as a dot of
                // the brush radius.
                brush(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                brush(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // The fill starts where the finger lifts, not where it went down.
                if (MODE == 2) fill((int) x, (int) y);
                // Every finished gesture adds a step, even one that changed no pixel.
                undoStack.push(strokeStart);
                // A new edit discards the redo history.
                redoStack.clear();
                onStrokeFinished();
                break;
        }
        invalidate();
        return true;
    }

    private void brush(float x, float y) {
        if (MODE != 1 && MODE != 4) return;
        brush.setStrokeWidth(radius * 2);
        if (MODE == 1) {
            brush.setShader(null);
            // CLEAR sets every covered pixel to fully transparent.
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            // The canvas and shader both work in bitmap coordinates, so each pixel is repainted
            // from the same spot of original; SRC replaces instead of blending, which restores
            // alpha too.
            brush.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        // The Canvas wraps the mutable bitmap, so drawing on it changes bitmap's pixels directly.
        new Canvas(bitmap).drawLine(lastX, lastY, x, y, brush);
        lastX = x;
        lastY = y;
    }

    /** Erases the pixels connected to (x, y) whose colour is within threshold of its colour. */
    private void fill(int x, int y) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A lift outside the bitmap does nothing.
        if (x < 0 || y < 0 || x >= w || y >= h) return;
        int[] px = pixels();
        int seed = px[y * w + x];
        // Lifting over an already erased pixel does nothing.
        if (Color.alpha(seed) == 0) return;
        // Pixels are cleared before they are pushed, so each is pushed at most once and w × h
        // slots are enough.
        int[] stack = new int[w * h];
        int n = 0;
        px[y * w + x] = 0;
        stack[n++] = y * w + x;
        while (n > 0) {
            int p = stack[--n];
            int col = p % w;
            if (col > 0) n = visit(px, p - 1, seed, stack, n);
            if (col < w - 1) n = visit(px, p + 1, seed, stack, n);
            // p ≥ w means not on the first row and p < w × (h − 1) means not on the last. With w =
            // 10 and h = 5, p = 43 is on the last row because 43 ≥ 40, so only up, left and right
            // are tried.
            if (p >= w) n = visit(px, p - w, seed, stack, n);
            if (p < w * (h - 1)) n = visit(px, p + w, seed, stack, n);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    // Clears the pixel and queues it when it is visible and near the seed colour.
    private int visit(int[] px, int p, int seed, int[] stack, int n) {
        int c = px[p];
        // Alpha is only checked for being non-zero, and threshold applies per channel: with
        // threshold 30, seed (200, 100, 50) matches (220, 90, 70) but not (240, 100, 50).
        if (Color.alpha(c) != 0
                && Math.abs(Color.red(c) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(c) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(c) - Color.blue(seed)) <= threshold) {
            // Clearing also marks the pixel as visited, so it is never pushed twice.
            px[p] = 0;
            stack[n++] = p;
        }
        return n;
    }
}
