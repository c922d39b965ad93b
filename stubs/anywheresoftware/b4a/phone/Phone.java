// Stand-in for the B4A library class anywheresoftware.b4a.phone.Phone (with PhoneWakeState and PhoneSensors),
// written from the app's call sites: hands on to TelephonyManager, the activity, PowerManager and SensorManager.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import anywheresoftware.b4a.BA;

public class Phone {
    public String GetDataState() {
        TelephonyManager tm = (TelephonyManager) BA.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getDataState()) {
            case TelephonyManager.DATA_CONNECTED: return "CONNECTED";
            case TelephonyManager.DATA_CONNECTING: return "CONNECTING";
            case TelephonyManager.DATA_SUSPENDED: return "SUSPENDED";
            default: return "DISCONNECTED";
        }
    }

    // On the BA's own activity, else on the process's current activity; nothing when there is none.
    public static void SetScreenOrientation(BA ba, int orientation) {
        BA current = ba.currentActivityBA();
        if (current != null) current.activity.setRequestedOrientation(orientation);
    }

    public static void SendBroadcastIntent(Intent intent) {
        BA.applicationContext.sendBroadcast(intent);
    }

    public static class PhoneWakeState {
        private PowerManager.WakeLock lock;

        @SuppressWarnings("deprecation")
        public void KeepAlive(BA ba, boolean bright) {
            ReleaseKeepAlive();
            PowerManager pm = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
            int level = bright ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK : PowerManager.SCREEN_DIM_WAKE_LOCK;
            lock = pm.newWakeLock(level, "b4a:KeepAlive");
            lock.acquire();
        }

        public void ReleaseKeepAlive() {
            if (lock != null && lock.isHeld()) lock.release();
        }
    }

    public static class PhoneSensors {
        @SuppressWarnings("deprecation")
        public static final int TYPE_ORIENTATION = Sensor.TYPE_ORIENTATION;
        private int type, delay;
        private SensorEventListener listener;

        public void Initialize2(int type, int delay) {
            this.type = type;
            this.delay = delay;
        }

        // Raises <prefix>_sensorchanged(float[] values); false when the device has no such sensor.
        public boolean StartListening(BA ba, String prefix) {
            SensorManager sm = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(type);
            if (sensor == null) return false;
            StopListening(ba);
            listener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (prefix != null && !prefix.isEmpty())
                        ba.raiseEvent(PhoneSensors.this, prefix + "_sensorchanged", (Object) event.values.clone());
                }

                @Override
                public void onAccuracyChanged(Sensor s, int accuracy) {
                }
            };
            sm.registerListener(listener, sensor, delay);
            return true;
        }

        public void StopListening(BA ba) {
            if (listener == null) return;
            SensorManager sm = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
            sm.unregisterListener(listener);
            listener = null;
        }
    }
}
