// Stand-in for the B4A library class anywheresoftware.b4a.objects.streams.File (with its stream wrappers),
// written from the app's call sites. All members are static; folders are plain paths, except the assets marker.
package anywheresoftware.b4a.objects.streams;

import android.os.Environment;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class File {
    private static final String ASSETS = "AssetsDir";

    public static String getDirAssets() {
        return ASSETS;
    }

    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().toString();
    }

    public static String getDirInternalCache() {
        return BA.applicationContext.getCacheDir().toString();
    }

    public static String getDirDefaultExternal() {
        return BA.applicationContext.getExternalFilesDir(null).toString();
    }

    public static String getDirRootExternal() {
        return Environment.getExternalStorageDirectory().toString();
    }

    public static String Combine(String dir, String name) {
        return new java.io.File(dir, name).toString();
    }

    // An empty dir means the name is the whole path.
    private static java.io.File file(String dir, String name) {
        return dir == null || dir.isEmpty() ? new java.io.File(name) : new java.io.File(dir, name);
    }

    public static boolean Exists(String dir, String name) {
        return file(dir, name).exists();
    }

    public static boolean Delete(String dir, String name) {
        return file(dir, name).delete();
    }

    public static void MakeDir(String parent, String dir) {
        file(parent, dir).mkdirs();
    }

    public static List ListFiles(String dir) {
        List result = new List();
        result.Initialize();
        String[] names = new java.io.File(dir).list();
        if (names != null) {
            for (String n : names) result.Add(n);
        }
        return result;
    }

    public static InputStreamWrapper OpenInput(String dir, String name) throws IOException {
        InputStreamWrapper wrapper = new InputStreamWrapper();
        if (ASSETS.equals(dir)) wrapper.in = BA.applicationContext.getAssets().open(name.toLowerCase());
        else wrapper.in = new FileInputStream(file(dir, name));
        return wrapper;
    }

    public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
        OutputStreamWrapper wrapper = new OutputStreamWrapper();
        wrapper.out = new FileOutputStream(file(dir, name), append);
        return wrapper;
    }

    public static String GetText(String dir, String name) throws IOException {
        try (InputStream in = OpenInput(dir, name).getObject()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        }
    }

    public static void WriteString(String dir, String name, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file(dir, name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    // Map file: one "key=value" line per entry; "\" escapes "\", "=", new lines and carriage returns.
    public static void WriteMap(String dir, String name, Map map) throws IOException {
        try (Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file(dir, name)), StandardCharsets.UTF_8))) {
            for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet()) {
                // Each line escapes only backslash, "=", new line and carriage return, with no
                // header line; B4A's WriteMap writes the java.util.Properties format instead,
                // which also escapes ":", "#", "!" and leading spaces and starts with a comment
                // line.
                w.write(escape(String.valueOf(e.getKey())) + "=" + escape(String.valueOf(e.getValue())) + "\n");
            }
        }
    }

    public static Map ReadMap(String dir, String name) throws IOException {
        Map map = new Map();
        map.Initialize();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(OpenInput(dir, name).getObject(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isEmpty()) continue;
                int eq = separator(line);
                if (eq < 0) map.Put(unescape(line), "");
                else map.Put(unescape(line.substring(0, eq)), unescape(line.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("=", "\\=").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static int separator(String line) {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\') i++;
            else if (c == '=') return i;
        }
        return -1;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static class InputStreamWrapper {
        InputStream in;

        public InputStream getObject() {
            return in;
        }

        public boolean IsInitialized() {
            return in != null;
        }

        public void InitializeFromBytesArray(byte[] bytes, int offset, int length) {
            in = new ByteArrayInputStream(bytes, offset, length);
        }

        public void Close() throws IOException {
            in.close();
        }
    }

    public static class OutputStreamWrapper {
        OutputStream out;

        public OutputStream getObject() {
            return out;
        }

        public boolean IsInitialized() {
            return out != null;
        }

        public void WriteBytes(byte[] bytes, int offset, int length) throws IOException {
            out.write(bytes, offset, length);
        }

        public void Close() throws IOException {
            out.close();
        }
    }

    public static class TextWriterWrapper {
        private Writer writer;

        public void Initialize(OutputStream out) {
            writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        }

        public void Write(String text) throws IOException {
            writer.write(text);
        }

        public void Close() throws IOException {
            writer.close();
        }
    }
}
