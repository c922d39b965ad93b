// Stand-in for the B4A library class anywheresoftware.b4a.objects.Timer, written from the app's call sites:
// while enabled, raises <prefix>_tick every interval on the main thread's handler.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class Timer {
    private BA ba;
    private String event;
    private long interval;
    private Runnable tick;

    public void Initialize(BA ba, String eventName, long interval) {
        setEnabled(false);
        this.ba = ba;
        this.event = eventName.toLowerCase(BA.cul) + "_tick";
        this.interval = interval;
    }

    public boolean IsInitialized() {
        return ba != null;
    }

    public void setEnabled(boolean enabled) {
        if (!enabled) {
            if (tick != null)
                BA.handler.removeCallbacks(tick);
            tick = null;
        } else if (tick == null && ba != null) {
            tick = new Runnable() {
                public void run() {
                    if (tick != this)
                        return;
                    // Scheduled before the sub runs, so the sub can still disable the timer.
                    BA.handler.postDelayed(this, interval);
                    ba.raiseEvent(Timer.this, event);
                }
            };
            BA.handler.postDelayed(tick, interval);
        }
    }
}
