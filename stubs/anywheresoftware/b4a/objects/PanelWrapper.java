// Stand-in for the B4A library class anywheresoftware.b4a.objects.PanelWrapper, written from the app's call sites:
// a panel created by code is a BALayout; one loaded from a layout may be any ViewGroup.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import anywheresoftware.b4a.BALayout;

public class PanelWrapper extends ViewWrapper<ViewGroup> {

    @Override
    protected ViewGroup newView(Context context) {
        return new BALayout(context);
    }

    public void AddView(View view, int left, int top, int width, int height) {
        ViewGroup g = getObject();
        if (g instanceof BALayout) {
            g.addView(view, new BALayout.LayoutParams(left, top, width, height));
        } else {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.leftMargin = left;
            lp.topMargin = top;
            g.addView(view, lp);
        }
    }

    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }
}
