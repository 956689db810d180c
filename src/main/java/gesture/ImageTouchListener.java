/*
 * Moves and scales the view it is attached to. One finger drags it by adding the finger's raw
 * screen movement to the view's translation; a second finger starts a pinch whose spread, against
 * the spread when it went down, scales the view in both axes. The fields carry state from event to
 * event, so one instance should serve one view at a time. Every event is consumed.
 */
package gesture;

import android.view.MotionEvent;
import android.view.View;

/** Pan and zoom: a drag moves the view it is set on, a two-finger pinch scales it. */
public class ImageTouchListener implements View.OnTouchListener {
    /**
     * NaN means no drag position is known, so the next move only records a position instead of
     * jumping the view.
     */
    private float lastX = Float.NaN;
    private float lastY;
    /**
     * Pinch baseline: the spread and the view's scale when the second finger went down.
     */
    private float startSpacing;
    private float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_UP is not handled; the next ACTION_DOWN overwrites lastX and lastY anyway.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Both baselines are taken at the same moment so the pinch scales from the scale
                // it started at.
                startSpacing = spacing(view, event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen starts a new drag at its next move.
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Fingers that went down on the same spot give a zero spread, and dividing by
                    // it is skipped.
                    if (startSpacing > 0) {
                        // Example: fingers 100 px apart at scale 1 that spread to 150 px give 1 ×
                        // 150 / 100 = 1.5.
                        float scale = startScale * spacing(view, event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    // Raw coordinates, since the view moves under the finger.
                    if (!Float.isNaN(lastX)) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /** The fingers' spread in the parent's terms: the event comes in the scaled view's own. */
    private static float spacing(View view, MotionEvent event) {
        return view.getScaleX() * (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
