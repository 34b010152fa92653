/*
 * Robolectric tests of the unlock screen that a registered user sees at start: password and
 * pattern logins, the miss count stored by Authentication, and what a successful login triggers.
 * Each test registers through AppTest's register with a method number and a secret, then starts
 * MainActivity. As the layout checks show, 0 gives the password layout and 1 the pattern layout.
 * The tests then drive the views as a user would. enter, snackbar, smsService and draw are static
 * and take an AppTest or a view, so they work outside one test instance. Results are read from the
 * shown fragment, the stored attempt count, the snackbar text and shadows of system services.
 */
package alrinia.mobileToken;

import static bank.BankServer.tokenMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import com.android.internal.telephony.ISms;

import java.lang.reflect.Field;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.ApplicationSettings;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.data.model.TokenDao;
import alrinia.mobileToken.ui.authentication.AuthenticationFragment;
import alrinia.mobileToken.ui.token.TokenFragment;
import alrinia.mobileToken.util.ScreenLocker;

public class LoginTest extends AppTest {
    /**
     * The pattern secret in the text form register takes: the (row, column) dots that draw(grid,
     * 0, 0, 0, 1, 0, 2, 1, 2) crosses in drawnPatternLogsIn.
     */
    static final String PATTERN = "[(0,0), (0,1), (0,2), (1,2)]";

    /** Types a password and presses confirm, as the user does. */
    static void enter(AppTest test, String password) {
        TextInputEditText input = test.view(R.id.textinputedittext_authenticationdefinition_password);
        input.setText(password);
        test.view(R.id.btnConfirm).performClick();
        idle();
    }

