/*
 * Builds a ColorMatrix for each effect and sets it as the ImageView's colour filter, so the
 * drawable is recoloured when drawn while its bitmap stays unchanged. Each call replaces the
 * previous filter, and applyOriginal removes it. The private helpers build the three shapes most
 * effects share: a per-channel scale with an offset, a saturation change, and greyscale followed
 * by a per-channel scale.
 */
package util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/** Colour effects of the editor: each sets its own ColorMatrix filter on an ImageView. */
public class EffectFilters {

    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /** Scales the red, green and blue channels and adds offset to each. */
    private static void scale(ImageView view, float r, float g, float b, float offset) {
        // Rows give the output red, green, blue and alpha; the first four columns multiply the
        // input channels and the fifth adds a constant in 0 to 255 units, with results clamped to
        // 0 to 255. Example for applyEffect4: red 200 becomes −200 + 255 = 55.
        apply(view, new ColorMatrix(new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0}));
    }

    private static void saturation(ImageView view, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // 0 gives grey, 1 leaves colours unchanged, and values above 1 strengthen them.
        matrix.setSaturation(saturation);
        apply(view, matrix);
    }

    /** Grey first, then the channels scaled. */
    private static void toned(ImageView view, float r, float g, float b) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        // postConcat applies the channel scale after the greyscale step. Example with
        // applyEffect2: a grey of 200 becomes red 214, green 148, blue 86.
        matrix.postConcat(new ColorMatrix(new float[]{
                r, 0, 0, 0, 0, 0, g, 0, 0, 0, 0, 0, b, 0, 0, 0, 0, 0, 1, 0}));
        apply(view, matrix);
    }

    public static void applyOriginal(ImageView view) {
        view.clearColorFilter();
    }

    public static void applyEffect1(ImageView view) {
        saturation(view, 0);
    }

    public static void applyEffect2(ImageView view) {
        toned(view, 1.07f, 0.74f, 0.43f);
    }

    public static void applyEffect4(ImageView view) {
        scale(view, -1, -1, -1, 255);
    }

    public static void applyEffect5(ImageView view) {
        saturation(view, 2);
    }

    public static void applyEffect6(ImageView view) {
        scale(view, 1.2f, 1, 0.8f, 0);
    }

    public static void applyEffect7(ImageView view) {
        scale(view, 0.8f, 1, 1.2f, 0);
    }

    public static void applyEffect9(ImageView view) {
        // Adds 40 to every channel, so any channel of 215 or more clamps to 255.
        scale(view, 1, 1, 1, 40);
    }

    public static void applyEffect12(ImageView view) {
        // 100 becomes 1.5 × 100 − 64 = 86 and 200 becomes 236, while 128 stays 128, so contrast
        // grows around the middle.
        scale(view, 1.5f, 1.5f, 1.5f, -64);
    }

    /**
     * New red takes the old blue, new green the old red, and new blue the old green.
     */
    public static void applyEffect14(ImageView view) {
        // red, green and blue swapped round
        apply(view, new ColorMatrix(new float[]{
                0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    public static void applyEffect15(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        // After greyscale each level g becomes 2g − 128: 64 goes to 0, 192 clamps to 255, and 128
        // stays put.
        matrix.postConcat(new ColorMatrix(new float[]{
                2, 0, 0, 0, -128, 0, 2, 0, 0, -128, 0, 0, 2, 0, -128, 0, 0, 0, 1, 0}));
        apply(view, matrix);
    }

    public static void applyEffect16(ImageView view) {
        toned(view, 0.9f, 0.8f, 0.6f);
    }

    public static void applyEffect17(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        // Rotates the hue by 60 degrees about the red axis (axis 0).
        matrix.setRotate(0, 60);
        apply(view, matrix);
    }

    public static void applyEffect18(ImageView view) {
        scale(view, 0.8f, 1.2f, 0.8f, 0);
    }

    public static void applyEffect19(ImageView view) {
        scale(view, 1.1f, 0.8f, 1.2f, 0);
    }

    public static void applyEffect20(ImageView view) {
        scale(view, 0.7f, 0.7f, 0.7f, 0);
    }

    public static void applyEffect21(ImageView view) {
        // 200 becomes 0.8 × 200 + 40 = 200 and 0 becomes 40, so darks are lifted while whites
        // stay.
        scale(view, 0.8f, 0.8f, 0.8f, 40);
    }

    public static void applyEffect22(ImageView view) {
        toned(view, 0.7f, 0.9f, 1.1f);
    }
}
