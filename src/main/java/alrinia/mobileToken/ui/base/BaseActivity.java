/*
 * Base activity for the app's screens. It applies the saved locale to the context, hides the
 * keyboard, builds the wait and no-internet dialogs, and drives the screen locker. When the
 * locker's timer fires, showAuthenticationScreen replaces the current content with a fresh
 * AuthenticationFragment unless authentication is locked. If that replacement throws
 * IllegalStateException, it falls back to ApplicationUtil.restartApplication.
 */
package alrinia.mobileToken.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lantefen.helpdroid.application.ApplicationUtil;

import alrinia.MyApp;
import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.ApplicationSettings;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.ui.authentication.AuthenticationFragment;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.util.MaterialAlertDialogHelper;
import alrinia.mobileToken.ui.util.UiHelper;
import alrinia.mobileToken.util.FragmentUtil;
import alrinia.mobileToken.util.Logger;
import alrinia.mobileToken.util.ScreenLocker;

@SuppressWarnings("ConstantConditions")
public class BaseActivity extends AppCompatActivity {
    /**
     * Assigned in showWaitDialog and read by hideWaitDialog. It stays null until a wait dialog
     * has been built.
     */
    protected MaterialDialog waitDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through the locale manager before attaching, so resources
        // resolve in the chosen language.
        super.attachBaseContext(MyApp.localeManager.setLocale(newBase));
    }

    public void hideWaitDialog() {
        // Does nothing when no wait dialog has been built yet.
        if (waitDialog != null &&  !waitDialog.isCancelled()) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void hideKeyboard() {
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        View view = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    public synchronized void startScreenLocker() {
        int lockTime = ApplicationSettings.loadSettings().getLockScreenTimer();
        // The lock-screen timer setting is multiplied by 1000 before it reaches ScreenLocker; for
        // example, 30 becomes 30000. When the timer fires, showAuthenticationScreen runs on this
        // activity.
        ScreenLocker.getInstance().setup(lockTime * 1000, this::showAuthenticationScreen);
        ScreenLocker.getInstance().schedule();
        MainActivity.registered=true;
    }

    /**
     * Synchronized on the activity together with startScreenLocker. The back stack is cleared
     * first, so going back after authenticating cannot return to the screens behind it.
     */
    public synchronized void showAuthenticationScreen() {
        try {
            if (!Authentication.load().isLocked()) {
                FragmentUtil.clearBackStack(getSupportFragmentManager());
                FragmentUtil.replaceFragment(getSupportFragmentManager(), new AuthenticationFragment(), R.id.fragment_container);
            }
        } catch (IllegalStateException e) {
            // The fragment transaction failed, so the application is restarted instead
            try {
                ApplicationUtil.restartApplication(MyApp.getInstance().getApplicationContext());
            } catch (Exception ex) {
                Logger.getInstance().logException(ex);
            }
        }
    }

    public void showNoInternetDialog() {
        // One button callback dismisses the dialog, and the other opens the system Settings
        // screen.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.typeface(UiHelper.persianFont, UiHelper.persianFont)
                .negativeText(getString(R.string.ad_no))
                .positiveText(getString(R.string.ad_yes))
                .title(getString(R.string.ad_no_internet_title))
                .content(getString(R.string.ad_internet_title))
                .contentColor(getResources().getColor(R.color.textColor))
                .negativeColor(getResources().getColor(R.color.delete_token_list))
                .positiveColor(getResources().getColor(R.color.edit_token_list))
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> startActivity(new Intent(Settings.ACTION_SETTINGS)));

        MaterialAlertDialogHelper dialogHelper = new MaterialAlertDialogHelper(builder);
        dialogHelper.show();
    }


    public void showWaitDialog() {
        // Builds a progress dialog with the wait title and toolbar color. The result of
        // builder.show() is kept in waitDialog so that hideWaitDialog can dismiss it later.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.typeface(UiHelper.persianFont,UiHelper.persianFont)
                .content(getResources().getString(R.string.ad_wait_title))
                .widgetColor(getResources().getColor(R.color.toolbarColor))
                .progress(true,360);
        waitDialog=builder.show();
    }
}
