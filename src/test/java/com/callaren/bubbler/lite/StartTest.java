/*
 * Launches the app through Host.launch and checks what starting leaves behind: the MotoPoints,
 * tblPics and tblSMTP tables, a non-empty BubblerSet.txt, the callaren and spotwallaservice
 * services running, and the Send Message screen using layout 1 with its button panel shown.
 */
package com.callaren.bubbler.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchingPreparesTheAppStartsItsServicesAndOpensTheSendScreen() throws Exception {
        Host.reset();
        sendok screen = Host.launch();
        // AND binds tighter than OR, so this matches tables starting with t (SQLite's LIKE ignores
        // ASCII case) plus whatever is named MotoPoints.
        assertEquals(List.of(List.of("MotoPoints"), List.of("tblPics"), List.of("tblSMTP")),
                Host.points("select name from sqlite_master where type='table' and name like 't%' or name = 'MotoPoints' order by name"));
        assertTrue(new File(Host.folder(), "BubblerSet.txt").length() > 0);
        assertTrue(Host.started.containsAll(List.of("callaren", "spotwallaservice")));
        assertNotNull(callaren.mostCurrent);
        assertEquals("Send Message", screen.getTitle().toString());
        assertEquals(1, screen._authorization._msglayout);
        assertTrue(screen._pnlbuttons.getObject().isShown());
    }
}
