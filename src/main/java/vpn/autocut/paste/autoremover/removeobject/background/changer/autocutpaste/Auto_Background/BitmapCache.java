/*
 * process reads a bitmap's pixels, builds a mask with 0 for background and 1 for subject, and
 * stores it in the static EraserActivity.maskPixels for the erase screen to read; init only sets
 * the ready flag. The fill uses an explicit int stack instead of recursion, so a large image
 * cannot overflow the call stack.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Auto_Background;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Plain replacement for the background-finding model, which is not to be had here: the mask is
 * computed from the picture alone. Starting at each border pixel, a 4-connected flood fill spreads
 * over the pixels whose colour is close to that starting pixel's colour; what it reaches is
 * background (0), the rest is subject (1).
 */
public class BitmapCache {
    // Largest difference per ARGB channel that still counts as the same colour
    static final int TOLERANCE = 40;
    private static boolean ready;

    public static boolean isReady() {
        return ready;
    }

    public static boolean init(Context context) {
        ready = true;
        return ready;
    }

    public static void process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] mask = new int[width * height];
        Arrays.fill(mask, 1);
        // Each pixel is marked 0 before it is pushed and is never pushed again, so width × height
        // slots are always enough.
        int[] stack = new int[width * height];
        for (int i = 0; i < width * height; i++) {
            int x = i % width;
            int y = i / width;
            // Only border pixels seed a fill, and one already reached by an earlier fill is
            // skipped, so each region is flooded once.
            if ((x > 0 && x < width - 1 && y > 0 && y < height - 1) || mask[i] == 0) {
                continue;
            }
            int seed = pixels[i];
            int top = 0;
            mask[i] = 0;
            stack[top++] = i;
            while (top > 0) {
                int p = stack[--top];
                int px = p % width;
                // Left and right are blocked at the row ends so the fill cannot wrap into the next
                // row; up and down fall out of range on the first and last rows and are dropped by
                // the bounds test below.
                int[] next = {px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, p - width, p + width};
                for (int n : next) {
                    if (n >= 0 && n < mask.length && mask[n] != 0 && close(pixels[n], seed)) {
                        mask[n] = 0;
                        stack[top++] = n;
                    }
                }
            }
        }
        EraserActivity.maskPixels = mask;
    }

    private static boolean close(int a, int b) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Compares blue, green, red and alpha in turn. With a tolerance of 40, 0xFF808080 and
            // 0xFFA0A0A0 differ by 32 per channel and match, while 0xFFB0B0B0 differs by 48 and
            // does not.
            if (Math.abs(((a >>> shift) & 255) - ((b >>> shift) & 255)) > TOLERANCE) {
                return false;
            }
        }
        return true;
    }
}
