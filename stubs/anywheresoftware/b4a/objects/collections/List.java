// Stand-in for the B4A library class anywheresoftware.b4a.objects.collections.List,
// written from the app's call sites: a thin wrapper around a java.util.List.
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;

public class List {
    private java.util.List<Object> list;

    public void Initialize() {
        list = new ArrayList<>();
    }

    public boolean IsInitialized() {
        return list != null;
    }

    // A List used without Initialize (e.g. filled by a library) still works.
    private java.util.List<Object> items() {
        // B4A throws on an uninitialized List; this stub creates one.
        if (list == null) list = new ArrayList<>();
        return list;
    }

    public void Add(Object o) {
        items().add(o);
    }

    public Object Get(int i) {
        return items().get(i);
    }

    public int getSize() {
        return items().size();
    }

    public int IndexOf(Object o) {
        return items().indexOf(o);
    }

    @SuppressWarnings("unchecked")
    public void setObject(java.util.List o) {
        list = o;
    }

    public java.util.List getObject() {
        return list;
    }
}
