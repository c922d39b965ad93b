/*
 * Drives the callaren tracking run under Robolectric. Host.launch starts the app, and the app's
 * start brings the first run; the tests then feed GPS fixes and read back the points database. A
 * run stores at most one fix and sets an alarm for the next run about 15 minutes later, and a
 * timer ends it. nextRun moves the clock on and fires that alarm to begin another run. Other tests
 * check which fixes are rejected, that the points table is capped, and that errors go to their own
 * database.
 */
package com.callaren.bubbler.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CallarenTest {
    /**
     * This is taken before launch so the first run's alarm can be read.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        Host.launch();
    }

    /** The next run, as the alarm the last run set starts it. */
    private void nextRun() throws Exception {
        // Firing the alarm only records a service start, so pumping until mostCurrent is set waits
        // for the new run to exist.
        Host.idleFor(Duration.ofSeconds(46));
        Host.fireAlarm("callaren");
        Host.pump(() -> callaren.mostCurrent != null);
    }

    @Test
    public void aRunStoresOneGoodFixAndSchedulesTheNext() throws Exception {
        long before = System.currentTimeMillis();
        // The first run's alarm should trigger about 15 minutes after launch, allowing a minute of
        // slack for test time.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getScheduledAlarms().get(0);
        assertTrue(Math.abs(next.getTriggerAtMs() - (before + 15 * 60 * 1000)) < 60000);
        assertTrue(new File(Host.folder(), "LastRun.txt").exists());

        Host.fix(52.5, 5.25, 10f, 95f);
        List<List<String>> rows = Host.points("select * from MotoPoints");
        assertEquals(1, rows.size());
        List<String> r = rows.get(0);
        // The columns are id 1, latitude and longitude, then the fix time in seconds, checked
        // against the launch time.
        assertEquals(List.of("1", "52.5", "5.25"), r.subList(0, 3));
        assertTrue(Math.abs(Long.parseLong(r.get(3)) - before / 1000) < 60);
        // Speed 10 and bearing 95 come back as integer text, followed by "E", two empty fields and
        // 0.
        assertEquals(List.of("10", "95", "E", "", "", "0"), r.subList(4, 10));
        // LastPosition.db holds just the latest position.
        assertEquals(List.of(List.of("52.5", "5.25")), Host.rows("LastPosition.db", "select * from LastPosition"));
        assertTrue(new File(Host.folder(), "FixTime.txt").exists());
        assertTrue(new File(Host.folder(), "LogLastFix.log").exists());

        Host.fix(53.5, 6.25, 10f, 95f);
        // A second fix in the same run is not stored.
        assertEquals(1, Host.points("select * from MotoPoints").size());

        // the timer ends the run; the upload service has stopped by then and is started again
        Host.idleFor(Duration.ofSeconds(91));
        assertNull(callaren.mostCurrent);
        // Clearing the list first shows that the next run starts spotwallaservice again, some time
        // after the run begins.
        Host.started.clear();
        nextRun();
        Host.idleFor(Duration.ofSeconds(46));
        assertTrue(Host.started.contains("spotwallaservice"));
    }

    @Test
    public void closeOrInvalidFixesStoreNothingAndOldPointsAreDropped() throws Exception {
        Host.fix(52.5, 5.25, 0f, 0f);
        nextRun();
        // This point is about one metre from the stored one (0.00001 degrees of latitude is
        // roughly 1.1 m), so it is too close to be stored.
        Host.fix(52.50001, 5.25001, 0f, 0f);
        assertEquals(1, Host.points("select * from MotoPoints").size());

        nextRun();
        // A fix with no accuracy set is dropped.
        Location noAccuracy = new Location(LocationManager.GPS_PROVIDER);
        noAccuracy.setLatitude(40);
        noAccuracy.setLongitude(4);
        noAccuracy.setTime(System.currentTimeMillis());
        Host.feed(noAccuracy);
        // A fix whose time is left at 0 is dropped as well.
        Location noTime = new Location(LocationManager.GPS_PROVIDER);
        noTime.setLatitude(41);
        noTime.setLongitude(4);
        noTime.setAccuracy(3);
        Host.feed(noTime);
        assertEquals(1, Host.points("select * from MotoPoints").size());

        // past RetryCount (100) rows the oldest one goes
        android.database.sqlite.SQLiteDatabase d = android.database.sqlite.SQLiteDatabase.openDatabase(
                new File(Host.folder(), "BubblerPoints.db").getPath(), null, 0);
        // This fills ids 2 to 101, which with the first row makes 101 rows; the next fix adds id
        // 102 and the oldest row, id 1, is removed.
        for (int i = 2; i <= 101; i++)
            d.execSQL("insert into MotoPoints values(?,'1','1',?,'','','','','',0)", new Object[] {i, 1000 + i});
        d.close();
        Host.fix(42, 4, 0f, 0f);
        // 101 rows remain, with ids 2 through 102.
        assertEquals(List.of(List.of("101", "2", "102")), Host.points("select count(*), min(id), max(id) from MotoPoints"));
    }

    @Test
    public void errorsAreLoggedUnderRisingIds() throws Exception {
        // This is callaren's own authorization instance, which exists because setUp launched the
        // app.
        callaren._myauth._debuggingenabled = true;
        for (String e : new String[] {"one", "two", "three"})
            callaren._logerror(e);
        // Ids start at 1 in a fresh database and rise with each call; this database lives in the
        // external files dir, not in the app folder.
        assertEquals(List.of(List.of("1", "one"), List.of("2", "two"), List.of("3", "three")), Host.rows(
                new File(Host.app().getExternalFilesDir(null), "BubblerErr.db"), "select id, errstring from MotoErrs order by id"));
    }
}
