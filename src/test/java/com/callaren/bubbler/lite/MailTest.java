/*
 * Drives the camera-mail queue end to end against an in-process GreenMail SMTP server. Settings
 * are written into the authorization object, picture files are placed in the CallaRen folder, and
 * rows are queued through smtpservice's SendEmail. Host.runUpload then starts a sending run. Each
 * test reads tblSMTP (picture name, subject, failure count) to see what still waits, and reads the
 * server's received messages to see what went out. The account and device from Host are set up
 * before the mail server starts, and both servers are stopped after each test.
 */
package com.callaren.bubbler.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.keywords.Common;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trackingapi.TrackingApiServer;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
    private TrackingApiServer server;
    private GreenMail mail;
    private authorization auth;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = Host.account();
        Host.pickDevice();
        auth = Host.auth;
        // A dynamic port keeps the SMTP server off a fixed port; camSettings reads the chosen port
        // back through getSmtp().
        mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        mail.setUser("me@example.com", "me@example.com", "pw");
    }

    @After
    public void tearDown() {
        server.stop();
        mail.stop();
    }

    private void camSettings(String password) throws Exception {
        // Two addresses in one field; the first test expects both of them in the TO header of a
        // single mail.
        auth._camtoemail = "a@example.com, b@example.com";
        auth._cammyemail = "me@example.com";
        auth._cammypass = password;
        auth._camsmtpserver = "localhost";
        auth._camport = mail.getSmtp().getPort();
        auth._camssl = false;
        auth._camsignature = "<b>Ride safe</b>";
        // Stored so that later runs read the new values; every settings change in these tests goes
        // through this call.
        auth._storesettings();
    }

    private void picture(String name) throws Exception {
        File dir = new File(Host.folder(), "CallaRen");
        dir.mkdirs();
        // Only the file's presence under this name matters here; its content is never compared in
        // these tests.
        Files.write(new File(dir, name).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
    }

    /** Queues the mail as sendok does after a message with a picture. */
    private void queue(String pic, String text) throws Exception {
        int before = smtp().size();
        // SendEmail is reached through CallSubDelayed3, so the row appears later; the size taken
        // before is what the wait on the next line compares against.
        Common.CallSubDelayed3(main.processBA, smtpservice.getObject(), "SendEmail", pic, text);
        Host.pump(() -> smtp().size() > before);
    }

    private List<List<String>> smtp() {
        // Each row is [PicName, Subject, failures] as strings, in the order the query returns
        // them.
        return Host.points("select PicName, Subject, failures from tblSMTP");
    }

    @Test
    public void queuedPictureMailsReachEveryAddress() throws Exception {
        camSettings("pw");
        picture("pic1.jpg");
        picture("pic2.jpg");
        queue("pic1.jpg", "Lunch & rest");
        queue("pic2.jpg", "Fuel");
        Host.runUpload();
        // The empty queue is the end condition handed to Host.pump, so sending has finished before
        // the server is checked.
        Host.pump(() -> smtp().isEmpty());

        // Four, because each of the two mails is addressed to two recipients and GreenMail keeps
        // one received copy per recipient: 2 × 2 = 4.
        assertTrue(mail.waitForIncomingEmail(5000, 4));
        MimeMessage[] got = mail.getReceivedMessages();
        List<String> subjects = new ArrayList<>();
        for (MimeMessage r : got)
            subjects.add(r.getSubject());
        // Sorted because the copies need not arrive in queue order.
        Collections.sort(subjects);
        assertEquals(Arrays.asList("Fuel", "Fuel", "Lunch & rest", "Lunch & rest"), subjects);
        // Takes the first received message unless it is a Fuel one, otherwise the second; the
        // checks below expect this to be the pic1.jpg mail.
        MimeMessage m = got[0].getSubject().equals("Fuel") ? got[1] : got[0];
        assertEquals("[a@example.com, b@example.com]", Arrays.toString(m.getRecipients(Message.RecipientType.TO)));
        MimeMultipart parts = (MimeMultipart) m.getContent();
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        // The HTML body is expected to begin with the signature followed by a line break.
        assertTrue(((String) parts.getBodyPart(0).getContent()).startsWith("<b>Ride safe</b> <br/>"));
        assertEquals("pic1.jpg", parts.getBodyPart(1).getFileName());
    }

    @Test
    public void unsetSettingsRefusedLoginsAndMissingPictures() throws Exception {
        // no camera mail settings: the row waits
        picture("pic1.jpg");
        queue("pic1.jpg", "Hi");
        Host.runUpload();
        // With no mail settings the row stays queued and its failure count remains 0.
        assertEquals(Arrays.asList(Arrays.asList("pic1.jpg", "Hi", "0")), smtp());

        // a refused login counts up; the sixth failure drops the row
        camSettings("wrong");
        for (int i = 1; i <= 6; i++) {
            Host.runUpload();
            // After run i the count should read i, e.g. i = 3 expects [pic1.jpg, Hi, 3], while i =
            // 6 expects the row to be gone.
            List<List<String>> left = i < 6 ? Arrays.asList(Arrays.asList("pic1.jpg", "Hi", "" + i)) : Arrays.asList();
            Host.pump(() -> smtp().equals(left));
        }

        // a row whose picture is gone is deleted and the next one goes out
        camSettings("pw");
        picture("pic2.jpg");
        queue("gone.jpg", "Lost");
        queue("pic2.jpg", "Found");
        Host.runUpload();
        Host.pump(() -> smtp().isEmpty());
        // Two copies: Lost is never sent because gone.jpg was not written, and Found goes to both
        // addresses.
        assertTrue(mail.waitForIncomingEmail(5000, 2));
        assertEquals(2, mail.getReceivedMessages().length);
        assertEquals("Found", mail.getReceivedMessages()[0].getSubject());
    }
}
