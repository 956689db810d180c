/*
 * Each method returns Typeface.create for one generic family and style: font1 to font4 are
 * sans-serif, font5 to font8 serif, and font9 to font11 monospace, each family stepping through
 * normal, bold, italic and bold italic in that order, with monospace stopping after italic.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;

/** The text dialog's eleven typefaces, built from the platform's own font families. */
public class FontProvider {

    private static Typeface font(String family, int style) {
        // Typeface.create looks the family name up among the system font families and applies the
        // style to it.
        return Typeface.create(family, style);
    }

    public static Typeface font1(Context context) {
        return font("sans-serif", Typeface.NORMAL);
    }

    public static Typeface font2(Context context) {
        return font("sans-serif", Typeface.BOLD);
    }

    public static Typeface font3(Context context) {
        return font("sans-serif", Typeface.ITALIC);
    }

    public static Typeface font4(Context context) {
        return font("sans-serif", Typeface.BOLD_ITALIC);
    }

    public static Typeface font5(Context context) {
        return font("serif", Typeface.NORMAL);
    }

    public static Typeface font6(Context context) {
        return font("serif", Typeface.BOLD);
    }

    public static Typeface font7(Context context) {
        return font("serif", Typeface.ITALIC);
    }

    public static Typeface font8(Context context) {
        return font("serif", Typeface.BOLD_ITALIC);
    }

    public static Typeface font9(Context context) {
        return font("monospace", Typeface.NORMAL);
    }

    public static Typeface font10(Context context) {
        return font("monospace", Typeface.BOLD);
    }

    public static Typeface font11(Context context) {
        return font("monospace", Typeface.ITALIC);
    }
}
