package com.callaren.bubbler.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import trackingapi.TrackingApiServer;

/**
 * The Android host's part under Robolectric: it creates the services the app starts (Robolectric
 * only records startService), runs the main looper, feeds GPS fixes and reads the app's files.
 */
public final class Host {
    private static final String PKG = "com.callaren.bubbler.lite.";
    /**
     * Every module whose statics reset clears. A module left out keeps its state into the next
     * test.
     */
    private static final String[] MODULES = {"main", "sendok", "camera", "camera2", "camera4", "callaren",
            "spotwallaservice", "messageservice", "httputils2service", "smtpservice"};
    /**
     * Simple names of the services created or started again, in order. Tests clear it to watch a
     * single run.
     */
    public static final List<String> started = new ArrayList<>();
    public static authorization auth;

    private Host() {
    }

    /** Clears what a previous test left in the modules' statics, as a new process would. */
    public static void reset() throws Exception {
        for (String m : MODULES) {
            Class<?> c = Class.forName(PKG + m);
            // Tests share one JVM, so these statics would otherwise carry the previous test's
            // process into the next.
            for (String f : new String[] {"processBA", "mostCurrent", "previousOne"})
                set(c, f, null);
            set(c, "processGlobalsRun", false);
            set(c, "isFirst", true);
            set(c, "afterFirstLayout", false);
        }
        set(anywheresoftware.b4a.BA.class, "applicationContext", null);
        // BA also keeps pending starts in a static map, which is emptied the same way.
        Field waiting = anywheresoftware.b4a.BA.class.getDeclaredField("waitingForStart");
        waiting.setAccessible(true);
        ((java.util.Map<?, ?>) waiting.get(null)).clear();
        started.clear();
        // With -Dapplog set, the app's log goes to standard output.
        if (System.getProperty("applog") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        // Each test starts with GPS enabled and mobile data connected.
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_CONNECTED);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f;
        try {
            f = c.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            // Fields a module lacks are skipped.
            return;
        }
        // Only static, non-final fields are written. Instance and final fields are left alone.
        if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
            return;
        f.setAccessible(true);
        f.set(null, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates (or starts again) each service whose start was recorded, in order. */
    public static void startServices() throws Exception {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(i.getComponent().getClassName());
            started.add(cls.getSimpleName());
            Field mc = cls.getDeclaredField("mostCurrent");
            mc.setAccessible(true);
            // A service already created only gets another start command, as Android delivers to a
            // running service.
            Service running = (Service) mc.get(null);
            if (running != null)
                running.onStartCommand(i, 0, started.size());
            else
                Robolectric.buildService(cls.asSubclass(Service.class), i).create().startCommand(0, started.size());
        }
    }

    /** Runs the main looper and the services it starts until the condition holds. */
    public static void pump(BooleanSupplier until) throws Exception {
        // Gives up after 20 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idle, start services, then idle again, so work posted by a service's create runs
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the app did not get there in time");
            // A short real sleep gives work on other threads time to finish.
            Thread.sleep(20);
        }
    }

    /** Lets the app's clock run on, firing its timers, and creates what they start. */
    public static void idleFor(Duration d) throws Exception {
        // Advances the looper's clock so that delayed messages and timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(d);
        startServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app as the launcher does and opens the screen it starts. */
    public static sendok launch() throws Exception {
        Robolectric.buildActivity(main.class).setup();
        // Robolectric only records the intent by which main starts sendok, so the activity is
        // built from that intent here.
        pump(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        ActivityController<sendok> c = Robolectric.buildActivity(sendok.class, next).setup();
        pump(() -> sendok.mostCurrent != null && sendok.mostCurrent._activity != null);
        return c.get();
    }

    /** Fires the alarm that the module set for its next run, as the alarm manager does. */
    public static void fireAlarm(String module) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith("$" + module + "_BR")) {
                alarms.fireAlarm(a);
                shadowOf(Looper.getMainLooper()).idle();
                startServices();
                return;
            }
        throw new AssertionError("no alarm for " + module);
    }

    /** The tracking API stand-in with one account, and the app started with that account set. */
    public static TrackingApiServer account() throws Exception {
        LinkedHashMap<String, String> devices = new LinkedHashMap<>();
        devices.put("17", "Bike");
        TrackingApiServer server = new TrackingApiServer("rider@example.com", "secret", devices);
        server.start();
        Robolectric.buildActivity(main.class).setup();
        startServices();
        auth = new authorization();
        auth._initialize(main.processBA);
        auth._baseurl = server.baseUrl();
        auth._email = "rider@example.com";
        auth._password = "secret";
        auth._storesettings();
        return server;
    }

    /** Logs in and picks the account's device, as the settings screens would. */
    public static void pickDevice() throws Exception {
        auth._auth();
        pump(() -> !auth._isauthenticating);
        auth._viewdevices_itemclick(0, "17");
        // The device key leaves its default once the server's reply has been handled.
        pump(() -> !auth._devicekey.equals(auth._defaultpassword));
    }

    /** The next upload run, started by the alarm the last one set; it logs in again, then sends. */
    public static void runUpload() throws Exception {
        fireAlarm("spotwallaservice");
        // The run logs in first. Only after that do the 5 seconds for sending start.
        pump(() -> !spotwallaservice._myauth._isauthenticating);
        idleFor(Duration.ofSeconds(5));
    }

    public static <T extends Activity> T open(Class<T> cls) throws Exception {
        T a = Robolectric.buildActivity(cls).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    public static LocationManager lm() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix as a receiver reports it, timed now. */
    public static void fix(double lat, double lon, float speed, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Accuracy and a current time are both set, since fixes without either are dropped.
        l.setAccuracy(5);
        l.setSpeed(speed);
        l.setBearing(bearing);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        feed(l);
    }

    public static void feed(Location l) {
        // Idled so the app's listener has handled the fix before the caller checks.
        shadowOf(lm()).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's folder (DirRootExternal/Bubbler). */
    public static File folder() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "Bubbler");
    }

    /** Rows of a query on a database in the app's folder (or at the given file), each row as text columns. */
    public static List<List<String>> rows(String db, String sql, String... args) {
        return rows(new File(folder(), db), sql, args);
    }

    public static List<List<String>> rows(File db, String sql, String... args) {
        // Opened read-only and closed after each query.
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<List<String>> out = new ArrayList<>();
        try (Cursor c = d.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                List<String> r = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++)
                    r.add(c.getString(i));
                out.add(r);
            }
        } finally {
            d.close();
        }
        return out;
    }

    public static List<List<String>> points(String sql, String... args) {
        return rows("BubblerPoints.db", sql, args);
    }
}
