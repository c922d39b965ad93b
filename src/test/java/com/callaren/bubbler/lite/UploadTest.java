/*
 * Tests how queued points and pictures are uploaded to the tracking API server returned by
 * Host.account, which is stopped after each test. Rows are put straight into BubblerPoints.db
 * through the sql helper, and pictures are written to the CallaRen folder. Host.runUpload or the
 * spotwallaservice alarm starts the sending. The server's messages() and pictures() show what
 * arrived.
 */
package com.callaren.bubbler.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trackingapi.TrackingApiServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private TrackingApiServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = Host.account();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens BubblerPoints.db for each statement and closes it again, binding args to the ?
     * placeholders.
     */
    private void sql(String statement, Object... args) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(new File(Host.folder(), "BubblerPoints.db").getPath(), null, 0);
        d.execSQL(statement, args);
        d.close();
    }

    private File picture(String name) throws Exception {
        File dir = new File(Host.folder(), "CallaRen");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        return f;
    }

    @Test
    public void queuedPointsThenTheirPictureGoUp() throws Exception {
        Host.pickDevice();
        // Ten values in column order: id 5, time 1000, category F with its text, and issent 0.
        sql("insert into MotoPoints values(5,'52.1','5.1',1000,'','','','F','Lunch & rest',0)");
        File pic = picture("pic1.jpg");
        // The fix adds the tracked point, read back below as row 6, and the picture is tied to
        // that point through its pttime.
        Host.fix(52.5, 5.25, 10f, 95f);
        // a picture taken at the tracked fix
        sql("insert into tblPics values('pic1.jpg',?,'')", Host.points("select pttime from MotoPoints where id = 6").get(0).get(0));
        Host.runUpload();
        // Sending is counted as done once both MotoPoints and tblPics are empty.
        Host.pump(() -> Host.points("select * from MotoPoints").isEmpty() && Host.points("select * from tblPics").isEmpty());

        List<Map<String, String>> sent = new ArrayList<>(server.messages().values());
        assertEquals(2, sent.size());
        Map<String, String> message = sent.get(0);
        assertEquals("Lunch & rest", message.get("messageText"));
        assertEquals("F", message.get("categoryCode"));
        // The queued F point is expected to go up as message type O, and the fix as type T with
        // category N.
        assertEquals("O", message.get("messageType"));
        Map<String, String> tracked = sent.get(1);
        assertEquals("N", tracked.get("categoryCode"));
        assertEquals("T", tracked.get("messageType"));
        assertEquals("52.5", tracked.get("latitude"));
        // The expected values fit a speed of 10 in metres per second: 10 × 3.6 = 36 km/h and 36 /
        // 1.609344 ≈ 22.37 mph; the heading of 95 degrees is expected as E.
        assertEquals("22.37", tracked.get("speedMph"));
        assertEquals("36", tracked.get("speedKph"));
        assertEquals("E", tracked.get("direction"));
        long trackedId = new ArrayList<>(server.messages().keySet()).get(1);
        // The picture is expected under the id of the tracked message and must match the file byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(pic.toPath()), server.pictures().get(trackedId));
        assertTrue(new File(Host.folder(), "LogLastSpotContact.log").exists());
    }

    @Test
    public void aMissingPictureIsDropped() throws Exception {
        Host.pickDevice();
        sql("insert into MotoPoints values(5,'52.1','5.1',1000,'','','','','',0)");
        // A tblPics row for a file that was never written; it is expected to be removed with
        // nothing uploaded.
        sql("insert into tblPics values('gone.jpg','77','1')");
        Host.runUpload();
        Host.pump(() -> Host.points("select * from tblPics").isEmpty());
        assertTrue(server.pictures().isEmpty());
    }

    @Test
    public void withoutASessionKeyOrWithARefusedLoginNothingIsSent() throws Exception {
        // the run at the app's start has no session key yet
        sql("insert into MotoPoints values(5,'52.1','5.1',1000,'','','','','',0)");
        // No device has been picked yet, so the run at start has no session key; after 91 seconds
        // the service should have ended without sending.
        Host.idleFor(Duration.ofSeconds(91));
        assertNull(spotwallaservice.mostCurrent);
        assertTrue(server.messages().isEmpty());

        Host.pickDevice();
        // A changed password is expected to make the login fail, so after the alarm and 91 more
        // seconds nothing is sent and the point row is kept.
        Host.auth._password = "changed";
        Host.auth._storesettings();
        Host.fireAlarm("spotwallaservice");
        Host.idleFor(Duration.ofSeconds(91));
        assertNull(spotwallaservice.mostCurrent);
        assertTrue(server.messages().isEmpty());
        assertEquals(1, Host.points("select * from MotoPoints").size());
    }
}
