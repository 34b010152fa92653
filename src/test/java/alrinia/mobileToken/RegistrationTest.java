/*
 * Robolectric tests of registration: the phone input screen, defining a pattern or password,
 * claiming the number, and binding with the activation code. Requests go to a local HTTP server on
 * port 8080. This is either bank.BankServer, whose printed activation codes are read back from the
 * captured console, or fakeBank, which replies with the status codes queued in answers. Replies
 * arrive on other threads, so await alternates real sleeps with idling the main looper until a
 * condition holds. Results are read from the shown fragment, the snackbar text, stored user data
 * and view texts.
 */
package alrinia.mobileToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.ui.registration.authenticationdefinition.AuthenticationDefinitionFragment;
import alrinia.mobileToken.ui.registration.phoneconfirmation.PhoneConfirmationFragment;
import alrinia.mobileToken.ui.registration.phoneinput.PhoneInputFragment;
import alrinia.mobileToken.ui.token.TokenFragment;
import alrinia.mobileToken.util.ScreenLocker;

/** Phone entry, claim and bind against the bank's stand-in. */
public class RegistrationTest extends AppTest {
    /**
     * The international form that the local numbers typed by the tests are normalised to.
     */
    private static final String PHONE = "+989123456789";
    private HttpServer server;
    /**
     * Collects everything printed to System.out during a test; code() searches it.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream stdout;
    /**
     * Status codes for fakeBank, one taken per request. take blocks that request until the test
     * adds a code.
     */
    private final BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
    /**
     * Counted down only in stopServer, so a request answered with 0 waits until the test ends or
     * 30 seconds pass.
     */
    private final CountDownLatch hold = new CountDownLatch(1);

