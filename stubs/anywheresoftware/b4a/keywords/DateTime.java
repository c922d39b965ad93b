// Stand-in for the B4A runtime class anywheresoftware.b4a.keywords.DateTime, written from the app's call sites:
// epoch milliseconds, formatted and parsed in the default time zone.
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTime {
    /**
     * Both formats are fixed here; in B4A, DateTime.DateFormat and DateTime.TimeFormat can be set
     * at run time, and these two patterns are only their defaults.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    private static final String TIME_FORMAT = "HH:mm:ss";

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static String Date(long ticks) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(ticks);
    }

    public static String Time(long ticks) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(ticks);
    }

    public static long DateParse(String date) throws Exception {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date).getTime();
    }

    // Today at the given time.
    public static long TimeParse(String time) throws Exception {
        Calendar t = Calendar.getInstance();
        t.setTime(new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, t.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static int GetHour(long ticks) {
        return field(ticks, Calendar.HOUR_OF_DAY);
    }

    public static int GetMinute(long ticks) {
        return field(ticks, Calendar.MINUTE);
    }

    private static int field(long ticks, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ticks);
        return c.get(field);
    }
}
