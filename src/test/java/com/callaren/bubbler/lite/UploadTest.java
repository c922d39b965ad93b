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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trackingapi.TrackingApiServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private TrackingApiServer server;
    private authorization auth;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        LinkedHashMap<String, String> devices = new LinkedHashMap<>();
        devices.put("17", "Bike");
        server = new TrackingApiServer("rider@example.com", "secret", devices);
        server.start();
        Robolectric.buildActivity(main.class).setup();
        Host.startServices();
        auth = new authorization();
        auth._initialize(main.processBA);
        auth._baseurl = server.baseUrl();
        auth._email = "rider@example.com";
        auth._password = "secret";
        auth._storesettings();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pickDevice() throws Exception {
        auth._auth();
        Host.pump(() -> !auth._isauthenticating);
        auth._viewdevices_itemclick(0, "17");
        Host.pump(() -> !auth._devicekey.equals("Em81969"));
    }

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

    /** The next upload run, started by the alarm the last one set; it logs in again, then sends. */
    private void runUpload() throws Exception {
        Host.fireAlarm("spotwallaservice");
        Host.pump(() -> !spotwallaservice._myauth._isauthenticating);
        Host.idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void queuedPointsThenTheirPictureGoUp() throws Exception {
        pickDevice();
        sql("insert into MotoPoints values(5,'52.1','5.1',1000,'','','','F','Lunch & rest',0)");
        File pic = picture("pic1.jpg");
        Host.fix(52.5, 5.25, 10f, 95f);
        // a picture taken at the tracked fix
        sql("insert into tblPics values('pic1.jpg',?,'')", Host.points("select pttime from MotoPoints where id = 6").get(0).get(0));
        runUpload();
        Host.pump(() -> Host.points("select * from MotoPoints").isEmpty() && Host.points("select * from tblPics").isEmpty());

        List<Map<String, String>> sent = new ArrayList<>(server.messages().values());
        assertEquals(2, sent.size());
        Map<String, String> message = sent.get(0);
        assertEquals("Lunch & rest", message.get("messageText"));
        assertEquals("F", message.get("categoryCode"));
        assertEquals("O", message.get("messageType"));
        Map<String, String> tracked = sent.get(1);
        assertEquals("N", tracked.get("categoryCode"));
        assertEquals("T", tracked.get("messageType"));
        assertEquals("52.5", tracked.get("latitude"));
        assertEquals("22.37", tracked.get("speedMph"));
        assertEquals("36", tracked.get("speedKph"));
        assertEquals("E", tracked.get("direction"));
        long trackedId = new ArrayList<>(server.messages().keySet()).get(1);
        assertArrayEquals(Files.readAllBytes(pic.toPath()), server.pictures().get(trackedId));
        assertTrue(new File(Host.folder(), "LogLastSpotContact.log").exists());
    }

    @Test
    public void aMissingPictureIsDropped() throws Exception {
        pickDevice();
        sql("insert into MotoPoints values(5,'52.1','5.1',1000,'','','','','',0)");
        sql("insert into tblPics values('gone.jpg','77','1')");
        runUpload();
        Host.pump(() -> Host.points("select * from tblPics").isEmpty());
        assertTrue(server.pictures().isEmpty());
    }

    @Test
    public void withoutASessionKeyOrWithARefusedLoginNothingIsSent() throws Exception {
        // the run at the app's start has no session key yet
        sql("insert into MotoPoints values(5,'52.1','5.1',1000,'','','','','',0)");
        Host.idleFor(Duration.ofSeconds(91));
        assertNull(spotwallaservice.mostCurrent);
        assertTrue(server.messages().isEmpty());

        pickDevice();
        auth._password = "changed";
        auth._storesettings();
        Host.fireAlarm("spotwallaservice");
        Host.idleFor(Duration.ofSeconds(91));
        assertNull(spotwallaservice.mostCurrent);
        assertTrue(server.messages().isEmpty());
        assertEquals(1, Host.points("select * from MotoPoints").size());
    }
}
