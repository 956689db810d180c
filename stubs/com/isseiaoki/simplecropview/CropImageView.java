// Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, not served): shows
// the image fitted to the view under a crop frame that a drag moves (in FREE mode a drag near a
// corner resizes it), rotates the image and crops it. The frame is kept in image pixels.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * This extends View, while the library's class extends ImageView, so ImageView methods such as
 * setImageURI are missing and images arrive only through setImageBitmap.
 */
public class CropImageView extends View {

    public enum CropMode {
        FIT_IMAGE(0, 0), RATIO_4_3(4, 3), RATIO_3_4(3, 4), SQUARE(1, 1), RATIO_16_9(16, 9),
        RATIO_9_16(9, 16), FREE(0, 0);

        final int w, h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private Bitmap bitmap;
    private final RectF frame = new RectF();
    private CropMode mode = CropMode.FREE;
    private int ratioW, ratioH;
    // What a drag does: -1 none, 4 move, 0..3 the corner it resizes (left/top bits)
    private int dragging = -1;
    private float lastX, lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        ratioW = mode.w;
        ratioH = mode.h;
        resetFrame();
    }

    /** A custom ratio of w to h. */
    public void setCustomRatio(int w, int h) {
        // Leaves mode null here, while the library switches to its CropMode.CUSTOM, a value this
        // enum lacks.
        mode = null;
        ratioW = w;
        ratioH = h;
        resetFrame();
    }

    /** Turns the image by the given degrees. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees.degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        resetFrame();
    }

    /** The image's pixels inside the frame. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        int x = Math.max(0, Math.round(frame.left)), y = Math.max(0, Math.round(frame.top));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(frame.right) - x));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(frame.bottom) - y));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /** The largest centred frame of the ratio; the whole image when there is none. */
    private void resetFrame() {
        if (bitmap != null) {
            float bw = bitmap.getWidth(), bh = bitmap.getHeight(), w = bw, h = bh;
            if (ratioW > 0 && ratioH > 0) {
                if (bw * ratioH > bh * ratioW) w = bh * ratioW / ratioH;
                else h = bw * ratioH / ratioW;
            }
            frame.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        }
        invalidate();
    }

    /** View pixels per image pixel, the image fitted to the view. */
    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float offsetX() {
        return (getWidth() - bitmap.getWidth() * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) return;
        float s = scale(), ox = offsetX(), oy = offsetY();
        canvas.save();
        canvas.translate(ox, oy);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        RectF r = new RectF(ox + frame.left * s, oy + frame.top * s, ox + frame.right * s, oy + frame.bottom * s);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        float right = ox + bitmap.getWidth() * s, bottom = oy + bitmap.getHeight() * s;
        canvas.drawRect(ox, oy, right, r.top, paint);
        canvas.drawRect(ox, r.bottom, right, bottom, paint);
        canvas.drawRect(ox, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, right, r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) return false;
        float s = scale();
        float x = (event.getX() - offsetX()) / s, y = (event.getY() - offsetY()) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = frame.contains(x, y) ? 4 : -1;
                if (mode == CropMode.FREE) {
                    // The nearest corner within reach of a finger (24dp)
                    float best = 24 * getResources().getDisplayMetrics().density / s;
                    for (int c = 0; c < 4; c++) {
                        float d = (float) Math.hypot(x - ((c & 1) == 0 ? frame.left : frame.right),
                                y - ((c & 2) == 0 ? frame.top : frame.bottom));
                        if (d <= best) {
                            best = d;
                            dragging = c;
                        }
                    }
                }
                lastX = x;
                lastY = y;
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) return false;
                float bw = bitmap.getWidth(), bh = bitmap.getHeight();
                if (dragging == 4) {
                    float dx = Math.max(-frame.left, Math.min(bw - frame.right, x - lastX));
                    float dy = Math.max(-frame.top, Math.min(bh - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                } else {
                    float min = Math.max(1, 32 / s);
                    if ((dragging & 1) == 0) frame.left = Math.max(0, Math.min(frame.right - min, x));
                    else frame.right = Math.min(bw, Math.max(frame.left + min, x));
                    if ((dragging & 2) == 0) frame.top = Math.max(0, Math.min(frame.bottom - min, y));
                    else frame.bottom = Math.min(bh, Math.max(frame.top + min, y));
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragging = -1;
                return true;
        }
    }
}
