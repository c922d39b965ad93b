// Stand-in for the B4A library class anywheresoftware.b4a.sql.SQL (with its CursorWrapper),
// written from the app's call sites: a thin layer over android.database.sqlite.
package anywheresoftware.b4a.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import anywheresoftware.b4a.objects.collections.List;
import java.io.FileNotFoundException;

public class SQL {
    private SQLiteDatabase db;

    public void Initialize(String dir, String fileName, boolean createIfNecessary) throws Exception {
        java.io.File f = new java.io.File(dir, fileName);
        if (!createIfNecessary && !f.exists()) throw new FileNotFoundException(f.toString());
        int flags = SQLiteDatabase.OPEN_READWRITE | (createIfNecessary ? SQLiteDatabase.CREATE_IF_NECESSARY : 0);
        db = SQLiteDatabase.openDatabase(f.toString(), null, flags);
    }

    public boolean IsInitialized() {
        return db != null && db.isOpen();
    }

    public void ExecNonQuery(String sql) {
        db.execSQL(sql);
    }

    public void ExecNonQuery2(String sql, List params) {
        java.util.List<?> values = params.getObject();
        db.execSQL(sql, values == null ? new Object[0] : values.toArray());
    }

    public Cursor ExecQuery(String sql) {
        return db.rawQuery(sql, null);
    }

    public String ExecQuerySingleResult(String sql) {
        return ExecQuerySingleResult2(sql, null);
    }

    // First column of the first row, or null when there is no row or the value is NULL.
    public String ExecQuerySingleResult2(String sql, String[] args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            if (!c.moveToFirst() || c.isNull(0)) return null;
            return c.getString(0);
        }
    }

    public void Close() {
        if (db != null) db.close();
    }

    public static class CursorWrapper {
        private Cursor cursor;

        public void setObject(Cursor c) {
            cursor = c;
        }

        public void setPosition(int position) {
            cursor.moveToPosition(position);
        }

        public int getRowCount() {
            return cursor.getCount();
        }

        // Column by name, case-insensitive; an unknown column throws.
        public String GetString(String column) {
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(column)) return cursor.getString(i);
            }
            throw new IllegalArgumentException("No column: " + column);
        }

        public void Close() {
            cursor.close();
        }
    }
}
