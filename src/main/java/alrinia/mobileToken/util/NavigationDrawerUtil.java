/*
 * Builds and drives the app's MaterialDrawer side menu as a lazy singleton bound to MainActivity.
 * setup must run first: it stores the activity, creates five styled items and builds the drawer,
 * and every other public method uses the drawer or activity it sets. An item click looks up the
 * fragment now in R.id.fragment_container and asks the activity for the chosen screen only when a
 * different fragment type is shown. The remaining methods toggle the lock mode and swap the drawer
 * indicator for an up arrow whose taps go to onBackPressed.
 */
package alrinia.mobileToken.util;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import alrinia.mobileToken.R;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.help.HelpFragment;
import alrinia.mobileToken.ui.importtoken.ImportTokenFragment;
import alrinia.mobileToken.ui.setting.basic.SettingFragment;
import alrinia.mobileToken.ui.token.TokenFragment;
import alrinia.mobileToken.ui.tokenlist.TokenListFragment;

public class NavigationDrawerUtil {
    /**
     * Replaced on each setup call; read by the navigate methods and the back-arrow toggles.
     */
    private MainActivity activity;
    private Drawer drawer;

    private static NavigationDrawerUtil instance;

    private NavigationDrawerUtil() {

    }

    public static NavigationDrawerUtil getInstance() {
        if(instance == null) {
            instance = new NavigationDrawerUtil();
        }
        return instance;
    }

    private void navigateToHelp() {
        activity.showHelpFragment();
    }

    private void navigateToImportToken() {
        activity.showImportTokenFragment();
    }

    private void navigateToSettings() {
        activity.showSettingFragment();
    }

    private void navigateToToken() {
        activity.showTokenFragment();
    }

    private void navigateToTokenList() {
        activity.showTokenListFragment();
    }

    public void closeDrawer() {
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        }
    }

    public void openDrawer() {
        drawer.openDrawer();
    }

    /**
     * Selects by position in the drawer list, not by item identifier.
     */
    public void setSelection(int id) {
        drawer.setSelectionAtPosition(id);
    }

    public void setup(MainActivity activity, Toolbar toolbar) {
        this.activity = activity;

        // The click handling below keys on list position rather than these identifiers, with home
        // at 1 through settings at 5, in the order passed to addDrawerItems.
        PrimaryDrawerItem homeItem = new CustomPrimaryDrawerItem().withIdentifier(0L).withName(R.string.drawer_home).withIcon(R.drawable.drawer_home);
        PrimaryDrawerItem tokenListItem = new CustomPrimaryDrawerItem().withIdentifier(1L).withName(R.string.drawer_tokenlist).withIcon(R.drawable.drawer_tokenlist);
        PrimaryDrawerItem importTokenItem = new CustomPrimaryDrawerItem().withIdentifier(2L).withName(R.string.drawer_importtoken).withIcon(R.drawable.drawer_addtoken);
        PrimaryDrawerItem helpItem = new CustomPrimaryDrawerItem().withIdentifier(3L).withName(R.string.drawer_help).withIcon(R.drawable.drawer_help);
        PrimaryDrawerItem settingItem = new CustomPrimaryDrawerItem().withIdentifier(4L).withName(R.string.drawer_setting).withIcon(R.drawable.drawer_setting);

        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                .withActionBarDrawerToggleAnimated(true)
                .withHeader(R.layout.layout_header)
                .withHeaderDivider(true)
                .withCloseOnClick(true)
                .addDrawerItems(homeItem, tokenListItem, importTokenItem, helpItem, settingItem)
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                    // Reads the fragment shown now so that a click on the current screen does not
                    // recreate it; for example, tapping the token list item while
                    // TokenListFragment is displayed does nothing.
                    Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

                    switch (position) {
                        case 1:
                            if(!(fragment instanceof TokenFragment)) {
                                navigateToToken();
                            }
                            break;

                        case 2:
                            if(!(fragment instanceof TokenListFragment)) {
                                navigateToTokenList();
                            }
                            break;

                        case 3:
                            if(!(fragment instanceof ImportTokenFragment)) {
                                navigateToImportToken();
                            }
                            break;

                        case 4:
                            if(!(fragment instanceof HelpFragment)) {
                                navigateToHelp();
                            }
                            break;

                        case 5:
                            if(!(fragment instanceof SettingFragment)) {
                                navigateToSettings();
                            }
                            break;

                        // Position 0 matches no item and does nothing.
                        case 0:
                            break;

                    }

                    // Returning false leaves the click unconsumed, so the drawer's own handling,
                    // including close on click, still runs.
                    return false;
                }).withOnDrawerNavigationListener(view -> {
                    // Runs for toolbar navigation taps while the up arrow from
                    // enableBackNavigation is shown; each tap is passed on as a back press and
                    // consumed.
                    activity.onBackPressed();
                    return true;
                }).build();
    }

    public boolean isDrawerOpen() {
        return drawer.isDrawerOpen();
    }

    public void lockDrawer() {
        // LOCKED_CLOSED keeps the drawer shut and blocks swiping it open until unlockDrawer is
        // called.
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    public void enableBackNavigation() {
        // Hides the hamburger indicator before showing the up arrow; disableBackNavigation
        // reverses both steps in the opposite order.
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void disableBackNavigation() {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
    }

    public void unlockDrawer() {
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
