// Stand-in for the B4A runtime interface anywheresoftware.b4a.B4AActivity, written from the app's call sites:
// the activities implement it to receive their options-menu items.
package anywheresoftware.b4a;

public interface B4AActivity {
    void addMenuItem(B4AMenuItem item);
}
