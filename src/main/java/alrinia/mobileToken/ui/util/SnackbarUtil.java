/*
 * Shows long-duration snackbars whose message text is white and set in the app's medium Persian
 * font. Both public methods build and show the same styled snackbar.
 */
package alrinia.mobileToken.ui.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import alrinia.mobileToken.R;

public class SnackbarUtil {
    public static void showSnackbar(View v, String message, Context context) {
        Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);

        styleSnackbar(snackbar, context);
        snackbar.show();
    }

    private static void styleSnackbar(Snackbar snackbar, Context context) {

        // The message view is found by the Material snackbar text id inside the snackbar's own
        // view.
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);

        tv.setTextColor(ContextCompat.getColor(context, R.color.white));

        tv.setTypeface(ResourcesCompat.getFont(context, R.font.iran_sans_medium));
    }

    public static void showSnackbarMessage(View v, String message, Context context) {
        Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);

        styleSnackbar(snackbar, context);
        snackbar.show();
    }
}
