// Stand-in for the B4A runtime class anywheresoftware.b4a.keywords.constants.TypefaceWrapper, written from the app's call sites.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Typeface;

public class TypefaceWrapper {
    public static final Typeface DEFAULT_BOLD = Typeface.DEFAULT_BOLD;
}
