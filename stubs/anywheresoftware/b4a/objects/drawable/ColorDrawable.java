// Stand-in for the B4A core class ColorDrawable, written from the app's call sites (camera4's button background).
package anywheresoftware.b4a.objects.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ColorDrawable {
    private GradientDrawable drawable;

    /** A solid colour with rounded corners (radius in pixels). */
    public void Initialize(int color, int cornerRadius) {
        drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
    }

    public boolean IsInitialized() {
        return drawable != null;
    }

    public Drawable getObject() {
        return drawable;
    }
}
