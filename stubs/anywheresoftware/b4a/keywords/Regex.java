// Stand-in for the B4A runtime class anywheresoftware.b4a.keywords.Regex, written from the app's call sites.
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
    public static String[] Split(String pattern, String text) {
        return Pattern.compile(pattern).split(text);
    }
}
