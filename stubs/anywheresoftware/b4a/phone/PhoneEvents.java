// Stand-in for the B4A library class anywheresoftware.b4a.phone.PhoneEvents, written from the app's call sites:
// raises <prefix>_batterychanged(level, scale, plugged, IntentWrapper) for ACTION_BATTERY_CHANGED broadcasts.
package anywheresoftware.b4a.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

public class PhoneEvents {
    private BroadcastReceiver receiver;

    public void Initialize(BA ba, String prefix) {
        if (prefix == null || prefix.isEmpty()) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                IntentWrapper wrapper = new IntentWrapper();
                wrapper.setObject(intent);
                ba.raiseEvent(PhoneEvents.this, prefix + "_batterychanged",
                        intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                        intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0),
                        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0,
                        wrapper);
            }
        };
        // Only ACTION_BATTERY_CHANGED is registered in this stub; B4A's PhoneEvents also listens
        // for the other phone broadcasts it raises events for.
        BA.applicationContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                Context.RECEIVER_EXPORTED);
    }
}
