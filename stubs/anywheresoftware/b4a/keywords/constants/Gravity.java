// Stand-in for the B4A runtime class anywheresoftware.b4a.keywords.constants.Gravity, written from the app's call sites.
package anywheresoftware.b4a.keywords.constants;

public class Gravity {
    public static final int FILL = android.view.Gravity.FILL;
}
