// Stand-in for the B4A runtime class anywheresoftware.b4a.Msgbox, written from the app's call sites.
// Common.Msgbox shows non-modal dialogs, so there is never a modal box waiting to be dismissed.
package anywheresoftware.b4a;

public class Msgbox {
    public static boolean isDismissing;

    public static void dismiss(boolean force) {
    }
}
