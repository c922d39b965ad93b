/*
 * Exercises the sendok screen: clicking a category control, the OK or custom image, or the send
 * button is expected to store a message point once a GPS fix arrives. The message service takes
 * one message at a time. Each test starts from a fresh state with the screen launched. The send
 * helper sets the text, clicks, waits for messageservice to be running, supplies a fix, waits for
 * the service to end, and returns the newest MotoPoints row with a message type as [msgtype,
 * msgtext, issent]. Native graphics mode lets the tests read real pixels from the icons.
 */
package com.callaren.bubbler.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendOkTest {
    private sendok screen;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        screen = Host.launch();
    }

    /** Clicks a control and lets the message service store the point of the next fix. */
    private List<String> send(View control, String text) throws Exception {
        screen._txtmsg.setText(text);
        control.performClick();
        Host.pump(() -> messageservice.mostCurrent != null);
        Host.fix(52.5, 5.25, 0f, 0f);
        Host.pump(() -> messageservice.mostCurrent == null);
        List<List<String>> rows = Host.points("select msgtype, msgtext, issent from MotoPoints where msgtype <> '' order by id");
        // The last row by id is the point just stored; rows from earlier sends stay in the table.
        return rows.get(rows.size() - 1);
    }

    private static int iconPixel(ImageView v) {
        // The pixel at (48, 12) stands for the icon's colour: a darker shade is expected right
        // after a click and the normal one after the timer.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(48, 12);
    }

    @Test
    public void aCategoryClickStoresItsPointAndTheIconDarkensUntilTheTimer() throws Exception {
        ImageView food = screen._imageview2.getObject();
        // imageview2 stores category F with the typed text and issent 0.
        assertEquals(List.of("F", "Lunch", "0"), send(food, "Lunch"));
        assertEquals(Color.rgb(130, 60, 0), iconPixel(food));
        // Five seconds of idle time are expected to restore the icon colour and clear the text
        // box.
        Host.idleFor(Duration.ofSeconds(5));
        assertEquals(Color.rgb(240, 120, 20), iconPixel(food));
        assertEquals("", screen._txtmsg.getText());

        // imgbonus stores B with empty text, and imageview6 stores P.
        assertEquals(List.of("B", "", "0"), send(screen._imgbonus.getObject(), ""));
        assertEquals(List.of("P", "Oops", "0"), send(screen._imageview6.getObject(), "Oops"));
    }

    @Test
    public void okCustomAndSendQueueTheirMessagesOneAtATime() throws Exception {
        // imgok and the send button both store O, while imgcustom stores C.
        assertEquals(List.of("O", "All fine", "0"), send(screen._imgok.getObject(), "All fine"));
        assertEquals(List.of("C", "Camp at the lake", "0"), send(screen._imgcustom.getObject(), "Camp at the lake"));
        assertEquals(List.of("O", "Sent with the button", "0"), send(screen._btnsend.getObject(), "Sent with the button"));

        // while a message still waits for its fix, another one is refused
        screen._imgok.getObject().performClick();
        Host.pump(() -> messageservice.mostCurrent != null);
        screen._imgcustom.getObject().performClick();
        assertEquals("Unable to send message.  Please wait until previous message completes and send again.", ShadowToast.getTextOfLatestToast());
        screen._btnsend.getObject().performClick();
        assertEquals("Unable to send message.  Please wait until previous message completes and send again.", ShadowToast.getTextOfLatestToast());
        // and with no fix the priority timer gives up
        Host.idleFor(Duration.ofSeconds(46));
        assertEquals(null, messageservice.mostCurrent);
        assertEquals(3, Host.points("select * from MotoPoints where msgtype <> ''").size());

        // the SMS tables are made once
        messageservice._createtables();
        messageservice._createtables();
        assertEquals(List.of(List.of("1")), Host.points("select count(*) from tblSMSStyle"));
        assertEquals(0, Host.points("select * from tblSMS").size());
    }

    @Test
    public void thePendingPictureGoesWithTheNextMessageButTheCameraIsPro() throws Exception {
        // Set before the screen is built, so the new screen starts with a pending picture and is
        // expected to show the paperclip.
        sendok._picturename = "pic7.jpg";
        Robolectric.buildActivity(sendok.class).setup();
        screen = sendok.mostCurrent;
        Host.pump(() -> screen._imgpaperclip.getObject().getVisibility() == View.VISIBLE);
        // imageview5 stores S, and the pending picture goes with it.
        assertEquals(List.of("S", "View", "0"), send(screen._imageview5.getObject(), "View"));
        String fixTime = Host.points("select pttime from MotoPoints where msgtype = 'S'").get(0).get(0);
        // tblPics links pic7.jpg to the pttime of the S point, and tblSMTP queues it with the
        // message text as subject and 0 failures; the pending name is then expected to be cleared.
        assertEquals(List.of(List.of("pic7.jpg", fixTime, "")), Host.points("select * from tblPics"));
        assertEquals(List.of(List.of("pic7.jpg", "View", "0")), Host.points("select * from tblSMTP"));
        assertEquals("", sendok._picturename);

        // a picture sent with the button is not recorded or mailed again with the next message
        sendok._picturename = "pic8.jpg";
        // pic8.jpg goes out with the button; the OK click after it must not add it again, so each
        // table holds it once.
        send(screen._btnsend.getObject(), "Button");
        send(screen._imgok.getObject(), "Then OK");
        assertEquals(List.of(List.of("1", "1")), Host.points("select (select count(*) from tblPics where PicName = 'pic8.jpg'), "
                + "(select count(*) from tblSMTP where PicName = 'pic8.jpg')"));

        screen._imgcamera.getObject().performClick();
        assertEquals("Pictures are only available in the Pro version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherLayoutListsTheCategories() throws Exception {
        // Layout 2 is stored and a new screen is built, which is expected to hide the button panel
        // and offer the spinner.
        screen._authorization._msglayout = 2;
        screen._authorization._storesettings();
        screen = Robolectric.buildActivity(sendok.class).setup().get();
        // Waits until the new screen is sendok's current one and has its activity.
        Host.pump(() -> sendok.mostCurrent == screen && screen._activity != null);
        assertEquals(View.GONE, screen._pnlbuttons.getObject().getVisibility());
        // Item 0 is the prompt entry and is refused with a toast.
        sendok._spinnerclick_itemclick(0, "Choose Category");
        assertEquals("That is not a valid category.", ShadowToast.getTextOfLatestToast());
        screen._txtmsg.setText("Fill up");
        // Selecting item 1 is expected to send at once: category G with the typed text, and five
        // seconds later an empty text box.
        screen._spinner1.getObject().setSelection(1);
        Host.pump(() -> messageservice.mostCurrent != null);
        Host.fix(52.5, 5.25, 0f, 0f);
        assertEquals(List.of(List.of("G", "Fill up")), Host.points("select msgtype, msgtext from MotoPoints where msgtype <> ''"));
        Host.idleFor(Duration.ofSeconds(5));
        assertEquals("", screen._txtmsg.getText());
    }

    @Test
    public void landscapeLoadsItsOwnLayout() throws Exception {
        // +land switches the configuration to landscape before the screen is built.
        RuntimeEnvironment.setQualifiers("+land");
        screen = Robolectric.buildActivity(sendok.class).setup().get();
        Host.pump(() -> sendok.mostCurrent == screen && screen._activity != null);
        // The landscape layout is expected to place imgbonus in a row of four and to keep the text
        // box shown.
        assertEquals(4, ((LinearLayout) screen._imgbonus.getObject().getParent()).getChildCount());
        assertTrue(screen._txtmsg.getObject().isShown());
    }
}
