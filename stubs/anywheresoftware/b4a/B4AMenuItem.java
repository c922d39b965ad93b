// Stand-in for the B4A runtime class anywheresoftware.b4a.B4AMenuItem, written from the app's call sites:
// one options-menu item as the activities read it in onCreateOptionsMenu.
package anywheresoftware.b4a;

import android.graphics.drawable.Drawable;

public class B4AMenuItem {
    public String title;
    public Drawable drawable;
    public String eventName;
    public boolean addToBar;
}
