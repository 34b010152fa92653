/*
 * Turns a MaterialDialog builder into a dialog with the Persian typeface and start-aligned title,
 * content, items and buttons.
 */
package alrinia.mobileToken.ui.util;

import android.app.Activity;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialAlertDialogHelper extends MaterialDialog {

    public MaterialAlertDialogHelper(Builder builder) {
        // super builds the dialog, so the builder gets these settings first.
        super(builder
                .typeface(UiHelper.persianFont, UiHelper.persianFont)
                .btnStackedGravity(GravityEnum.START)
                .itemsGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .typeface(UiHelper.persianFont, UiHelper.persianFont)
                .buttonsGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .typeface(UiHelper.persianFont, UiHelper.persianFont));

        // A click on the dialog's view is reported to the hosting activity as user interaction.
        // This needs the view's context to be an Activity.
        getView().setOnClickListener(v -> ((Activity) getView().getContext()).onUserInteraction());
    }
}
