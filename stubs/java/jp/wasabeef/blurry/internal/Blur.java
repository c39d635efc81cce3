// Stand-in for jp.wasabeef.blurry.internal.Blur (Blurry before 4.0; Blurry 4.0.1, used for the
// rest, has no such class): a stack blur, i.e. a blur whose weights fall off linearly from the
// centre (r+1, r, ..., 1), run over the rows and then over the columns.
package jp.wasabeef.blurry.internal;

import android.graphics.Bitmap;

public class Blur {
    /** Blurs the bitmap itself when canReuseInBitmap, else a copy of it. */
    public static Bitmap stack(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] line = new int[Math.max(w, h)];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) blurLine(pix, y * w, 1, w, radius, line);
        for (int x = 0; x < w; x++) blurLine(pix, x, w, h, radius, line);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs the n pixels pix[start + i * step], each of the four 8-bit channels on its own, with
     * the edge pixels repeated outwards. For output i the weighted sum s moves on to i + 1 by
     * adding the r + 1 pixels right of i (in) and taking away the r + 1 pixels from i - r to i (out).
     */
    private static void blurLine(int[] pix, int start, int step, int n, int r, int[] out) {
        int div = (r + 1) * (r + 1);
        java.util.Arrays.fill(out, 0, n, 0);
        for (int shift = 0; shift < 32; shift += 8) {
            int s = 0, in = 0, outSum = 0;
            for (int k = -r; k <= r; k++) s += (r + 1 - Math.abs(k)) * at(pix, start, step, n, k, shift);
            for (int k = -r; k <= 0; k++) outSum += at(pix, start, step, n, k, shift);
            for (int k = 1; k <= r + 1; k++) in += at(pix, start, step, n, k, shift);
            for (int i = 0; i < n; i++) {
                out[i] |= (s / div) << shift;
                s += in - outSum;
                outSum += at(pix, start, step, n, i + 1, shift) - at(pix, start, step, n, i - r, shift);
                in += at(pix, start, step, n, i + r + 2, shift) - at(pix, start, step, n, i + 1, shift);
            }
        }
        for (int i = 0; i < n; i++) pix[start + i * step] = out[i];
    }

    private static int at(int[] pix, int start, int step, int n, int i, int shift) {
        int j = i < 0 ? 0 : i >= n ? n - 1 : i;
        return (pix[start + j * step] >>> shift) & 0xff;
    }
}
