/*
 * Tests the app's three camera screens under Robolectric, using the JpegCamera shadow and native
 * graphics so the saved JPEGs can be decoded and inspected. setUp registers a back and a front
 * camera, each offering three picture sizes. Each test opens a screen and clicks its views on the
 * main looper. It then checks the file saved under CallaRen with saved, which requires a 640x480
 * capture turned to portrait, a toast and a media-scan broadcast. stamped looks for orange date
 * text near the bottom-right corner. Further tests cover returning to a screen, recreation, the
 * zoom keys and a camera that will not open.
 */
package com.callaren.bubbler.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
        // The flag is static, so each test clears it before running.
        JpegCamera.broken = false;
        // This name is static and the tests compare it, so it is emptied first.
        sendok._picturename = "";
        // Id 0 faces back and id 1 faces front; camera4's selfie switch uses id 1.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo i = new Camera.CameraInfo();
            i.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, i);
            // a bigger size first: the scan must stop at 640x480 rather than go on to 320x240
            params(id).set("picture-size-values", "1600x1200,640x480,320x240");
        }
    }

    /** The camera's shared parameters, as the app will find them. */
    private static Camera.Parameters params(int id) {
        Camera c = Camera.open(id);
        Camera.Parameters p = c.getParameters();
        c.release();
        return p;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(anywheresoftware.b4a.objects.ViewWrapper<?> w) {
        w.getObject().performClick();
        idle();
    }

    private static boolean shown(anywheresoftware.b4a.objects.ViewWrapper<?> w) {
        // A view counts as shown only while it is attached to a parent, so a view removed from the
        // layout counts as hidden.
        return w.getObject().getParent() != null;
    }

    /** The saved picture: a 640x480 capture turned to portrait, announced and reported saved. */
    private static Bitmap saved(String name) throws Exception {
        File f = new File(Host.folder(), "CallaRen/" + name);
        assertTrue(name, name.endsWith(".jpg") && f.isFile());
        byte[] jpeg = java.nio.file.Files.readAllBytes(f.toPath());
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A width of 480 and a height of 640 mean the 640x480 capture was rotated.
        assertEquals(480, b.getWidth());
        assertEquals(640, b.getHeight());
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // The most recent broadcast must be the media scan for this file.
        Intent scan = shadowOf(Host.app()).getBroadcastIntents().get(shadowOf(Host.app()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(f, new File(scan.getData().getPath()));
        return b;
    }

    /** Whether orange date text is drawn left of the bottom-right corner (the capture is plain blue). */
    private static boolean stamped(Bitmap b) {
        // This scans a 180x22 pixel box that lies 20 to 200 pixels left of the right edge and 18
        // to 40 pixels above the bottom. Any pixel with red above 150 counts as text, since the
        // plain blue capture has no red.
        for (int x = b.getWidth() - 200; x < b.getWidth() - 20; x++)
            for (int y = b.getHeight() - 40; y < b.getHeight() - 18; y++)
                if (Color.red(b.getPixel(x, y)) > 150)
                    return true;
        return false;
    }

    @Test
    public void cameraSavesAStampedPortraitPictureForSendok() throws Exception {
        // The back camera supports auto and macro focus but no flash modes, so the screen shows
        // the macro button and hides the torch.
        ShadowCamera.ShadowParameters sp = Shadow.extract(params(0));
        sp.setSupportedFocusModes("auto", "macro");
        sp.setSupportedFlashModes();
        camera a = Host.open(camera.class);
        assertTrue(a._previewpanel.getObject().getChildCount() > 0);
        assertTrue(shown(a._btnsnap) && shown(a._macrobutton));
        assertFalse(shown(a._torchbutton));

        // Snapping saves the picture and sets sendok's picture name straight away, and the screen
        // switches to the result views.
        click(a._btnsnap);
        assertTrue(stamped(saved(sendok._picturename)));
        assertFalse(shown(a._previewpanel) || shown(a._btnsnap));
        assertTrue(shown(a._imgfinal));
        assertEquals("Accept", a._btnok.getObject().getText().toString());
        // Accept closes the screen.
        click(a._btnok);
        assertTrue(a.isFinishing());
    }

    @Test
    public void camera2RetakesAndStampsOnlyWhenCamShowDateIsOn() throws Exception {
        camera2 a = Host.open(camera2.class);
        // With the default parameters, camera2 shows the torch but not the macro button.
        assertTrue(shown(a._btntorch));
        assertFalse(shown(a._btnmacro));
        click(a._btnsnap);
        String first = sendok._picturename;
        assertTrue(stamped(saved(first)));

        // Take another returns to the live preview and removes the result views.
        click(a._btntakeanother);
        assertFalse(shown(a._imgfinal) || shown(a._btnok));
        assertTrue(shown(a._pnlmain) && shown(a._btnsnap));
        // Turning CamShowDate off on the screen's own authorization makes the next picture come
        // out unstamped.
        a._authorization._camshowdate = false;
        Thread.sleep(2);
        click(a._btnsnap);
        assertFalse(first.equals(sendok._picturename));
        assertFalse(stamped(saved(sendok._picturename)));
    }

    @Test
    public void camera4TakesASelfieWithZoomThroughItsCameraClass() throws Exception {
        // The front camera allows zoom up to 2.
        params(1).set("max-zoom", "2");
        camera4 a = Host.open(camera4.class);
        // The back camera opens first, and tapping the selfie image switches to id 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(a._imgselfie);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shown(a._btnsnap) && shown(a._imgselfie));

        // Each key is reported as handled. If each press moves zoom one step, three ups reach the
        // maximum of 2 and stay there, and the down leaves 1.
        for (int k : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN})
            assertTrue(a.onKeyDown(k, new KeyEvent(KeyEvent.ACTION_DOWN, k)));
        assertEquals(1, a._camera._cam.getParameters().getZoom());

        click(a._btnsnap);
        // camera4 keeps its own picture name, and sendok's stays empty until the picture is
        // accepted.
        assertTrue(stamped(saved(camera4._picturename)));
        assertEquals("", sendok._picturename);
        click(a._btnok);
        // Accept hands the name over to sendok.
        assertEquals(camera4._picturename, sendok._picturename);
        assertTrue(a.isFinishing());
    }

    /** The screen after the user left the app and came back to it, without a new create. */
    private static <T extends Activity> T back(Class<T> cls) {
        // setup runs create through resume; pause, stop, restart and resume then bring the same
        // instance back, which is how returning to the app looks to an activity.
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        idle();
        c.pause().stop().restart().resume();
        idle();
        return c.get();
    }

    @Test
    public void eachCameraOpensAgainWhenTheUserComesBack() throws Exception {
        click(back(camera.class)._btnsnap);
        assertTrue(stamped(saved(sendok._picturename)));
        click(back(camera2.class)._btnsnap);
        assertTrue(stamped(saved(sendok._picturename)));
        // camera4 records the first value of the orientation sensor's events, here the 270 sent
        // after it came back.
        SensorManager sm = (SensorManager) Host.app().getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor o = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(o);
        camera4 a = back(camera4.class);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(o, new float[] {270, 0, 0}).build());
        assertEquals(270, camera4._sensororientation);
        click(a._btnsnap);
        assertTrue(stamped(saved(camera4._picturename)));
    }

    @Test
    public void camera4KeepsSelfieModeAndThePictureToAcceptWhenTurned() throws Exception {
        // Each recreate call works like turning the device: it builds a new instance from the
        // saved state.
        ActivityController<camera4> c = Robolectric.buildActivity(camera4.class).setup();
        idle();
        click(c.get()._imgselfie);
        c.recreate();
        idle();
        // After recreation, the front camera is opened again.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(c.get()._btnsnap);
        c.recreate();
        idle();
        // A picture that was taken but not yet accepted survives recreation.
        assertTrue(shown(c.get()._imgfinal) && shown(c.get()._btnok));
        click(c.get()._btnok);
        assertEquals(camera4._picturename, sendok._picturename);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void aCameraThatFailsToOpenIsReported() throws Exception {
        // Every open now fails, so each screen must show the toast.
        JpegCamera.broken = true;
        for (Class<? extends Activity> c : java.util.List.of(camera.class, camera2.class, camera4.class)) {
            // The toasts are reset so that the one checked belongs to this screen.
            ShadowToast.reset();
            Host.open(c);
            assertEquals(c.getSimpleName(), "Cannot open camera.", ShadowToast.getTextOfLatestToast());
        }
        // No picture folder is created when no camera opened.
        assertFalse(new File(Host.folder(), "CallaRen").exists());
    }
}
