// Stand-in for the B4A library class anywheresoftware.b4a.objects.ViewWrapper, written from the app's call sites:
// the common base of the view wrappers, holding one Android view.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class ViewWrapper<T extends View> {
    public static int lastId;
    private T view;

    public T getObject() {
        return view;
    }

    public void setObject(T view) {
        this.view = view;
    }

    public boolean IsInitialized() {
        return view != null;
    }

    // The view this wrapper type creates on Initialize.
    @SuppressWarnings("unchecked")
    protected T newView(Context context) {
        return (T) new View(context);
    }

    // Creates the view; a click raises <eventName>_click with the view as sender.
    public void Initialize(final BA ba, String eventName) {
        // Only Click is wired in this stub; a B4A view can also raise LongClick, which never
        // happens here.
        view = newView(ba.context);
        if (eventName != null && eventName.length() > 0)
            wireClick(ba, view, eventName.toLowerCase(BA.cul) + "_click");
    }

    // A click on the view raises the event through the BA, with the view as sender.
    static void wireClick(final BA ba, View v, final String event) {
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ba.raiseEvent(view, event);
            }
        });
    }

    public void RemoveView() {
        ViewParent p = view.getParent();
        if (p instanceof ViewGroup)
            ((ViewGroup) p).removeView(view);
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public Object getTag() {
        return view.getTag();
    }

    private ViewGroup.LayoutParams params() {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp != null ? lp : new BALayout.LayoutParams(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setLeft(int left) {
        ViewGroup.LayoutParams lp = params();
        if (lp instanceof BALayout.LayoutParams)
            ((BALayout.LayoutParams) lp).left = left;
        else if (lp instanceof ViewGroup.MarginLayoutParams)
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = left;
        view.setLayoutParams(lp);
    }

    public void setTop(int top) {
        ViewGroup.LayoutParams lp = params();
        if (lp instanceof BALayout.LayoutParams)
            ((BALayout.LayoutParams) lp).top = top;
        else if (lp instanceof ViewGroup.MarginLayoutParams)
            ((ViewGroup.MarginLayoutParams) lp).topMargin = top;
        view.setLayoutParams(lp);
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams lp = params();
        lp.width = width;
        view.setLayoutParams(lp);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = params();
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
