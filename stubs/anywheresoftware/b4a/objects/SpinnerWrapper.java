// Stand-in for the B4A library class anywheresoftware.b4a.objects.SpinnerWrapper, written from the app's call sites:
// a Spinner of strings; choosing another item raises <eventName>_itemclick(position, value).
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.util.ArrayList;

public class SpinnerWrapper extends ViewWrapper<Spinner> {
    private ArrayAdapter<String> adapter;

    @Override
    protected Spinner newView(Context context) {
        return new Spinner(context);
    }

    @Override
    public void Initialize(final BA ba, String eventName) {
        Spinner s = newView(ba.context);
        setObject(s);
        adapter = new ArrayAdapter<String>(ba.context, android.R.layout.simple_spinner_item, new ArrayList<String>());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        if (eventName == null || eventName.length() == 0)
            return;
        final String event = eventName.toLowerCase(BA.cul) + "_itemclick";
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Android selects item 0 by itself once there are items; only a change of position is an item click.
            private int last = 0;

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == last)
                    return;
                last = position;
                ba.raiseEvent(parent, event, position, adapter.getItem(position));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void AddAll(List items) {
        for (int i = 0; i < items.getSize(); i++)
            adapter.add(String.valueOf(items.Get(i)));
    }
}
