// Stand-in for the B4A runtime class anywheresoftware.b4a.keywords.LayoutBuilder, written from the app's
// designer scripts (LS_*): AutoScale of the loaded layout's views.
package anywheresoftware.b4a.keywords;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.util.LinkedHashMap;

public class LayoutBuilder {
    private static double scaleRate;

    public static class ViewWrapperAndAnchor {
        public ViewWrapper<?> vw;

        public ViewWrapperAndAnchor(ViewWrapper<?> vw) {
            this.vw = vw;
        }
    }

    public static void setScaleRate(double rate) {
        scaleRate = rate;
    }

    // factor = 1 + rate * ((screen width + height in dip) / (320 + 480) - 1), applied to left, top, width, height.
    public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
        DisplayMetrics dm = Common.metrics();
        double f = 1 + scaleRate * ((dm.widthPixels + dm.heightPixels) / (dm.density * (320 + 480)) - 1);
        for (ViewWrapperAndAnchor a : views.values()) {
            View v = a.vw.getObject();
            ViewGroup.LayoutParams lp = v == null ? null : v.getLayoutParams();
            if (lp == null)
                continue;
            if (lp instanceof BALayout.LayoutParams) {
                BALayout.LayoutParams b = (BALayout.LayoutParams) lp;
                b.left = (int) Math.round(b.left * f);
                b.top = (int) Math.round(b.top * f);
            } else if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.leftMargin = (int) Math.round(m.leftMargin * f);
                m.topMargin = (int) Math.round(m.topMargin * f);
            }
            if (lp.width > 0)
                lp.width = (int) Math.round(lp.width * f);
            if (lp.height > 0)
                lp.height = (int) Math.round(lp.height * f);
            // Text size is left as it is here; the B4A designer's AutoScale also scales the text
            // size of views that show text by the same factor.
            v.setLayoutParams(lp);
        }
    }
}
