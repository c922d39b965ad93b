// Stand-in for the B4A library class anywheresoftware.b4a.objects.StringUtils, written from the app's call sites:
// reads a CSV file (double-quoted fields may hold the separator, new lines and "" for a quote).
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import java.util.ArrayList;

public class StringUtils {
    // The first row goes into headers; the result holds one String[] per later row.
    public static List LoadCSV2(String dir, String fileName, char separator, List headers) throws Exception {
        String text = File.GetText(dir, fileName);
        if (text.startsWith("\uFEFF")) text = text.substring(1);
        List rows = new List();
        rows.Initialize();
        headers.Initialize();
        ArrayList<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false, first = true, rowHasData = false;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else if (i < text.length()) {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
                rowHasData = true;
            } else if (c == separator) {
                fields.add(field.toString());
                field.setLength(0);
                rowHasData = true;
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                if (rowHasData || field.length() > 0) {
                    fields.add(field.toString());
                    if (first) {
                        for (String h : fields) headers.Add(h);
                        first = false;
                    } else {
                        rows.Add(fields.toArray(new String[0]));
                    }
                }
                fields.clear();
                field.setLength(0);
                rowHasData = false;
            } else {
                field.append(c);
            }
        }
        return rows;
    }
}
