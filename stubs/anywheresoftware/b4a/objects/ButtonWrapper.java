// Stand-in for the B4A library class anywheresoftware.b4a.objects.ButtonWrapper, written from the app's call sites.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class ButtonWrapper extends ViewWrapper<Button> {

    @Override
    protected Button newView(Context context) {
        return new Button(context);
    }

    public void setText(CharSequence text) {
        getObject().setText(text);
    }

    public void setTextColor(int color) {
        getObject().setTextColor(color);
    }

    public void setBackground(Drawable background) {
        getObject().setBackground(background);
    }
}