    @Before
    public void captureConsole() {
        stdout = System.out;
        // The replacement stream also copies each write to the real stdout, so output still shows
        // while it is captured.
        System.setOut(new PrintStream(console, true) {
            @Override
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                stdout.write(b, off, len);
            }
        });
    }

    @After
    public void stopServer() {
        // Restores stdout, then releases held requests before stopping the server; stop(0) does
        // not wait for exchanges still open.
        System.setOut(stdout);
        hold.countDown();
        if (server != null) server.stop(0);
    }

    private void startBank() throws Exception {
        server = bank.BankServer.start(8080);
    }

    /** The activation code the bank printed last. */
    private String code() {
        // Every match is visited and the last is kept, so after a resend the newest code is
        // returned. Returns null if none was printed.
        Matcher m = Pattern.compile("Activation code for \\+989123456789: (\\d{6})").matcher(console.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The text of the snackbar shown last. */
    private String snack() {
        // A one-element array lets the recursive find hand back its result.
        TextView[] last = new TextView[1];
        find(main.get().getWindow().getDecorView(), last);
        return last[0] == null ? null : last[0].getText().toString();
    }

    private static void find(View v, TextView[] last) {
        // The whole tree is walked depth first, and each match overwrites the last, so the last
        // snackbar text in tree order wins.
        if (v.getId() == R.id.snackbar_text) last[0] = (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), last);
    }

    private static String str(int id) {
        return context().getString(id);
    }

    private static void await(java.util.function.BooleanSupplier done, int tries) throws Exception {
        // Each round takes 25 ms. The real sleep lets server and network threads run, and idling
        // the looper delivers what they posted. When tries run out it returns quietly and leaves
        // the failure to the caller's assertion; e.g. 200 tries is about 5 s.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    private void awaitSnack(String expected, int tries) throws Exception {
        // After asserting the exact text, the snackbar is run out so the next awaitSnack cannot
        // match this one.
        await(() -> expected.equals(snack()), tries);
        assertEquals(expected, snack());
        snackbarRunsOut();
    }

    /** Draws the pattern through the dots given as row*3+column. */
    private void draw(int... dots) {
        PatternLockView v = view(R.id.patternView);
        // Dot n sits at row n / 3 and column n % 3; e.g. dot 5 is row 1, column 2, centred at (2.5
        // * cell, 1.5 * cell).
        float cell = v.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    (dots[i] % 3 + .5f) * cell, (dots[i] / 3 + .5f) * cell, 0));
        }
        // UP ends the gesture one time step after the last MOVE.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Types the number and submits it. */
    private void enterPhone(String number) {
        type(R.id.textinputedittext_phoneinput_phonenumber, number);
        click(R.id.btnRegister);
    }

    /** Enters the phone, then claims with a pattern, against the running server. */
    private void claim() throws Exception {
        startMain();
        enterPhone("09123456789");
        // The same dots twice: the first draw sets the pattern and the second confirms it, as the
        // repeat prompt in shortPatternAndMismatchRestart shows. Dots 0, 1, 2, 5 are (0,0), (0,1),
        // (0,2), (1,2).
        draw(0, 1, 2, 5);
        draw(0, 1, 2, 5);
    }

    @Test
    public void phoneEntryNormalisesAndHandsOn() {
        startMain();
        assertTrue(shown() instanceof PhoneInputFragment);
        assertEquals("ایران", text(R.id.etCountyName));
        assertEquals("+98", text(R.id.etPhoneNoCode));
        type(R.id.textinputedittext_phoneinput_phonenumber, "9123456789");
        // Digits are grouped as they are typed: 9123456789 shows as 912 345 6789.
        assertEquals("912 345 6789", text(R.id.textinputedittext_phoneinput_phonenumber));
        TextInputLayout phoneLayout = (TextInputLayout) view(R.id.input_layout_phone);
        // Submitting an empty number puts an error on the phone layout.
        type(R.id.textinputedittext_phoneinput_phonenumber, "");
        click(R.id.btnRegister);
        assertNotNull(phoneLayout.getError());
        // The leading 0 is dropped and the +98 dial code added, giving PHONE. The error clears and
        // the flow moves on to defining authentication.
        enterPhone("09123456789");
        assertNull(phoneLayout.getError());
        assertTrue(String.valueOf(shown()), shown() instanceof AuthenticationDefinitionFragment);
        assertEquals(PHONE, User.getInstance().getPhoneNumber());
    }

    @Test
    public void persianDigitsAreNormalised() {
        startMain();
        // Persian digits in the same local form store the same number.
        enterPhone("۰۹۱۲۳۴۵۶۷۸۹");
        assertEquals(PHONE, User.getInstance().getPhoneNumber());
    }

    @Test
    public void countryPickerSetsDialCodeAndFormatter() {
        startMain();
        click(R.id.etCountyName);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = listIn(picker.getWindow().getDecorView());
        // The search field is taken to be the first child of the list's parent.
        EditText search = (EditText) ((ViewGroup) list.getParent()).getChildAt(0);
        // Filtering by (DE) leaves first an entry whose label has +49.
        search.setText("(DE)");
        idle();
        String label = list.getAdapter().getItem(0).toString();
        assertTrue(label, label.contains("+49"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // The country field shows the start of the chosen label, and the dial code and formatter
        // switch: 3012345678 shows as 30 12345678.
        assertTrue(label, label.startsWith(text(R.id.etCountyName)));
        assertEquals("+49", text(R.id.etPhoneNoCode));
        type(R.id.textinputedittext_phoneinput_phonenumber, "3012345678");
        assertEquals("30 12345678", text(R.id.textinputedittext_phoneinput_phonenumber));
    }

    @Test
    public void refusesEmptyNumberAndNoNetwork() {
        startMain();
        click(R.id.btnRegister);
        assertEquals(str(R.string.til_required_message),
                String.valueOf(((TextInputLayout) view(R.id.input_layout_phone)).getError()));
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network as the active one makes a valid submit show the no-internet
        // dialog and stay on phone input.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        enterPhone("09123456789");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(textIn(dialog.getWindow().getDecorView(), str(R.string.ad_no_internet_title)));
        assertTrue(shown() instanceof PhoneInputFragment);
    }

    private static View textIn(View v, String text) {
        // Depth-first search for the first TextView whose text equals text; returns null when
        // there is none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View l = textIn(((ViewGroup) v).getChildAt(i), text);
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void patternClaimOpensConfirmation() throws Exception {
        startBank();
        claim();
        await(() -> shown() instanceof PhoneConfirmationFragment, 200);
        assertTrue(String.valueOf(shown()), shown() instanceof PhoneConfirmationFragment);
        // The stored key verifies against the bytes of the text form of the dots drawn in claim.
        assertTrue(Authentication.verifyKey("[(0,0), (0,1), (0,2), (1,2)]".getBytes()));
        assertNotNull(code());
    }

    @Test
    public void shortPatternAndMismatchRestart() throws Exception {
        startMain();
        enterPhone("09123456789");
        // Three dots are too few and give the limit message; the four-dot draw after it is asked
        // to be repeated, so it counts as the first draw.
        draw(0, 1, 2);
        awaitSnack(str(R.string.pattern_limit_message), 40);
        draw(0, 1, 2, 5);
        awaitSnack(str(R.string.sb_authentication_repeat), 40);
        // A different pattern on the repeat gives the match error and restarts, so the next draw
        // is again asked to be repeated.
        draw(0, 3, 6, 7);
        awaitSnack(str(R.string.sb_authentication_match_error), 40);
        draw(0, 3, 6, 7);
        awaitSnack(str(R.string.sb_authentication_repeat), 40);
    }

    @Test
    public void passwordRulesAreHighlightedAndGateConfirm() throws Exception {
        startMain();
        enterPhone("09123456789");
        click(R.id.radiobutton_authenticationdefinition_password);
        // For each input, the first met[i] labels are coloured; e.g. Abcdefg1 colours three and
        // leaves confirm disabled, and Abcdef1! also gets three. Only a count of 4 enables
        // confirm.
        String[] rules = {"حداقل ۸ کاراکتر", "یک عدد", "یک حرف بزرگ", "یک نویسه خاص مانند @#$"};
        String[] inputs = {"abcdefg", "abcdefgh", "abcdefg1", "Abcdefg1", "Abcdef1!", PASSWORD};
        int[] met = {0, 1, 2, 3, 3, 4};
        for (int i = 0; i < inputs.length; i++) {
            type(R.id.textinputedittext_authenticationdefinition_password, inputs[i]);
            Spanned help = (Spanned) ((TextInputLayout) view(R.id.input_layout_password)).getHelperText();
            StringBuilder lit = new StringBuilder();
            // Each coloured span's text is joined with |, so content and order are compared as one
            // string.
            for (ForegroundColorSpan span : help.getSpans(0, help.length(), ForegroundColorSpan.class))
                lit.append(help.subSequence(help.getSpanStart(span), help.getSpanEnd(span))).append('|');
            StringBuilder want = new StringBuilder();
            for (int r = 0; r < met[i]; r++) want.append(rules[r]).append('|');
            assertEquals(inputs[i], want.toString(), lit.toString());
            assertEquals(inputs[i], met[i] == 4, view(R.id.btnConfirm).isEnabled());
        }
        // A valid password is first asked to be repeated, a different one gives the match error,
        // and the original is then asked to be repeated again.
        click(R.id.btnConfirm);
        awaitSnack(str(R.string.sb_authentication_repeat), 40);
        type(R.id.textinputedittext_authenticationdefinition_password, "Abcdef1#");
        click(R.id.btnConfirm);
        awaitSnack(str(R.string.sb_authentication_match_error), 40);
        type(R.id.textinputedittext_authenticationdefinition_password, PASSWORD);
        click(R.id.btnConfirm);
        awaitSnack(str(R.string.sb_authentication_repeat), 40);
    }

    /** A bank that answers each request with the next code put in answers, or never when it is 0. */
    private void fakeBank() throws Exception {
        // Any earlier server is stopped first, since both bind port 8080.
        if (server != null) server.stop(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        // Daemon threads keep a handler still blocked in take or await from holding the JVM open.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> {
            // If take is interrupted the reply is 500; an answer of 0 also replies 500, but only
            // once the hold is released or times out.
            int answer = 500;
            try {
                answer = answers.take();
                if (answer == 0) hold.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends the status with no body.
            ex.sendResponseHeaders(answer == 0 ? 500 : answer, -1);
            ex.close();
        });
        server.start();
    }

    @Test
    public void claimFailuresShowTheirMessages() throws Exception {
        fakeBank();
        startMain();
        enterPhone("09123456789");
        click(R.id.radiobutton_authenticationdefinition_password);
        type(R.id.textinputedittext_authenticationdefinition_password, PASSWORD);
        // The first confirm enters the password once. In the loop, each confirm of the same
        // password is the request that reaches the bank, one per queued code.
        click(R.id.btnConfirm);
        // Codes pair by index with messages: 400 gives claim_400, 500 and 502 their own, 418 the
        // default, and 0, held without a reply, the timeout.
        int[] codes = {400, 500, 502, 418, 0};
        int[] messages = {R.string.claim_400, R.string.everywhere_network500, R.string.everywhere_network502,
                R.string.everywhere_networkdefault, R.string.everywhere_networktimeout};
        for (int i = 0; i < codes.length; i++) {
            type(R.id.textinputedittext_authenticationdefinition_password, PASSWORD);
            click(R.id.btnConfirm);
            // the bank answers once the claim's own snackbar has run out, so that its answer's shows at once
            snackbarRunsOut();
            // The code is queued only now, so the request waits in take until after the claim's
            // snackbar is gone.
            answers.add(codes[i]);
            awaitSnack(str(messages[i]), 800);
            assertTrue(shown() instanceof AuthenticationDefinitionFragment);
        }
    }

    @Test
    public void bindRegistersAndOpensTokens() throws Exception {
        startBank();
        claim();
        await(() -> shown() instanceof PhoneConfirmationFragment, 200);
        // The number shows with spaces after the dial code and within the local part.
        assertEquals("+98 912 345 6789", text(R.id.textView_phoneconfirmation_phone));
        // The timer text is a seconds count, a space, then fixed wording; one second later the
        // count is one lower.
        String[] timer = text(R.id.tvCodeTimer).split(" ", 2);
        assertEquals("ثانیه تا ارسال مجدد کد", timer[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals((Integer.parseInt(timer[0]) - 1) + " " + timer[1], text(R.id.tvCodeTimer));
        // After 60 more seconds the timer shows the resend text, and the resend button is visible
        // and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(str(R.string.tv_resend_sms_code), text(R.id.tvCodeTimer));
        assertTrue(view(R.id.btCodeResend).isShown() && view(R.id.btCodeResend).isEnabled());
        String first = code();
        click(R.id.btCodeResend);
        // Resend hides the button at once. The new code is awaited in the console, and the timer
        // restarts with the same wording.
        assertEquals(View.GONE, view(R.id.btCodeResend).getVisibility());
        await(() -> !first.equals(code()), 200);
        assertTrue(text(R.id.tvCodeTimer), text(R.id.tvCodeTimer).endsWith(timer[1]));
        // Typing the code alone sends the bind; no button is clicked.
        type(R.id.textinputedittext_phoneconfirmation_activationcode, code());
        await(() -> shown() instanceof TokenFragment, 200);
        assertTrue(String.valueOf(shown()), shown() instanceof TokenFragment);
        assertNotNull(User.load().getToken());
        // Binding stores a restorable 32-byte secret key and schedules the screen locker.
        assertTrue(SecurePreference.getInstance().restoreSecretKey());
        assertEquals(32, SecurePreference.getInstance().getSecretKey().length);
        assertTrue(ScreenLocker.getInstance().isScheduled());
    }

    @Test
    public void wrongNumberGoesBackTwoScreens() throws Exception {
        startBank();
        claim();
        await(() -> shown() instanceof PhoneConfirmationFragment, 200);
        // Wrong number skips the authentication definition screen and returns to phone input.
        click(R.id.btWrongNumber);
        assertTrue(String.valueOf(shown()), shown() instanceof PhoneInputFragment);
    }

    @Test
    public void bindFailuresShowTheirMessages() throws Exception {
        startBank();
        claim();
        await(() -> shown() instanceof PhoneConfirmationFragment, 200);
        snackbarRunsOut();
        // Choosing between two six-digit values gives one that cannot equal the printed code.
        String wrong = code().equals("000000") ? "111111" : "000000";
        type(R.id.textinputedittext_phoneconfirmation_activationcode, wrong);
        awaitSnack(str(R.string.bind_400), 200);
        // fakeBank replaces the bank server on the same port, so later requests get the queued
        // codes while the screen stays on confirmation.
        fakeBank();
        int[] codes = {500, 502, 418, 0};
        int[] messages = {R.string.everywhere_network500, R.string.everywhere_network502,
                R.string.everywhere_networkdefault, R.string.everywhere_networktimeout};
        for (int i = 0; i < codes.length; i++) {
            answers.add(codes[i]);
            // Each btDone press sends one request, answered with the code queued just before it.
            click(R.id.btDone);
            awaitSnack(str(messages[i]), 800);
        }
        // 418 answers the resend request made once the 60-second timer has run out. The failure
        // shows the default message and leaves the resend button visible.
        answers.add(418);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(R.id.btCodeResend);
        awaitSnack(str(R.string.everywhere_networkdefault), 200);
        assertEquals(View.VISIBLE, view(R.id.btCodeResend).getVisibility());
        assertTrue(shown() instanceof PhoneConfirmationFragment);
    }

    private static ListView listIn(View v) {
        // Depth-first search for the first ListView in the tree; returns null when there is none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
