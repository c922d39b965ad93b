/*
 * Checks how the authorization module logs in, picks a device and keeps its settings, against a
 * local TrackingApiServer that knows one account with two devices. Each test starts with
 * Host.reset, so module statics from earlier tests are cleared. It then launches main so
 * main.processBA exists, and points a fresh authorization at the server before storing its
 * settings. The tests call the module's methods directly and use Host.pump to run the looper and
 * started services until an asynchronous result shows up. Creating a second authorization with
 * newAuth reveals what was persisted.
 */
package com.callaren.bubbler.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import anywheresoftware.b4a.objects.collections.Map;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import trackingapi.TrackingApiServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest {
    /**
     * The tests expect this value in a key after a login was skipped or refused, and an email or
     * password set to it stops login from sending anything.
     */
    private static final String UNSET = "Em81969";
    private TrackingApiServer server;
    private authorization auth;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        LinkedHashMap<String, String> devices = new LinkedHashMap<>();
        devices.put("11", "Car");
        devices.put("17", "Bike");
        // The password contains XML markup and quote characters, so a successful login shows the
        // credentials reached the server unaltered.
        server = new TrackingApiServer("rider@example.com", "p<w&d\"", devices);
        server.start();
        // This must run before newAuth, because _initialize uses main.processBA, which Host.reset
        // cleared.
        Robolectric.buildActivity(main.class).setup();
        auth = newAuth();
        // Storing after the URL is set lets instances that newAuth creates later load the local
        // server's address along with the other settings.
        auth._baseurl = server.baseUrl();
        auth._storesettings();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private authorization newAuth() throws Exception {
        authorization a = new authorization();
        a._initialize(main.processBA);
        return a;
    }

    /**
     * This mirrors a settings screen: the credentials are stored before _auth starts a login that
     * may finish later on the looper.
     */
    private void login(String email, String password) throws Exception {
        auth._email = email;
        auth._password = password;
        auth._storesettings();
        auth._auth();
    }

    @Test
    public void loginStoresTheSessionKey() throws Exception {
        login("rider@example.com", "p<w&d\"");
        // The login is asynchronous, so pumping until _isauthenticating clears gives the server's
        // reply time to arrive.
        Host.pump(() -> !auth._isauthenticating);
        // Exactly one key was issued, and it is the one the module kept.
        assertEquals(server.sessionKeys(), List.of(auth._sessionkey));
        // A fresh instance loads the same key, which shows it was persisted.
        assertEquals(auth._sessionkey, newAuth()._sessionkey);
        // The settings are not left behind in a plain userauth.xml in the files directory.
        assertFalse(new File(Host.app().getFilesDir(), "userauth.xml").exists());
    }

    @Test
    public void unsetOrRefusedCredentialsLeaveNoSessionKey() throws Exception {
        // A stale key must be replaced, not kept, when a login cannot run.
        auth._sessionkey = "old";
        login(UNSET, "p<w&d\"");
        // No pump is needed here: with an unset email the login ends before any request is made.
        assertEquals(UNSET, auth._sessionkey);
        login("rider@example.com", UNSET);
        assertEquals(UNSET, auth._sessionkey);
        // A single pump pass also shows that no request was queued to run later.
        Host.pump(() -> true);
        assertTrue(server.sessionKeys().isEmpty());

        auth._sessionkey = "old";
        login("rider@example.com", "wrong");
        // A refused password also resets the key, but only once the server has replied, so the
        // test pumps until then.
        Host.pump(() -> auth._sessionkey.equals(UNSET));
        assertTrue(server.sessionKeys().isEmpty());
    }

    @Test
    public void theDataStateAndTheWifiOnlySettingChooseWhetherToSend() throws Exception {
        // With mobile data down, a login must not contact the server.
        shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_DISCONNECTED);
        login("rider@example.com", "p<w&d\"");
        Host.pump(() -> true);
        assertTrue(server.sessionKeys().isEmpty());

        // A Wi-Fi connection with an address, together with the Wi-Fi-only setting, lets the login
        // through while mobile data is still down.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.0.2.10"));
        shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        auth._usewifionly = true;
        login("rider@example.com", "p<w&d\"");
        Host.pump(() -> !auth._isauthenticating);
        // Only the second login reached the server.
        assertEquals(1, server.sessionKeys().size());
    }

    @Test
    public void theChosenDeviceGetsItsKey() throws Exception {
        login("rider@example.com", "p<w&d\"");
        Host.pump(() -> !auth._isauthenticating);
        auth._getdevices();
        // The parsed fields end on the last device; waiting for 17 relies on the server listing 11
        // and then 17, in insertion order.
        Host.pump(() -> auth._parseddeviceid.equals("17"));
        assertEquals("Bike", auth._parseddevicedescription);
        // Picking list position 1, with id 17, requests the key for that device.
        auth._viewdevices_itemclick(1, "17");
        Host.pump(() -> !auth._devicekey.equals(UNSET));
        assertEquals(server.deviceKeys().get("17"), auth._devicekey);
        // A reloaded instance keeps both the chosen device and its key.
        authorization reloaded = newAuth();
        assertEquals("17", reloaded._deviceid);
        assertEquals(auth._devicekey, reloaded._devicekey);
    }

    @Test
    public void legacySettingsMoveIntoTheEncryptedFileAndLiteRulesHold() throws Exception {
        // An older install left this settings map in the legacy text file, written with the B4A
        // File helper.
        Map legacy = new Map();
        legacy.Initialize();
        legacy.Put("Email", "old@example.com");
        legacy.Put("MsgLayout", "2");
        anywheresoftware.b4a.objects.streams.File.WriteMap(Host.folder().getPath(), "motosettings.txt", legacy);
        // Creating the module migrates the file: the values are read in and the old file is
        // deleted.
        authorization a = newAuth();
        assertEquals("old@example.com", a._email);
        assertEquals(2, a._msglayout);
        assertFalse(new File(Host.folder(), "motosettings.txt").exists());
        // The new settings file, read as raw bytes, does not show the email in plain text.
        assertFalse(new String(Files.readAllBytes(new File(Host.folder(), "BubblerSet.txt").toPath()), "ISO-8859-1").contains("old@example.com"));
        // The lite build's fixed minimum distance and time apply after the legacy values are
        // loaded.
        assertEquals("5", a._mindistance);
        assertEquals("900000", a._mintime);

        // debug lines are written only while debugging is enabled
        a._logerr("quiet", "T");
        a._debuggingenabled = true;
        a._logerr("loud", "T");
        String log = Files.readString(new File(Host.folder(), "BubblerDebugLog.txt").toPath());
        // A written entry is prefixed by its tag and a dash, and the line logged before debugging
        // was enabled is absent.
        assertTrue(log.contains("T-loud") && !log.contains("quiet"));
    }
}
