/*
 * Draws one picture over the whole view through a Matrix that touch gestures change: one finger
 * moves it, two fingers scale and turn it about their midpoint. place sets the starting matrix
 * once the view has a size, and corners and onPicture map between picture and view pixels for
 * drawing and hit tests. Edit state only changes what onDraw adds on top of the picture. A down
 * touch that hits nothing returns false, so the rest of that gesture goes to the views beneath.
 * Delete, edit and bring-to-front requests go out through the operation listener, and the view
 * acts on none of them itself.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker laid over the whole canvas: its picture is drawn through a matrix that a drag moves
 * and a pinch scales and turns. In edit mode a border and a delete handle (top-left corner) show.
 * Touches outside the picture pass on to the views beneath.
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * placed stops place from resetting the matrix after the user has moved or scaled the picture;
     * inEdit turns on the border and delete handle and the delete hit test.
     */
    private boolean placed, inEdit;
    private StickerOperationListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Twelve density-independent pixels; at density 2 this is 24 px, which gives a 4 px border
     * stroke and a 36 px delete hit radius.
     */
    private final float handleRadius;
    /**
     * lastX/lastY hold the previous single-finger position; lastDistance/lastAngle hold the
     * previous two-finger spread and angle, all in view pixels or degrees.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes a new picture get centred again, even if the old one had been
        // moved.
        placed = false;
        place();
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** Centres the picture, at most 60% of the view's size, once the view has a size. */
    private void place() {
        // Before the first layout the width is 0, so placing waits for onSizeChanged.
        if (placed || bitmap == null || getWidth() == 0) return;
        // The scale never goes above 1. For example, a 1000x800 view and a 500x500 picture give
        // min(1, 0.6 * min(2, 1.6)) = 0.96, then a translate of (1000 - 480) / 2 = 260 and (800 -
        // 480) / 2 = 160.
        float scale = Math.min(1f, 0.6f * Math.min(getWidth() / (float) bitmap.getWidth(),
                getHeight() / (float) bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** The picture's corners in view pixels: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        // The corners are listed in drawing order so the border loop can join each to the next and
        // wrap back to the first.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, paint);
        // The same Paint is reused for the border and handle, so its style and colour are set
        // again before each shape.
        if (!inEdit) return;
        float[] c = corners();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(handleRadius / 6);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 8; i += 2) {
            // The modulo 8 wraps the last corner back to the first, which closes the outline even
            // when the picture is rotated.
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // The delete handle is a red circle on the top-left corner with a white X of half its
        // radius.
        canvas.drawCircle(c[0], c[1], handleRadius, paint);
        paint.setColor(Color.WHITE);
        float r = handleRadius / 2;
        canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, paint);
        canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, paint);
    }

    /**
     * Maps the touch back into picture pixels with the inverse matrix, so the hit test follows the
     * exact rotated and scaled outline rather than a bounding box.
     */
    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The handle is tested before the picture, so a tap on the part of the circle that
                // lies outside the picture still deletes.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= handleRadius * 1.5) {
                    if (listener != null) listener.onDelete();
                    return true;
                }
                // Returning false here gives up the gesture, so later events of this touch go to
                // the views beneath.
                if (!onPicture(x, y)) return false;
                if (listener != null) {
                    // onEdit is sent only on the way into edit mode, while onTop is sent on every
                    // touch of the picture.
                    if (!inEdit) listener.onEdit(this);
                    listener.onTop(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starting values for the pinch; returning early leaves lastX/lastY at the first
                // finger.
                lastDistance = distance(event);
                lastAngle = angle(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float d = distance(event), a = angle(event);
                    float midX = (x + event.getX(1)) / 2, midY = (y + event.getY(1)) / 2;
                    // Each move scales by the ratio to the previous spread; 100 px growing to 120
                    // px scales by 1.2. A spread of 0 is skipped to avoid dividing by zero.
                    if (lastDistance > 0) matrix.postScale(d / lastDistance, d / lastDistance, midX, midY);
                    // atan2 gives -180..180, so crossing that edge gives a step of about 360
                    // degrees, which turns the picture to the same place as the small step.
                    matrix.postRotate(a - lastAngle, midX, midY);
                    lastDistance = d;
                    lastAngle = a;
                } else {
                    // Moves the picture by the finger's change since the previous event.
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays carries on the drag.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                return true;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * The angle of the line from pointer 0 to pointer 1, in degrees.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
