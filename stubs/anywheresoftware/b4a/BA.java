// Stand-in for the B4A runtime class anywheresoftware.b4a.BA, written from the app's call sites:
// one process BA per module, one activity BA per activity instance, one BA per class instance;
// it dispatches events by name to the module's "_sub" methods.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class BA {
    public static Context applicationContext;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Locale cul = Locale.US;
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();

    // CallSubDelayed calls waiting for a service (by class name) to raise service_start.
    private static final HashMap<String, ArrayList<Runnable>> waitingForStart = new HashMap<String, ArrayList<Runnable>>();

    public final Context context;
    public Activity activity;
    public Service service;
    public HashMap<String, Method> htSubs;
    public SharedProcessBA sharedProcessBA;
    public final BALayout vg;
    public final BA processBA;
    private final String className;
    private final Object eventsTarget;
    private boolean paused;
    private Exception lastException;

    public static class SharedProcessBA {
        public WeakReference<BA> activityBA;
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();
        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    // Process BA (processBA == null) or activity BA (context is the activity).
    public BA(Context context, BALayout vg, BA processBA, String pkg, String className) {
        if (applicationContext == null || processBA == null)
            applicationContext = context.getApplicationContext();
        this.context = context;
        this.vg = vg;
        this.processBA = processBA;
        this.className = className;
        this.eventsTarget = null;
        if (processBA == null) {
            sharedProcessBA = new SharedProcessBA();
        } else {
            activity = (Activity) context;
            htSubs = processBA.htSubs;
        }
    }

    // Class-instance BA: subs are instance methods of eventsTarget.
    public BA(BA parent, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
        if (applicationContext == null)
            applicationContext = parent.context.getApplicationContext();
        this.context = parent.context;
        this.vg = parent.vg;
        this.processBA = parent.processBA != null ? parent.processBA : parent;
        this.eventsTarget = eventsTarget;
        this.htSubs = htSubs;
        this.className = className;
    }

    public void loadHtSubs(Class<?> cls) {
        htSubs = new HashMap<String, Method>();
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().startsWith("_")) {
                m.setAccessible(true);
                htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
            }
        }
    }

    // Activity BAs dispatch through their process BA; process and class BAs through themselves.
    private BA owner() {
        return eventsTarget == null && processBA != null ? processBA : this;
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
        BA o = owner();
        if (o.paused && !allowDuringPause)
            return null;
        String name = event.toLowerCase(cul);
        Method m = o.htSubs == null ? null : o.htSubs.get(name);
        // throwErrorIfMissingSub is never read, so an event with no matching sub just gives null;
        // in B4A, a true flag makes a missing sub throw an error instead.
        Object result = null;
        if (m != null) {
            Object previous = senderHolder.get();
            senderHolder.set(sender);
            try {
                result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : o.eventsTarget, params);
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                if (t instanceof Error)
                    throw (Error) t;
                throw new RuntimeException(t);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } finally {
                senderHolder.set(previous);
            }
        }
        if (name.equals("service_start") && o.sharedProcessBA != null)
            runWaitingCalls(o.className);
        return result;
    }

    public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
        handler.post(new Runnable() {
            public void run() {
                raiseEvent(sender, event, params);
            }
        });
    }

    public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
                                              final boolean throwErrorIfMissingSub, final Object[] params) {
        handler.post(new Runnable() {
            public void run() {
                raiseEvent2(sender, false, event, throwErrorIfMissingSub, params);
            }
        });
    }

    // Queues a call until the service of that class has raised service_start (used by Common.CallSubDelayed*).
    public static void runAfterServiceStart(String serviceClassName, Runnable call) {
        synchronized (waitingForStart) {
            ArrayList<Runnable> l = waitingForStart.get(serviceClassName);
            if (l == null)
                waitingForStart.put(serviceClassName, l = new ArrayList<Runnable>());
            l.add(call);
        }
    }

    private static void runWaitingCalls(String serviceClassName) {
        ArrayList<Runnable> l;
        synchronized (waitingForStart) {
            l = waitingForStart.remove(serviceClassName);
        }
        if (l != null)
            for (Runnable r : l)
                handler.post(r);
    }

    public boolean subExists(String sub) {
        BA o = owner();
        return o.htSubs != null && o.htSubs.containsKey(sub.toLowerCase(cul));
    }

    public boolean runHook(String hook, Object target, Object[] args) {
        return false;
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setActivityPaused(boolean value) {
        paused = value;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    // The exception set on this BA, else the one set on its process BA.
    public Exception getLastException() {
        if (lastException == null && processBA != null)
            return processBA.lastException;
        return lastException;
    }

    // The activity BA shown for this BA: itself, or its process's current activity BA (null when none).
    public BA currentActivityBA() {
        if (activity != null)
            return this;
        BA p = processBA != null ? processBA : this;
        return p.sharedProcessBA != null && p.sharedProcessBA.activityBA != null ? p.sharedProcessBA.activityBA.get() : null;
    }

    public static void LogInfo(String msg) {
        Log.i("B4A", msg);
    }

    public static boolean fastSubCompare(String s1, String s2) {
        return s1.equalsIgnoreCase(s2);
    }

    public static <T extends Enum<T>> T getEnumFromString(Class<T> cls, String name) {
        return Enum.valueOf(cls, name);
    }

    public static int switchObjectToInt(Object test, Object... values) {
        for (int i = 0; i < values.length; i++)
            if (Objects.equals(test, values[i]))
                return i;
        return -1;
    }

    public static String NumberToString(int value) {
        return Integer.toString(value);
    }

    public static String NumberToString(long value) {
        return Long.toString(value);
    }

    public static String NumberToString(double value) {
        return plain(Double.toString(value));
    }

    public static String NumberToString(float value) {
        return plain(Float.toString(value));
    }

    // "52.123456" stays, "5.0" becomes "5", "1.0E20" becomes plain digits.
    private static String plain(String s) {
        try {
            String r = new BigDecimal(s).stripTrailingZeros().toPlainString();
            return r.equals("-0") ? "0" : r;
        } catch (NumberFormatException e) {
            return s; // NaN, Infinity
        }
    }

    public static String ObjectToString(Object o) {
        if (o instanceof Float)
            return NumberToString((Float) o);
        if (o instanceof Double)
            return NumberToString((Double) o);
        return String.valueOf(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        if (o instanceof Character)
            return (Character) o;
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean)
            return (Boolean) o;
        return Boolean.parseBoolean(String.valueOf(o).trim());
    }

    public static char ObjectToChar(Object o) {
        if (o instanceof Character)
            return (Character) o;
        if (o instanceof Number)
            return (char) ((Number) o).intValue();
        return String.valueOf(o).charAt(0);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        if (o instanceof CharSequence)
            return (CharSequence) o;
        return ObjectToString(o);
    }

    // Obfuscated-string helper: decodes nothing, returns the bytes as text.
    public static String __b(byte[] bytes, int n) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
