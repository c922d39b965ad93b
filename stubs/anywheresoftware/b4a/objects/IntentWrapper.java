// Stand-in for the B4A library class anywheresoftware.b4a.objects.IntentWrapper, written from the app's call sites.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;

public class IntentWrapper {
    private Intent intent;

    public void Initialize(String action, String dataUri) {
        intent = new Intent(action, dataUri == null || dataUri.length() == 0 ? null : Uri.parse(dataUri));
    }

    public Intent getObject() {
        return intent;
    }

    public void setObject(Intent intent) {
        this.intent = intent;
    }
}
