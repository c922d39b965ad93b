// Stand-in for the RSImageProcessing library class RSImageProcessing, written from the app's call sites
// (camera, camera2, camera4 rotate pictures with it).
package com.rootsoft.imageprocessing;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RSImageProcessing {
    /** A new bitmap holding bmp rotated by degrees (clockwise for positive values). */
    public Bitmap rotateBitmap(Bitmap bmp, float degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }
}
