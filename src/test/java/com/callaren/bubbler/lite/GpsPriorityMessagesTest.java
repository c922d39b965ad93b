/*
 * Tests gpsprioritymessages. A message queued through callSub waits for the next GPS fix; that fix
 * is then stored as a point carrying the message. The message's picture row gets the fix time, and
 * the upload service is started. setUp launches main and drains the service starts it recorded, so
 * a later check sees only the start caused by the message. The second test points authorization at
 * a local TrackingApiServer and checks that a failed picture job's error file is read into the
 * debug log.
 */
package com.callaren.bubbler.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trackingapi.TrackingApiServer;

@RunWith(RobolectricTestRunner.class)
public class GpsPriorityMessagesTest {
    private gpsprioritymessages g;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Robolectric.buildActivity(main.class).setup();
        // This drains the recorded starts without running them, so the start checked later can
        // only come from the message.
        while (shadowOf(Host.app()).getNextStartedService() != null)
            ;
        g = new gpsprioritymessages();
        g._initialize(main.processBA);
    }

    @Test
    public void aMessageSentThroughCallSubStoresItsPoint() throws Exception {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(new File(Host.folder(), "BubblerPoints.db").getPath(), null, 0);
        // This picture row has empty columns for the message to fill.
        d.execSQL("insert into tblPics values('p.jpg','','')");
        d.close();
        // callSub takes the sub name in upper case, with the arguments message type F, the text
        // and the picture name.
        g.callSub("SENDMESSAGE", null, new Object[] {"F", "Lunch", "p.jpg"});
        Host.fix(52.5, 5.25, 2f, 180f);
        // No message is pending for the second fix, so it stores nothing.
        Host.fix(53.5, 6.25, 2f, 180f);

        List<List<String>> rows = Host.points("select * from MotoPoints");
        assertEquals(1, rows.size());
        String fixTime = rows.get(0).get(3);
        // The row holds the fix's speed and bearing, the type "S", and then the message's type and
        // text.
        assertEquals(List.of("1", "52.5", "5.25", fixTime, "2", "180", "S", "F", "Lunch", "0"), rows.get(0));
        // The picture row gets the point's fix time in seconds.
        assertEquals(List.of(List.of("p.jpg", fixTime)), Host.points("select PicName, UTCSeconds from tblPics"));
        assertTrue(Files.readString(new File(Host.folder(), "FixTime.txt").toPath()).contains(fixTime));
        assertTrue(new File(Host.folder(), "LogLastFix.log").exists());
        // substring(1) drops the leading dot of the short class name.
        assertEquals("spotwallaservice", shadowOf(Host.app()).getNextStartedService().getComponent().getShortClassName().substring(1));

        // the priority timer ends a message that gets no fix
        g.callSub("SENDMESSAGE", null, new Object[] {"O", "Late", ""});
        Host.idleFor(Duration.ofSeconds(46));
        Host.fix(54.5, 7.25, 2f, 180f);
        assertEquals(1, Host.points("select * from MotoPoints").size());
    }

    @Test
    public void aFailedPictureJobIsReadFromTheErrorFile() throws Exception {
        LinkedHashMap<String, String> devices = new LinkedHashMap<>();
        devices.put("17", "Bike");
        TrackingApiServer server = new TrackingApiServer("rider@example.com", "secret", devices);
        server.start();
        try {
            authorization a = new authorization();
            a._initialize(main.processBA);
            a._baseurl = server.baseUrl();
            a._debuggingenabled = true;
            a._storesettings();
            File pics = new File(Host.folder(), "CallaRen");
            pics.mkdirs();
            // This picture file in CallaRen gives _sendpicture something to send.
            Files.write(new File(pics, "1234567.jpg").toPath(), new byte[] {1, 2, 3});
            // err.xml holds an XML error body with status 404, code NF and a message for the log.
            Files.writeString(new File(Host.folder(), "err.xml").toPath(),
                    "<error><status>404</status><code>NF</code><message>No such message</message></error>");
            g._sendpicture();
            File log = new File(Host.folder(), "BubblerDebugLog.txt");
            // The log line is written asynchronously, and read returns empty text while the file
            // cannot be read.
            Host.pump(() -> log.exists() && read(log).contains("Message=No such message"));
            // The server received no picture.
            assertTrue(server.pictures().isEmpty());
        } finally {
            server.stop();
        }
    }

    /**
     * Read errors are swallowed so the pump condition just tries again on the next pass.
     */
    private static String read(File f) {
        try {
            return Files.readString(f.toPath());
        } catch (Exception e) {
            return "";
        }
    }
}