    /** The text of the last snackbar shown. */
    static String snackbar(AppTest test) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the search text, so a single
        // space catches any text of several words; a snackbar text without a space would not be
        // found.
        test.main.get().getWindow().getDecorView().findViewsWithText(found, " ", View.FIND_VIEWS_WITH_TEXT);
        String text = null;
        for (View v : found) {
            // The last match in tree order wins. With no match the result stays null, which
            // emptyInputOnlyFlagsTheField checks.
            if (v.getId() == R.id.snackbar_text) text = ((TextView) v).getText().toString();
        }
        return text;
    }

    /** The host has no SMS service of its own: a phone's, answering with its defaults. */
    static void smsService() {
        // Registers a binder under the "isms" name that the service manager looks up; ISms.Default
        // answers every call with default values, so a send goes through with nothing behind it.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            // asBinder returns this one Binder each time it is called.
            final Binder binder = new Binder();

            @Override
            public IBinder asBinder() {
                return binder;
            }
        });
    }

    @Test
    public void passwordRestoresKeySendsSmsAndOpensTokenScreen() throws Exception {
        // register returns key material, which tokenMessage uses here to build a stored token; its
        // name is later expected as CARD followed by -01.
        byte[] key = register(0, PASSWORD);
        new TokenDao(SecurePreference.getInstance()).saveToken(tokenMessage(key, CARD, 1, new byte[20]));
        ApplicationSettings settings = ApplicationSettings.loadSettings();
        // Turning the SMS warning on is what makes the login send an SMS. The granted SEND_SMS
        // permission and the installed service let that send complete so it can be checked.
        settings.setSmsWarning(true);
        settings.saveSettings();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        smsService();
        // a new process: the master key lives only in memory
        Field f = SecurePreference.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        startMain();
        assertTrue(shown() instanceof AuthenticationFragment);
        assertEquals(View.VISIBLE, view(R.id.passwordLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.patternLayout).getVisibility());
        enter(this, PASSWORD);
        // The shown fragment's text is the failure message, so a wrong screen is named in the
        // report.
        assertTrue(String.valueOf(shown()), shown() instanceof TokenFragment);
        assertEquals(CARD + "-01", new TokenDao(SecurePreference.getInstance()).getTokens().get(0).getName());
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+989123456789", sms.getDestinationAddress());
        // The parts are joined to rebuild the whole message, which must begin with
        // tv_enter_message and a line break.
        assertTrue(String.join("", sms.getParts()).startsWith(context().getString(R.string.tv_enter_message) + "\n"));
        assertTrue(ScreenLocker.getInstance().isScheduled());
    }

    @Test
    public void missesCountDownAndMatchResetsAttempts() {
        register(0, PASSWORD);
        startMain();
        // After miss n (1 to 4), the snackbar names 5 - n tries and the stored count is n; e.g.
        // the first miss shows " 4 " with count 1. The spaces keep the digit from matching inside
        // other numbers.
        for (int left = 4; left >= 1; left--) {
            enter(this, "Wrong1@x");
            assertTrue(snackbar(this).contains(" " + left + " "));
            assertEquals(5 - left, Authentication.load().getAttemptsNumber());
            assertTrue(shown() instanceof AuthenticationFragment);
            snackbarRunsOut();
        }
        // After the misses the password field is left empty.
        assertEquals("", ((TextView) view(R.id.textinputedittext_authenticationdefinition_password)).getText().toString());
        // A right password on the fifth try still logs in and resets the count to 0.
        enter(this, PASSWORD);
        assertTrue(shown() instanceof TokenFragment);
        assertEquals(0, Authentication.load().getAttemptsNumber());
    }

    @Test
    public void emptyInputOnlyFlagsTheField() {
        register(0, PASSWORD);
        startMain();
        // An empty password only sets the field error to a single space; no miss is counted and no
        // snackbar shows.
        enter(this, "");
        TextInputLayout layout = view(R.id.tilPassword);
        assertEquals(" ", String.valueOf(layout.getError()));
        assertEquals(0, Authentication.load().getAttemptsNumber());
        assertNull(snackbar(this));
        assertTrue(shown() instanceof AuthenticationFragment);
    }

    /** Draws the dots (row, column) across the pattern view with one finger. */
    static void draw(PatternLockView grid, int... dots) {
        // The grid is taken as 3 by 3 equal cells, so dot (r, c) is centred at x = (c + .5) *
        // cell, y = (r + .5) * cell.
        float cell = grid.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // dots holds (row, column) pairs. i visits each pair and one step past the last, so n
        // pairs send n + 1 events: DOWN on the first pair, MOVE on the others, UP on the last
        // step.
        for (int i = 0; i <= dots.length; i += 2) {
            // at clamps the extra step back to the last pair, so UP lands on the last dot; with
            // length 6, i = 6 gives at = 4.
            int at = Math.min(i, dots.length - 2);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The time t + i keeps events in order. x comes from the column dots[at + 1] and y
            // from the row dots[at].
            MotionEvent e = MotionEvent.obtain(t, t + i, action, cell * (dots[at + 1] + .5f), cell * (dots[at] + .5f), 0);
            grid.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    @Test
    public void drawnPatternLogsIn() {
        register(1, PATTERN);
        startMain();
        assertEquals(View.VISIBLE, view(R.id.patternLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.passwordLayout).getVisibility());
        PatternLockView grid = view(R.id.patternView);
        // A zero width would put every dot at the origin, so the grid must already be laid out.
        assertTrue(grid.getWidth() > 0);
        // Three dots are below the pattern limit: the limit message shows and no miss is counted.
        // A wrong four-dot pattern then counts one miss, and the registered one logs in and resets
        // the count.
        draw(grid, 0, 0, 0, 1, 0, 2);
        assertEquals(context().getString(R.string.pattern_limit_message), snackbar(this));
        assertEquals(0, Authentication.load().getAttemptsNumber());
        draw(grid, 0, 0, 1, 1, 2, 2, 2, 1);
        assertEquals(1, Authentication.load().getAttemptsNumber());
        draw(grid, 0, 0, 0, 1, 0, 2, 1, 2);
        assertTrue(String.valueOf(shown()), shown() instanceof TokenFragment);
        assertEquals(0, Authentication.load().getAttemptsNumber());
    }
}
