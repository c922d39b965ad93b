// Stand-in for the B4A library class anywheresoftware.b4a.objects.ScrollViewWrapper, written from the app's call sites
// (only created, and bound by LoadLayout).
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.widget.ScrollView;

public class ScrollViewWrapper extends ViewWrapper<ScrollView> {

    @Override
    protected ScrollView newView(Context context) {
        return new ScrollView(context);
    }
}
