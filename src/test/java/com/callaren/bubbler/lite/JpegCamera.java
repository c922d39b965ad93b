package com.callaren.bubbler.lite;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera device on the host's side: Robolectric's camera hands takePicture an empty array, so
 * this one delivers a JPEG of the picture size that was set; {@link #broken} makes opening fail.
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    /**
     * Static, so it stays set for every later open until something clears it.
     */
    public static boolean broken;
    @RealObject
    private Camera real;

    @Implementation
    protected static Camera open(int id) {
        if (broken)
            throw new RuntimeException("Fail to connect to camera service");
        return ShadowCamera.open(id);
    }

    @Implementation
    protected static Camera open() {
        // The no-argument open goes through open(0) so that broken applies to it too.
        return open(0);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Uses the picture size the app set on the parameters, so the JPEG has the dimensions the
        // app asked for.
        Camera.Size size = getParameters().getPictureSize();
        Bitmap b = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 90, 160));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Shutter and raw callbacks are never called; a null jpeg callback gets nothing.
        if (jpeg != null)
            jpeg.onPictureTaken(out.toByteArray(), real);
    }
}
