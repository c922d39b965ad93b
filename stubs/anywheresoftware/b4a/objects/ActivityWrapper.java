// Stand-in for the B4A library class anywheresoftware.b4a.objects.ActivityWrapper, written from the app's call sites:
// the activity's BALayout, and LoadLayout for res/layout/<name>.xml.
package anywheresoftware.b4a.objects;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;

public class ActivityWrapper {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final BA ba;

    public ActivityWrapper(BA ba, String eventName) {
        this.ba = ba;
    }

    public void AddView(View view, int left, int top, int width, int height) {
        ba.vg.addView(view, new BALayout.LayoutParams(left, top, width, height));
    }

    public int getWidth() {
        return ba.vg.getWidth();
    }

    public int getHeight() {
        return ba.vg.getHeight();
    }

    public void Finish() {
        ba.activity.finish();
    }

    public void setTitle(CharSequence title) {
        ba.activity.setTitle(title);
    }

    public void reinitializeForShell(BA ba, String name) {
        // No shell mode here.
    }

    // Inflates the layout, binds each view with an id to the activity field _<id>, wires its click
    // (<eventName or id>_click) and runs the layout's designer script.
    public void LoadLayout(String name, BA ba) throws Exception {
        // This stub inflates an Android XML layout from res/layout and returns nothing, unlike
        // B4A, whose LoadLayout reads a .bal file made in the visual designer and returns the
        // LayoutValues of the variant it loaded.
        Resources res = ba.context.getResources();
        String layoutName = name.toLowerCase(BA.cul);
        int layoutId = res.getIdentifier(layoutName, "layout", ba.context.getPackageName());
        if (layoutId == 0)
            throw new RuntimeException("Layout not found: " + name);
        View root = LayoutInflater.from(ba.context).inflate(layoutId, ba.vg, false);
        ba.vg.addView(root, new BALayout.LayoutParams(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = new LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor>();
        XmlResourceParser p = res.getLayout(layoutId);
        try {
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev != XmlPullParser.START_TAG)
                    continue;
                int viewId = p.getAttributeResourceValue(ANDROID_NS, "id", 0);
                if (viewId == 0)
                    continue;
                String eventName = null;
                for (int i = 0; i < p.getAttributeCount(); i++)
                    if ("eventName".equals(p.getAttributeName(i)))
                        eventName = p.getAttributeValue(i);
                String idName = res.getResourceEntryName(viewId).toLowerCase(BA.cul);
                View v = root.findViewById(viewId);
                if (v == null)
                    continue;
                views.put(idName, new LayoutBuilder.ViewWrapperAndAnchor(bind(ba, idName, v)));
                String click = (eventName != null ? eventName : idName).toLowerCase(BA.cul) + "_click";
                if (ba.subExists(click))
                    ViewWrapper.wireClick(ba, v, click);
            }
        } finally {
            p.close();
        }

        String pkg = ba.activity != null ? ba.activity.getClass().getPackage().getName() : ba.context.getPackageName();
        Class<?> script;
        try {
            script = Class.forName(pkg + ".designerscripts.LS_" + layoutName);
        } catch (ClassNotFoundException e) {
            return;
        }
        int w = ba.vg.getWidth() > 0 ? ba.vg.getWidth() : res.getDisplayMetrics().widthPixels;
        int h = ba.vg.getHeight() > 0 ? ba.vg.getHeight() : res.getDisplayMetrics().heightPixels;
        Method m = script.getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class);
        try {
            m.invoke(null, views, w, h, res.getDisplayMetrics().density);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new RuntimeException(e.getCause());
        }
    }

    // The activity's field _<id> gets the view (a wrapper of the field's type is created when the field is null).
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ViewWrapper<?> bind(BA ba, String idName, View v) throws Exception {
        ViewWrapper w = null;
        Field f = null;
        if (ba.activity != null) {
            try {
                f = ba.activity.getClass().getField("_" + idName);
            } catch (NoSuchFieldException e) {
                f = null;
            }
        }
        if (f != null && ViewWrapper.class.isAssignableFrom(f.getType())) {
            w = (ViewWrapper) f.get(ba.activity);
            if (w == null) {
                w = (ViewWrapper) f.getType().getDeclaredConstructor().newInstance();
                f.set(ba.activity, w);
            }
        }
        if (w == null)
            w = new ViewWrapper<View>();
        w.setObject(v);
        return w;
    }
}
