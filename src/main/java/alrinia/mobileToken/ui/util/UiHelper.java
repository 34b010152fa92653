/*
 * Holds the app-wide Persian typeface and applies it, with start gravity, to the error text of a
 * TextInputLayout.
 */
package alrinia.mobileToken.ui.util;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

import alrinia.MyApp;
import alrinia.mobileToken.R;
import alrinia.mobileToken.util.Logger;

public class UiHelper {

    /**
     * Loaded once, when the class is first used, from the asset whose name is held in a string
     * resource. The application instance must already exist by then.
     */
    public static Typeface persianFont = loadPersianFont();

    public static Typeface loadPersianFont() {
        return Typeface.createFromAsset(MyApp.getInstance().getAssets(), MyApp.getInstance().getString(R.string.font_persian_numeric_persian));
    }

    public static void styleErrorView(TextInputLayout inputLayout) {
        try {
            // Reaches the layout's private error view by its field name through reflection. If
            // that field is not found or not accessible, the exception is logged and the error
            // text keeps its default style.
            Field errorViewField = inputLayout.getClass().getDeclaredField("mErrorView");
            errorViewField.setAccessible(true);
            TextView errorView = (TextView) errorViewField.get(inputLayout);
            errorView.setTypeface(persianFont);
            errorView.setGravity(Gravity.START);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START;
            errorView.setLayoutParams(params);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.getInstance().logException(e);
        }
    }
}
