/*
 * Checks how readfiles imports GPX and CSV files into dbGPX.db and how it assigns symbols. Each
 * test gets a fresh app state, a started main activity whose processBA initializes the reader, and
 * an empty temporary directory. The write helper puts a file there and returns only its name,
 * because the readers take the directory and the file name as separate arguments. Results are read
 * back as string rows from tblPoints, tblRoutes and tblRouteDetail, and reported errors from the
 * latest alert dialog.
 */
package com.callaren.bubbler.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadFilesTest {
    private readfiles rf;
    private File dir;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Robolectric.buildActivity(main.class).setup();
        rf = new readfiles();
        rf._initialize(main.processBA);
        dir = Files.createTempDirectory("import").toFile();
    }

    private String write(String name, String text) throws Exception {
        Files.writeString(new File(dir, name).toPath(), text);
        return name;
    }

    private List<List<String>> gpx(String sql) {
        return Host.rows("dbGPX.db", sql);
    }

    /**
     * Three waypoints, two of them with a slash or an apostrophe in their names, and a route that
     * visits C-30 before A/1-10; route points refer to waypoints by name.
     */
    private static final String GPX = "<?xml version=\"1.0\"?><gpx>"
            + "<wpt lat=\"52.1\" lon=\"5.1\"><name>A/1-10</name><sym>Flag</sym></wpt>"
            + "<wpt lat=\"52.2\" lon=\"5.2\"><name>B'2-20</name></wpt>"
            + "<wpt lat=\"52.3\" lon=\"5.3\"><name>C-30</name></wpt>"
            + "<rte><name>Loop</name><rtept lat=\"52.3\" lon=\"5.3\"><name>C-30</name></rtept>"
            + "<rtept lat=\"52.1\" lon=\"5.1\"><name>A/1-10</name></rtept></rte></gpx>";

    @Test
    public void gpxWaypointsAndRouteFillTheDatabase() throws Exception {
        // A file placed in gsm beforehand lets the test check that reading a GPX file leaves that
        // folder empty.
        new File(Host.folder(), "gsm").mkdirs();
        Files.writeString(new File(Host.folder(), "gsm/old.txt").toPath(), "x");
        rf._readgpx(dir.getPath(), write("trip.gpx", GPX));
        // Expected: the slash and the apostrophe are gone (A/1-10 becomes A1-10, B'2-20 becomes
        // B2-20), ids follow file order from 1, and every point gets Puzzle Cache even where the
        // file gave Flag.
        assertEquals(List.of(List.of("1", "A1-10", "52.1", "5.1", "Puzzle Cache"), List.of("2", "B2-20", "52.2", "5.2", "Puzzle Cache"),
                List.of("3", "C-30", "52.3", "5.3", "Puzzle Cache")), gpx("select id, Name, Lat, Lon, Symbol from tblPoints order by id"));
        assertEquals(List.of(List.of("1", "Loop")), gpx("select * from tblRoutes"));
        // Rows are [route, point id, position]: C-30 is point 3 at position 1 and A1-10 is point 1
        // at position 2, following the rtept order.
        assertEquals(List.of(List.of("1", "3", "1"), List.of("1", "1", "2")), gpx("select * from tblRouteDetail order by Position"));
        assertEquals(0, new File(Host.folder(), "gsm").list().length);

        // reading again replaces what was there
        rf._readgpx(dir.getPath(), write("one.gpx", "<gpx><wpt lat=\"1\" lon=\"2\"><name>Solo</name></wpt></gpx>"));
        assertEquals(List.of(List.of("Solo")), gpx("select Name from tblPoints"));
        assertEquals(0, gpx("select * from tblRoutes").size());
    }

    @Test
    public void csvRowsWithoutAPlaceAreSkippedAndAMissingRoutePointIsReported() throws Exception {
        // Three data rows: None has empty Lat and Lon and is expected to be skipped, and the
        // quoted field keeps its comma as part of the text.
        rf._readcsv(dir.getPath(), write("pts.csv", "Name,Lat,Lon,Description,Points\nOne,1.5,2.5,first,10\nNone,,,no place,5\nLast,3.5,4.5,\"end, really\",30\n"));
        assertEquals(List.of(List.of("One", "1.5", "2.5", "first", "10"), List.of("Last", "3.5", "4.5", "end, really", "30")),
                gpx("select Name, Lat, Lon, Description, Points from tblPoints order by id"));
        // the next file keeps nothing of the last one
        rf._readcsv(dir.getPath(), write("next.csv", "Name,Lat,Lon,Points\nNew,5.5,6.5,7\n"));
        // next.csv has no Description column, so its Description is expected to be the empty
        // string.
        assertEquals(List.of(List.of("New", "5.5", "6.5", "", "7")), gpx("select Name, Lat, Lon, Description, Points from tblPoints"));

        // a route point without its waypoint is reported
        rf._readgpx(dir.getPath(), write("miss.gpx", "<gpx><wpt lat=\"1\" lon=\"2\"><name>Here</name></wpt>"
                + "<rte><name>R</name><rtept><name>Nowhere</name></rtept></rte></gpx>"));
        // The route point Nowhere names no waypoint, and the expected alert text names it.
        assertEquals("Waypoint Nowhere not found", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, gpx("select * from tblPoints").size());
        // The waypoint Here is still stored once, with 0 Points.
        assertEquals(List.of(List.of("Here", "0")), gpx("select Name, Points from tblPoints"));
    }

    @Test
    public void symbolsGoToTheTopFifths() throws Exception {
        StringBuilder g = new StringBuilder("<gpx>");
        // Ten waypoints P-10 to P-100, then Start and End without a number, twelve in all.
        for (int i = 1; i <= 10; i++)
            g.append("<wpt lat=\"1\" lon=\"").append(i).append("\"><name>P-").append(i * 10).append("</name></wpt>");
        g.append("<wpt lat=\"1\" lon=\"0\"><name>Start</name></wpt><wpt lat=\"1\" lon=\"0\"><name>End</name></wpt>");
        rf._readgpx(dir.getPath(), write("ten.gpx", g.append("</gpx>").toString()));
        rf._assignpointsymbols("-");
        // Ordered by Points descending, the ten scored points come first and Start and End, at 0,
        // come last at indexes 10 and 11.
        List<List<String>> r = gpx("select Points, Symbol from tblPoints order by Points desc");
        // The expected Points equal the number after the dash in each name, and the ten scored
        // points split into fifths of two: 100 and 90 get Pin, Red, 80 opens the next fifth with
        // Flag, Red, and 20 and 10 form the bottom fifth with Triangle, Blue.
        assertEquals(List.of("100", "Pin, Red"), r.get(0));
        assertEquals(List.of("90", "Pin, Red"), r.get(1));
        assertEquals(List.of("80", "Flag, Red"), r.get(2));
        assertEquals(List.of("20", "Triangle, Blue"), r.get(8));
        assertEquals(List.of("10", "Triangle, Blue"), r.get(9));
        // A point without a score keeps Puzzle Cache.
        assertEquals(List.of("0", "Puzzle Cache"), r.get(11));
        // No dialog may be left showing after the assignment.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
