// Stand-in for the B4A core class CanvasWrapper (with BitmapWrapper and RectWrapper), written from the app's
// call sites (camera, camera2, camera4, sendok, Common.LoadBitmap). Drawing is done by android.graphics.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CanvasWrapper {
    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** Draws on the given (mutable) bitmap. */
    public void Initialize2(Bitmap bitmap) {
        this.bitmap = bitmap;
        canvas = new Canvas(bitmap);
    }

    /** Draws src (null = the whole bitmap) of bmp scaled into dst. */
    public void DrawBitmap(Bitmap bmp, Rect src, Rect dst) {
        canvas.drawBitmap(bmp, src, dst, bitmapPaint);
    }

    /** As DrawBitmap, rotated by degrees around the centre of dst. */
    public void DrawBitmapRotated(Bitmap bmp, Rect src, Rect dst, float degrees) {
        canvas.save();
        canvas.rotate(degrees, dst.exactCenterX(), dst.exactCenterY());
        canvas.drawBitmap(bmp, src, dst, bitmapPaint);
        canvas.restore();
    }

    /** Draws text with its baseline at y; textSize is in dip (scaled by the display density). */
    public void DrawText(BA ba, String text, float x, float y, Typeface typeface, float textSize, int color, Paint.Align align) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(typeface);
        p.setTextSize(textSize * ba.context.getResources().getDisplayMetrics().density);
        p.setColor(color);
        p.setTextAlign(align);
        canvas.drawText(text, x, y, p);
    }

    /** The bitmap drawn on. */
    public BitmapWrapper getBitmap() {
        BitmapWrapper b = new BitmapWrapper();
        b.setObject(bitmap);
        return b;
    }

    public static class BitmapWrapper {
        private Bitmap bitmap;

        /** Decodes an image file (File.OpenInput, so assets too). */
        public void Initialize(String dir, String fileName) throws IOException {
            Bitmap b;
            try (InputStream in = File.OpenInput(dir, fileName).getObject()) {
                b = BitmapFactory.decodeStream(in);
            }
            if (b == null)
                throw new IOException("Cannot decode image: " + fileName);
            bitmap = b;
        }

        public void InitializeMutable(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public int getWidth() {
            return bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap.getHeight();
        }

        public Bitmap getObject() {
            return bitmap;
        }

        public void setObject(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void WriteToStream(OutputStream out, int quality, Bitmap.CompressFormat format) throws IOException {
            if (!bitmap.compress(format, quality, out))
                throw new IOException("Cannot write image");
            out.flush();
        }
    }

    public static class RectWrapper {
        private Rect rect;

        public void Initialize(int left, int top, int right, int bottom) {
            rect = new Rect(left, top, right, bottom);
        }

        public Rect getObject() {
            return rect;
        }
    }
}
