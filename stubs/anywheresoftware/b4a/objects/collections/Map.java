// Stand-in for the B4A library class anywheresoftware.b4a.objects.collections.Map,
// written from the app's call sites: an insertion-ordered map whose backing MyMap is Serializable.
package anywheresoftware.b4a.objects.collections;

import java.util.LinkedHashMap;

public class Map {
    public static class MyMap extends LinkedHashMap<Object, Object> {
        private static final long serialVersionUID = 1L;
    }

    private MyMap map;

    public void Initialize() {
        map = new MyMap();
    }

    public boolean IsInitialized() {
        return map != null;
    }

    public void Put(Object k, Object v) {
        map.put(k, v);
    }

    public Object Get(Object k) {
        return map.get(k);
    }

    public Object GetDefault(Object k, Object def) {
        return map.containsKey(k) ? map.get(k) : def;
    }

    public void Remove(Object k) {
        map.remove(k);
    }

    public void Clear() {
        map.clear();
    }

    public MyMap getObject() {
        return map;
    }

    public void setObject(MyMap m) {
        map = m;
    }

    public int getSize() {
        return map.size();
    }
}
