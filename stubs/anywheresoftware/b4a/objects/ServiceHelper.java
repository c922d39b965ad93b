// Stand-in for the B4A library class anywheresoftware.b4a.objects.ServiceHelper, written from the app's call sites
// (service and activity boilerplate). There is no starter service here: starts always run at once.
package anywheresoftware.b4a.objects;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
    public ServiceHelper(Service service) {
    }

    public static void init() {
        // Nothing to prepare for the process.
    }

    public static class StarterHelper {
        private static Runnable waitForLayout;

        public static boolean startFromServiceCreate(BA ba, boolean b) {
            return true;
        }

        public static boolean onStartCommand(BA ba, Runnable handleStart) {
            handleStart.run();
            return true;
        }

        public static void addWaitForLayout(Runnable r) {
            waitForLayout = r;
            BA.handler.post(r);
        }

        public static void removeWaitForLayout() {
            if (waitForLayout != null)
                BA.handler.removeCallbacks(waitForLayout);
            waitForLayout = null;
        }

        // The intent a receiver wrapped under "b4a_internal_intent", else the start intent itself.
        @SuppressWarnings("deprecation")
        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
            IntentWrapper w = new IntentWrapper();
            Intent inner = intent == null ? null : (Intent) intent.getParcelableExtra("b4a_internal_intent");
            w.setObject(inner != null ? inner : intent);
            return w;
        }

        public static boolean startFromActivity(BA ba, Runnable r, boolean b) {
            return true;
        }

        public static void startServiceFromReceiver(Context context, Intent intent, boolean b, Class<?> baClass) {
            context.startService(intent);
        }
    }
}
