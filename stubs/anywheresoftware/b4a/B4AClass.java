// Stand-in for the B4A runtime type anywheresoftware.b4a.B4AClass, written from the app's call sites:
// ImplB4AClass is the base of the app's class modules and holds each instance's BA.
package anywheresoftware.b4a;

public interface B4AClass {

    class ImplB4AClass implements B4AClass {
        protected BA ba;

        // True once the instance's _initialize has created its BA.
        public boolean IsInitialized() {
            return ba != null;
        }

        // The current activity BA of the instance's process BA; the instance's own BA when no activity is shown.
        public BA getActivityBA() {
            BA a = ba.currentActivityBA();
            return a != null ? a : ba;
        }
    }
}
