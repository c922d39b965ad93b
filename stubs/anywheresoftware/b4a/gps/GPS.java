// Stand-in for the B4A library class anywheresoftware.b4a.gps.GPS, written from the app's call sites:
// GPS-provider updates from LocationManager, raised as <prefix>_locationchanged(LocationWrapper) on the given BA.
package anywheresoftware.b4a.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import anywheresoftware.b4a.BA;

public class GPS {
    private String prefix;
    private LocationListener listener;

    public void Initialize(String prefix) {
        this.prefix = prefix;
    }

    public boolean IsInitialized() {
        return prefix != null;
    }

    private static LocationManager manager() {
        return (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean getGPSEnabled() {
        return manager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void Start(BA ba, long minTimeMs, float minDistance) {
        Stop();
        // Only location changes are raised here; the B4A library also raises <prefix>_UserEnabled
        // when the GPS provider is switched on or off.
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (prefix == null || prefix.isEmpty()) return;
                LocationWrapper wrapper = new LocationWrapper();
                wrapper.setObject(location);
                ba.raiseEvent(GPS.this, prefix + "_locationchanged", wrapper);
            }
        };
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistance, listener,
                Looper.getMainLooper());
    }

    public void Stop() {
        if (listener == null) return;
        manager().removeUpdates(listener);
        listener = null;
    }
}
