// Stand-in for the B4A runtime class anywheresoftware.b4a.keywords.Common (the B4A keywords), written from the
// app's call sites. Every member is static; the modules reach them as Common.X or through a null field __c.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.lang.reflect.Field;
import java.util.Random;

public class Common {
    public static final String CRLF = "\n";
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    // Their members are static, so the fields can stay null.
    public static anywheresoftware.b4a.objects.streams.File File;
    public static anywheresoftware.b4a.keywords.DateTime DateTime;
    public static float Density = Resources.getSystem().getDisplayMetrics().density;

    private static final Random random = new Random();

    // ---- modules: services, activities, delayed calls ----

    // A module given as its Class or by name ("SpotWallaService" -> <package>.spotwallaservice).
    private static Class<?> moduleClass(Object module) {
        if (module instanceof Class)
            return (Class<?>) module;
        String name = BA.applicationContext.getPackageName() + "." + String.valueOf(module).toLowerCase(BA.cul);
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Module not found: " + name, e);
        }
    }

    private static Object staticField(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static boolean IsPaused(BA ba, Object module) {
        return staticField(moduleClass(module), "mostCurrent") == null;
    }

    public static void StartService(BA ba, Object module) {
        BA.applicationContext.startService(new Intent(BA.applicationContext, moduleClass(module)));
    }

    // Robolectric's stopService does not destroy a running service, so its onDestroy is called here, after the current event.
    public static void StopService(BA ba, Object module) {
        final Class<?> cls = moduleClass(module);
        BA.applicationContext.stopService(new Intent(BA.applicationContext, cls));
        final Object running = staticField(cls, "mostCurrent");
        if (running != null) {
            BA.handler.post(new Runnable() {
                public void run() {
                    if (staticField(cls, "mostCurrent") == running)
                        ((Service) running).onDestroy();
                }
            });
        }
    }

    // An alarm that fires the module's receiver <class>$<name>_BR, which starts the service.
    public static void StartServiceAt(BA ba, Object module, long time, boolean wakeUp) throws Exception {
        Class<?> cls = moduleClass(module);
        Class<?> receiver = Class.forName(cls.getName() + "$" + cls.getSimpleName() + "_BR");
        Context c = BA.applicationContext;
        PendingIntent pi = PendingIntent.getBroadcast(c, 0, new Intent(c, receiver),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        am.set(wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, pi);
    }

    public static void StartActivity(BA ba, Object module) {
        Context c = ba.context;
        Intent i = new Intent(c, moduleClass(module));
        if (!(c instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    public static void CallSubDelayed2(BA ba, Object target, String sub, Object arg) {
        callSubDelayed(target, sub, new Object[]{arg});
    }

    public static void CallSubDelayed3(BA ba, Object target, String sub, Object arg1, Object arg2) {
        callSubDelayed(target, sub, new Object[]{arg1, arg2});
    }

    // After the current event: a class instance through its own BA; a module through its static processBA,
    // starting a service that is not running and waiting for its service_start.
    private static void callSubDelayed(Object target, final String sub, final Object[] args) {
        if (target instanceof B4AClass.ImplB4AClass) {
            final BA tba = (BA) instanceField(target, "ba");
            BA.handler.post(new Runnable() {
                public void run() {
                    tba.raiseEvent2(null, true, sub, false, args);
                }
            });
            return;
        }
        final Class<?> cls = moduleClass(target);
        Runnable call = new Runnable() {
            public void run() {
                BA pba = (BA) staticField(cls, "processBA");
                if (pba != null)
                    pba.raiseEvent2(null, true, sub, false, args);
            }
        };
        if (Service.class.isAssignableFrom(cls) && staticField(cls, "mostCurrent") == null) {
            BA.runAfterServiceStart(cls.getName(), call);
            StartService(null, cls);
        } else
            BA.handler.post(call);
    }

    private static Object instanceField(Object o, String name) {
        try {
            Field f = B4AClass.ImplB4AClass.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Exception LastException(BA ba) {
        return ba.getLastException();
    }

    public static Object Sender(BA ba) {
        return BA.senderHolder.get();
    }

    // ---- user interface ----

    static DisplayMetrics metrics() {
        return (BA.applicationContext != null ? BA.applicationContext.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void Msgbox(CharSequence message, CharSequence title, BA ba) {
        BA a = ba == null ? null : ba.currentActivityBA();
        Context c = a != null ? a.activity : BA.applicationContext;
        // This returns at once and the code after it runs while the dialog is still open; the B4A
        // Msgbox is modal and returns only after the user closes it.
        new AlertDialog.Builder(c).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void ProgressDialogHide() {
        // No progress dialog is ever shown.
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws Exception {
        CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
        b.Initialize(dir, fileName);
        return b;
    }

    private static View layoutView(BA ba) {
        if (ba.vg != null)
            return ba.vg;
        BA a = ba.currentActivityBA();
        return a != null ? a.vg : null;
    }

    public static int PerXToCurrent(float percent, BA ba) {
        View v = layoutView(ba);
        int w = v != null && v.getWidth() > 0 ? v.getWidth() : metrics().widthPixels;
        return (int) (percent / 100 * w);
    }

    public static int PerYToCurrent(float percent, BA ba) {
        View v = layoutView(ba);
        int h = v != null && v.getHeight() > 0 ? v.getHeight() : metrics().heightPixels;
        return (int) (percent / 100 * h);
    }

    public static int DipToCurrent(int dip) {
        return Math.round(dip * metrics().density);
    }

    public static LayoutValues GetDeviceLayoutValues(BA ba) {
        DisplayMetrics dm = metrics();
        LayoutValues lv = new LayoutValues();
        lv.Width = dm.widthPixels;
        lv.Height = dm.heightPixels;
        return lv;
    }

    // ---- logging ----

    public static void LogImpl(String logId, String message, int color) {
        Log.i("B4A", message);
    }

    // ---- values ----

    public static List ArrayToList(Object[] array) {
        List l = new List();
        l.Initialize();
        for (Object o : array)
            l.Add(o);
        return l;
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static boolean Not(boolean value) {
        return !value;
    }

    public static boolean IsNumber(String text) {
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // min inclusive, max exclusive.
    public static int Rnd(int min, int max) {
        return min + random.nextInt(max - min);
    }

    public static double Round2(double number, int decimals) {
        double p = Math.pow(10, decimals);
        return Math.round(number * p) / p;
    }

    public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance(BA.cul);
        nf.setMinimumIntegerDigits(minimumIntegers);
        nf.setMaximumFractionDigits(maximumFractions);
        return nf.format(number);
    }

    // Only the default format ("") is used: the value as ObjectToString gives it.
    public static String SmartStringFormatter(String format, Object value) {
        return BA.ObjectToString(value);
    }
}
