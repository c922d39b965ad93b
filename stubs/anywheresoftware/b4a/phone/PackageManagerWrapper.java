// Stand-in for the B4A library class anywheresoftware.b4a.phone.PackageManagerWrapper, written from the app's call sites:
// the app only creates it and calls no member.
package anywheresoftware.b4a.phone;

public class PackageManagerWrapper {
}
