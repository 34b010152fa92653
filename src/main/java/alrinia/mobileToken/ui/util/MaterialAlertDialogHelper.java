package alrinia.mobileToken.ui.util;

import android.app.Activity;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog that applies the app font and start gravity to its builder.
 */
public class MaterialAlertDialogHelper extends MaterialDialog {

    public MaterialAlertDialogHelper(Builder builder) {
        super(builder);

        // These settings are applied after super(builder) has already built the dialog, so they
        // only affect builders reused later.
        builder
                .a(UiHelper.persianFont, UiHelper.persianFont)
                .e(GravityEnum.START)
                .c(GravityEnum.START)
                .a(GravityEnum.START)
                .a(UiHelper.persianFont, UiHelper.persianFont)
                .d(GravityEnum.START)
                .b(GravityEnum.START)
                .a(UiHelper.persianFont, UiHelper.persianFont);

        // Clicks on this view count as user interaction for the host Activity. It assumes the
        // view's context is an Activity.
        h().setOnClickListener(v -> ((Activity) h().getContext()).onUserInteraction());
    }
}
