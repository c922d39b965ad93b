/*
 * Checks the return values of static methods of s and two of its message boxes. The plain calls
 * get a null BA and compare strings, numbers and booleans directly. The message boxes are passed
 * main.processBA after main has been started, and their dialogs are read back through
 * Robolectric's alert-dialog shadow.
 */
package com.callaren.bubbler.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import anywheresoftware.b4a.BA;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class STest {
    @Test
    public void helpersGiveWhatTheirCommentsSay() throws Exception {
        // These calls are passed a null BA; only the message boxes in the second test get
        // main.processBA.
        BA ba = null;
        // Expected: the start position is counted from 1 and three characters are taken; on an
        // empty string the result is the empty string.
        assertEquals("ell", s._mid(ba, "hello", 2, 3));
        assertEquals("", s._mid(ba, "", 1, 1));
        assertEquals("he", s._left(ba, "hello", 2));
        // A length beyond the text is expected to return the whole text.
        assertEquals("hello", s._left(ba, "hello", 9));
        assertEquals("lo", s._right(ba, "hello", 2));
        assertEquals(5, s._length2(ba, "hello"));
        assertEquals("a b", s._trim(ba, "\t a b \n"));
        // Only leading spaces are expected to go while the tab stays; _rtrim likewise keeps the
        // leading space.
        assertEquals("\ta ", s._lefttrim(ba, "  \ta "));
        assertEquals(" a", s._rtrim(ba, " a  "));
        assertTrue(s._isblank(ba, "  "));
        assertFalse(s._isblanktrimmed(ba, " x "));
        assertEquals("abc", s._lcase(ba, "AbC"));
        assertEquals("ABC", s._ucase(ba, "aBc"));
        assertEquals(2, s._indexof(ba, "hello", "l"));
        assertEquals(-1L, s._indexoflong(ba, "hello", "z"));
        // The separator is a regular expression, here a comma or a dot.
        assertEquals(List.of("a", "b", "c"), s._split(ba, "a,b.c", "[,.]").getObject());
        // Arguments run text, replacement, target; only the first b is expected to become X, and
        // an absent target leaves the text unchanged.
        assertEquals("aXcabc", s._replacetext(ba, "abcabc", "X", "b"));
        assertEquals("abc", s._replacetext(ba, "abc", "X", "z"));
        // Expected: each word capitalized and trailing spaces dropped; empty or all-blank input
        // gives the empty string.
        assertEquals("Hello World Again", s._collapsespaces(ba, "hello world again  "));
        assertEquals("", s._collapsespaces(ba, ""));
        assertEquals("", s._collapsespaces(ba, "   "));
        // The number at the start of the text is expected, with the trailing unit ignored.
        assertEquals(12.5, s._val(ba, "12.5 km"), 0);
        assertEquals("yes", s._choosetext(ba, "true", "yes", "no"));
        // Only lower-case true is expected to pick the first choice.
        assertEquals("no", s._choosetext(ba, "True", "yes", "no"));
        // Mode 1 expects upper-case letters, 2 lower-case letters and 0 a mix of both.
        assertTrue(s._randomstring(ba, 40, 1).matches("[A-Z]{40}"));
        assertTrue(s._randomstring(ba, 40, 2).matches("[a-z]{40}"));
        assertTrue(s._randomstring(ba, 40, 0).matches("[A-Za-z]{40}"));
        File f = File.createTempFile("strings", ".txt");
        assertTrue(s._fileexists(ba, f.getPath()));
        assertFalse(s._fileexists(ba, f.getPath() + ".gone"));
    }

    @Test
    public void messageBoxesShowTheirText() throws Exception {
        Host.reset();
        // main is started before main.processBA is passed to the message boxes.
        Robolectric.buildActivity(main.class).setup();
        s._msg(main.processBA, "Saved");
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        s._showasciitable(main.processBA);
        ShadowAlertDialog table = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Ascii Codes", table.getTitle().toString());
        // The table's message lists codes as "n: character" lines, checked here for 65 and 66.
        assertTrue(table.getMessage().toString().contains("65: A\n66: B\n"));
    }
}
