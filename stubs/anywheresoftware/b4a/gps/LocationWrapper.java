// Stand-in for the B4A library class anywheresoftware.b4a.gps.LocationWrapper, written from the app's call sites:
// wraps an android.location.Location.
package anywheresoftware.b4a.gps;

import android.location.Location;

public class LocationWrapper {
    private Location location;

    public void setObject(Location l) {
        location = l;
    }

    public Location getObject() {
        return location;
    }

    public void Initialize() {
        location = new Location("");
    }

    public void Initialize2(String latitude, String longitude) {
        location = new Location("");
        // Only decimal degrees parse here; the B4A library also accepts the colon-separated
        // minutes and seconds forms of each coordinate.
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public long getTime() {
        return location.getTime();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public boolean getSpeedValid() {
        return location.hasSpeed();
    }

    public float getBearing() {
        return location.getBearing();
    }

    public boolean getBearingValid() {
        return location.hasBearing();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public boolean getAccuracyValid() {
        return location.hasAccuracy();
    }

    public float DistanceTo(Location other) {
        return location.distanceTo(other);
    }
}
