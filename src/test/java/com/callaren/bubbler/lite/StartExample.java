/*
 * Starts the app as a user would first see it and prints what it shows. A local TrackingApiServer
 * with one account and one device is started, main is set up, and its stored base URL is pointed
 * at that server. The activity that main starts next is then built as the sendok screen. The
 * method prints the started services, the screen title, the visible view tree and each
 * BubblerPoints.db table with its row count, and saves a PNG of the window under target/. Native
 * graphics mode lets the window draw into that bitmap.
 */
package com.callaren.bubbler.lite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import trackingapi.TrackingApiServer;

/**
 * The start command (README): launches the app as its launcher does, with the host's part done
 * here, and shows what the user lands on. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        Host.reset();
        LinkedHashMap<String, String> devices = new LinkedHashMap<>();
        devices.put("1", "My phone");
        TrackingApiServer server = new TrackingApiServer("me@example.com", "secret", devices);
        server.start();
        System.out.println("Tracking API stand-in: " + server.baseUrl());

        // the launcher starts main; its settings are pointed at the local API before the services run
        Robolectric.buildActivity(main.class).setup();
        authorization settings = new authorization();
        settings._initialize(main.processBA);
        settings._baseurl = server.baseUrl();
        settings._storesettings();
        // Waits until main has requested its next activity; that intent is then used to build
        // sendok.
        Host.pump(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        sendok screen = Robolectric.buildActivity(sendok.class, shadowOf(Host.app()).getNextStartedActivity()).setup().get();
        Host.pump(() -> sendok.mostCurrent == screen && screen._activity != null);

        System.out.println("Services started: " + Host.started);
        System.out.println("Screen: " + screen.getTitle());
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        // android_metadata is left out, and each table's row count comes from a second query.
        for (List<String> t : Host.points("select name from sqlite_master where type = 'table' and name <> 'android_metadata'"))
            System.out.println("BubblerPoints.db table " + t.get(0) + ": " + Host.points("select count(*) from " + t.get(0)).get(0).get(0) + " rows");

        View root = screen.getWindow().getDecorView();
        // The decor view's size sets the bitmap size, and draw renders the whole window into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the view tree depth first, adding two spaces of indent per level. An invisible view
     * and everything under it are skipped. A visible view is printed only when it has an id name
     * or is a TextView, since a TextView always yields quoted text, even when empty; the children
     * of a visible group are visited either way.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Only positive ids are looked up as resource entry names; other views get an empty id.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String tag = v.getTag() != null ? " tag=" + v.getTag() : "";
        if (!id.isEmpty() || !text.isEmpty())
            System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + tag);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
