/*
 * Lets the user outline part of Start_Activity.pickedBitmap with a finger and, when Done is
 * tapped, replaces that shared static bitmap with the outlined part. OutlineView draws the picture
 * scaled to fit and centred, records the touch path in view coordinates, and cut maps that path
 * back through the inverse of the fit matrix into picture pixels before masking. The next screen
 * reads the result from Start_Activity.pickedBitmap; nothing travels in the Intent.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;

/**
 * Shows Start_Activity.pickedBitmap; the user draws an outline around the subject, and Done
 * replaces pickedBitmap with the part inside it. Started for a result it returns RESULT_OK,
 * otherwise it opens EraseActivity.
 */
public class FreeCropActivity extends AppCompatActivity {
    /**
     * Created in onCreate and read by the Done listener.
     */
    private OutlineView outlineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);
        // pickedBitmap must be set before this screen starts; when it is null only the outline is
        // drawn and cut hands null back.
        outlineView = new OutlineView(this, Start_Activity.pickedBitmap);
        ((FrameLayout) findViewById(R.id.crop_frame)).addView(outlineView);
        findViewById(R.id.btn_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Start_Activity.pickedBitmap = outlineView.cut();
                // getCallingActivity is non-null only when the screen was started with
                // startActivityForResult, which decides between returning and moving on.
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK);
                } else {
                    startActivity(new Intent(FreeCropActivity.this, EraseActivity.class));
                }
                finish();
            }
        });
    }

    /** The picture fitted to the view, and the finger's outline, closed when lifted. */
    static class OutlineView extends View {
        private final Bitmap picture;
        /**
         * Maps picture pixels to view pixels; it stays the identity matrix until the first size
         * change.
         */
        private final Matrix fit = new Matrix();
        private final Path outline = new Path();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        OutlineView(Context context, Bitmap picture) {
            super(context);
            this.picture = picture;
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(4);
            linePaint.setColor(Color.YELLOW);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (picture != null) {
                // CENTER keeps the aspect ratio and centres the result: a 1000 × 500 picture in a
                // 500 × 800 view scales by 0.5 to 500 × 250 and sits 275 px from the top.
                fit.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()),
                        new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (picture != null) canvas.drawBitmap(picture, fit, null);
            canvas.drawPath(outline, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new touch discards the previous outline, so only the latest one is cut.
                    outline.reset();
                    outline.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    outline.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // Closing joins the last point to the first, so the shape can be filled even
                    // when the finger stops short of its start.
                    outline.close();
                    break;
            }
            // Redrawn on every event so the line follows the finger.
            invalidate();
            return true;
        }

        /** The picture inside the outline, transparent outside, cut to the outline's bounds. */
        Bitmap cut() {
            // A tap without movement leaves only a moveTo, which counts as empty, so the picture
            // comes back uncut.
            if (picture == null || outline.isEmpty()) return picture;
            Matrix toPicture = new Matrix();
            // The inverse turns view coordinates into picture pixels; the outline is copied first
            // so the path on screen is left as drawn.
            fit.invert(toPicture);
            Path path = new Path(outline);
            path.transform(toPicture);
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Rect r = new Rect();
            // roundOut widens to whole pixels so no edge pixel is lost: bounds from 10.4 to 20.6
            // become 10 to 21.
            bounds.roundOut(r);
            // Clipped to the picture; an outline wholly outside it, or one that shrinks to zero
            // width, leaves the picture uncut.
            if (!r.intersect(0, 0, picture.getWidth(), picture.getHeight()) || r.isEmpty()) {
                return picture;
            }
            Bitmap result = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // The shift lets the path and the picture be drawn in picture coordinates while the
            // cut area lands at (0, 0) of the result.
            canvas.translate(-r.left, -r.top);
            // A default Paint fills with opaque black, so the filled path becomes the mask.
            canvas.drawPath(path, new Paint());
            Paint inside = new Paint();
            // SRC_IN keeps the picture's pixels only where the mask is opaque, so everything
            // outside the outline stays transparent.
            inside.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(picture, 0, 0, inside);
            return result;
        }
    }
}
