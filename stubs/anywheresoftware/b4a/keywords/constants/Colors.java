// Stand-in for the B4A runtime class anywheresoftware.b4a.keywords.constants.Colors, written from the app's call sites.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Color;

public class Colors {
    public static final int Black = Color.BLACK;
    public static final int Gray = Color.GRAY;
    public static final int Magenta = Color.MAGENTA;
    public static final int Transparent = Color.TRANSPARENT;
    public static final int White = Color.WHITE;

    public static int ARGB(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }
}
