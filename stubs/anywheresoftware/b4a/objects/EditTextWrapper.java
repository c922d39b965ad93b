// Stand-in for the B4A library class anywheresoftware.b4a.objects.EditTextWrapper, written from the app's call sites.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.widget.EditText;

public class EditTextWrapper extends ViewWrapper<EditText> {

    @Override
    protected EditText newView(Context context) {
        return new EditText(context);
    }

    public String getText() {
        return getObject().getText().toString();
    }

    public void setText(CharSequence text) {
        getObject().setText(text);
    }
}
