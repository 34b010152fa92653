/*
 * Drives the settings screen of the main activity under Robolectric. Each test registers with
 * PASSWORD, logs in, opens the drawer's settings row and reads or changes rows of the settings
 * list. Row 0 is the lock-screen timer, row 1 the authentication method, row 2 the SMS warning,
 * and row 3 opens the card settings; choose picks an option from a row's dialog. Each change is
 * checked both in the row's shown value and in what ApplicationSettings or Authentication load
 * afterwards, so screen and stored state must agree.
 */
package alrinia.mobileToken;

import static bank.BankServer.tokenMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.ApplicationSettings;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.data.model.CardDao;
import alrinia.mobileToken.data.model.TokenDao;
import alrinia.mobileToken.ui.authentication.AuthenticationFragment;
import alrinia.mobileToken.ui.registration.authenticationdefinition.AuthenticationDefinitionFragment;
import alrinia.mobileToken.ui.setting.basic.SettingFragment;
import alrinia.mobileToken.ui.setting.card.CardSettingFragment;
import alrinia.mobileToken.ui.token.TokenFragment;

public class SettingsTest extends AppTest {
    /** Logs in and taps the drawer item at the position (1 token ... 4 help, 5 settings). */
    static void loginAndOpen(AppTest test, int position) {
        test.startMain();
        LoginTest.enter(test, PASSWORD);
        test.main.get().openNavigationDrawer();
        idle();
        // findViewHolderForAdapterPosition only finds laid-out rows, so the drawer is opened and
        // the looper idled before the position is looked up.
        RecyclerView items = test.view(R.id.material_drawer_recycler_view);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private RecyclerView.ViewHolder row(int position) {
        RecyclerView rows = view(R.id.rvAppSettings);
        // Gives null when the row is not laid out, so callers idle before reading it.
        return rows.findViewHolderForAdapterPosition(position);
    }

    private String value(int position) {
        return ((TextView) row(position).itemView.findViewById(R.id.tvSettingRowValue)).getText().toString();
    }

    /** Taps a settings row, picks the option at index and presses OK. */
    private void choose(int position, int index) {
        row(position).itemView.performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The row opens a MaterialDialog; this second idle lets the dialog's list lay out before
        // its option holder is looked up.
        idle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void settingsShowRowsAndApplyTheLockTimerAtOnce() {
        register(0, PASSWORD);
        loginAndOpen(this, 5);
        assertTrue(String.valueOf(shown()), shown() instanceof SettingFragment);
        String version = ((TextView) view(R.id.textview_version)).getText().toString();
        assertTrue(version, version.matches("نسخه \\d.*"));
        // Defaults after registration are a 60-second lock timer and password authentication.
        assertEquals("60", value(0));
        assertEquals(context().getString(R.string.rb_password), value(1));
        // Option 0 of the timer dialog is 30 seconds, and it must take effect without a restart.
        choose(0, 0);
        assertEquals("30", value(0));
        assertEquals(30, ApplicationSettings.loadSettings().getLockScreenTimer());
        // Advancing the main looper 31 s, one second past the new timer, must bring back the login
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(String.valueOf(shown()), shown() instanceof AuthenticationFragment);

        LoginTest.enter(this, PASSWORD);
        // After the lock, the test returns to settings directly instead of going through the
        // drawer again.
        main.get().showSettingFragment();
        idle();
        row(3).itemView.performClick();
        idle();
        assertTrue(String.valueOf(shown()), shown() instanceof CardSettingFragment);
        main.get().onBackPressed();
        idle();
        assertTrue(shown() instanceof SettingFragment);
    }

    @Test
    public void smsWarningAsksPermissionAndGrantTurnsItOn() {
        register(0, PASSWORD);
        loginAndOpen(this, 5);
        String[] options = context().getResources().getStringArray(R.array.options_sms_sender);
        // In options_sms_sender, index 0 means on and index 1 off, as the assertions in this test
        // show.
        assertEquals(options[1], value(2));
        choose(2, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        // Choosing on asks for SEND_SMS with request code 201 and leaves the setting off until a
        // grant arrives.
        assertEquals(201, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, request.requestedPermissions);
        assertFalse(ApplicationSettings.loadSettings().isSmsWarning());
        // the system's permission dialog covers the activity, so it pauses, and the locker asks for login
        main.pause();
        LoginTest.smsService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // The grant is handed to the activity with the same code 201 the request used; the setting
        // must turn on while the locker still shows login.
        main.get().onRequestPermissionsResult(201, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        main.resume();
        idle();
        assertTrue(ApplicationSettings.loadSettings().isSmsWarning());
        assertTrue(String.valueOf(shown()), shown() instanceof AuthenticationFragment);
        LoginTest.enter(this, PASSWORD);
        main.get().showSettingFragment();
        idle();
        assertEquals(options[0], value(2));
        // Turning the warning off needs no permission and takes effect at once.
        choose(2, 1);
        assertFalse(ApplicationSettings.loadSettings().isSmsWarning());
        assertEquals(options[1], value(2));
    }

    @Test
    public void newPasswordReKeysStoresAndLogsIn() throws Exception {
        // register returns the key that tokenMessage encrypts with, so the saved token can be read
        // by the app.
        byte[] key = register(0, PASSWORD);
        // A pass-2 token and its card are stored before the password change, so the test can check
        // that both survive the re-keying.
        new TokenDao(SecurePreference.getInstance()).saveToken(tokenMessage(key, CARD, 2, new byte[20]));
        new CardDao(SecurePreference.getInstance()).addCard(CARD);
        loginAndOpen(this, 5);
        // Row 1 opens the authentication definition; choosing password and entering the new one
        // twice sets it and locks the app.
        row(1).itemView.performClick();
        idle();
        assertTrue(String.valueOf(shown()), shown() instanceof AuthenticationDefinitionFragment);
        ((RadioButton) view(R.id.radiobutton_authenticationdefinition_password)).performClick();
        String next = "Newpass1#";
        LoginTest.enter(this, next);
        LoginTest.enter(this, next);
        assertTrue(String.valueOf(shown()), shown() instanceof AuthenticationFragment);

        // The old password is refused and counted as one failed attempt.
        LoginTest.enter(this, PASSWORD);
        assertEquals(1, Authentication.load().getAttemptsNumber());
        assertTrue(shown() instanceof AuthenticationFragment);
        LoginTest.enter(this, next);
        assertTrue(String.valueOf(shown()), shown() instanceof TokenFragment);
        // After the new password logs in, the token CARD-02 and its card still load, so the stores
        // were re-keyed and not dropped.
        assertEquals(CARD + "-02", new TokenDao(SecurePreference.getInstance()).getTokens().get(0).getName());
        assertEquals(CARD, new CardDao(SecurePreference.getInstance()).loadCards().get(0).getName());
    }
}
