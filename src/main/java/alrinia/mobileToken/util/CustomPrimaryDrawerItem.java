/*
 * Drawer item whose instance initializer turns on icon tinting, colours selected text and icons
 * with the primary colour, and applies UiHelper.persianFont.
 */
package alrinia.mobileToken.util;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import alrinia.mobileToken.R;
import alrinia.mobileToken.ui.util.UiHelper;

class CustomPrimaryDrawerItem extends PrimaryDrawerItem {
    {
        this.withIconTintingEnabled(true).withSelectedTextColorRes(R.color.colorPrimary)
                .withSelectedIconColorRes(R.color.colorPrimary)
                .withTypeface(UiHelper.persianFont);
    }
}
