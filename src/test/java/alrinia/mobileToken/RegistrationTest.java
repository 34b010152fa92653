package alrinia.mobileToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import alrinia.mobileToken.ui.registration.authenticationdefinition.AuthenticationDefinitionFragment;
import alrinia.mobileToken.ui.registration.phoneconfirmation.PhoneConfirmationFragment;
import alrinia.mobileToken.ui.registration.phoneinput.PhoneInputFragment;

/** J3 phone entry, J4 claim and J5 bind against the bank's stand-in. */
public class RegistrationTest extends AppTest {
    protected static final String PHONE = "+989123456789";
    protected HttpServer server;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureConsole() {
        stdout = System.out;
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
        System.setOut(stdout);
        if (server != null) server.stop(0);
    }

    protected void startBank() throws Exception {
        server = bank.BankServer.start(8080);
    }

    /** The activation code the bank printed last. */
    protected String code() {
        Matcher m = Pattern.compile("Activation code for \\+989123456789: (\\d{6})").matcher(console.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    protected static void type(int id, String text, View root) {
        ((TextView) root.findViewById(id)).setText(text);
        idle();
    }

    protected void type(int id, String text) {
        type(id, text, main.get().getWindow().getDecorView());
    }

    protected static String text(int id, View root) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(int id) {
        return text(id, main.get().getWindow().getDecorView());
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The text of the snackbar shown last. */
    protected String snack() {
        TextView[] last = new TextView[1];
        find(main.get().getWindow().getDecorView(), last);
        return last[0] == null ? null : last[0].getText().toString();
    }

    private static void find(View v, TextView[] last) {
        if (v.getId() == R.id.snackbar_text) last[0] = (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), last);
    }

    protected static String str(int id) {
        return context().getString(id);
    }

    protected static void await(java.util.function.BooleanSupplier done, int tries) throws Exception {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    protected void awaitSnack(String expected, int tries) throws Exception {
        await(() -> expected.equals(snack()), tries);
        assertEquals(expected, snack());
    }

    /** Draws the pattern through the dots given as row*3+column. */
    protected void draw(int... dots) {
        PatternLockView v = view(R.id.patternView);
        float cell = v.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    (dots[i] % 3 + .5f) * cell, (dots[i] / 3 + .5f) * cell, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** J3: types the number and submits it. */
    protected void enterPhone(String number) {
        type(R.id.textinputedittext_phoneinput_phonenumber, number);
        click(R.id.btnRegister);
    }

    /** J3 then J4 with a pattern, against the running server. */
    protected void claim() throws Exception {
        startMain();
        enterPhone("09123456789");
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
        assertEquals("912 345 6789", text(R.id.textinputedittext_phoneinput_phonenumber));
        enterPhone("09123456789");
        assertTrue(String.valueOf(shown()), shown() instanceof AuthenticationDefinitionFragment);
        assertEquals(PHONE, alrinia.mobileToken.data.model.User.getInstance().getPhoneNumber());
    }

    @Test
    public void persianDigitsAreNormalised() {
        startMain();
        enterPhone("۰۹۱۲۳۴۵۶۷۸۹");
        assertEquals(PHONE, alrinia.mobileToken.data.model.User.getInstance().getPhoneNumber());
    }

    @Test
    public void countryPickerSetsDialCodeAndFormatter() {
        startMain();
        click(R.id.etCountyName);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = listIn(picker.getWindow().getDecorView());
        EditText search = (EditText) ((ViewGroup) list.getParent()).getChildAt(0);
        search.setText("(DE)");
        idle();
        String label = list.getAdapter().getItem(0).toString();
        assertTrue(label, label.contains("+49"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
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
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        enterPhone("09123456789");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(textIn(dialog.getWindow().getDecorView(), str(R.string.ad_no_internet_title)));
        assertTrue(shown() instanceof PhoneInputFragment);
    }

    private static View textIn(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View l = textIn(((ViewGroup) v).getChildAt(i), text);
                if (l != null) return l;
            }
        return null;
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
