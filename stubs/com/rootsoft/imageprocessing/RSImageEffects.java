// Stand-in for the RSImageProcessing library class RSImageEffects, written from the app's call sites
// (camera, camera2 watermark a picture with it).
package com.rootsoft.imageprocessing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class RSImageEffects {
    /** A mutable copy of bmp with text drawn (baseline at x, y) in color, with the given alpha, size (px) and underline. */
    public Bitmap Watermark(Bitmap bmp, String text, float x, float y, int color, int alpha, int size, boolean underline) {
        Bitmap out = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setAlpha(alpha);
        p.setTextSize(size);
        p.setUnderlineText(underline);
        new Canvas(out).drawText(text, x, y, p);
        return out;
    }
}
