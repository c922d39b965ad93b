// Stand-in for the B4A runtime class returned by Common.GetDeviceLayoutValues, written from the app's call sites:
// the display size in pixels.
package anywheresoftware.b4a.keywords;

public class LayoutValues {
    public int Width;
    public int Height;
}
