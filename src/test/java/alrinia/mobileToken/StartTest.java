/*
 * Covers what happens at launch: the splash screen's signature and caller checks, handing an OTP
 * back to a calling app, the first-run introduction, the stored interface language and the Persian
 * calendar date. install registers a package in Robolectric's package manager with the debug
 * certificate. launch starts SplashActivity with a launcher intent carrying CARD_NUMBER, as if
 * sent from a given calling package. SplashActivity keeps its caller state in the static fields
 * isEagleCaller and cardRequestNumber, so the tests set or check them directly.
 */
package alrinia.mobileToken;

import static bank.BankServer.tokenMessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.TextView;

import com.lantefen.helpdroid.datetime.ShamsiCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.security.SecureRandom;
import java.util.Locale;

import alrinia.mobileToken.data.local.PlainElement;
import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.CardDao;
import alrinia.mobileToken.data.model.TokenDao;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.intro.IntroActivity;
import alrinia.mobileToken.ui.splash.SplashActivity;

public class StartTest extends AppTest {
    /** A debug certificate: what a build not signed with the maker's key carries. */
    static final Signature DEBUG_CERT = new Signature(Base64.decode("MIIBMTCB2KADAgECAgkA4IyO/msRtWUwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAxMBZDAgFw0yNjEyMTgxNjQ4MzVaGA8yMDU0MDUwNDE2NDgzNVowDDEKMAgGA1UEAxMBZDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABGyoY6Qj0gZd2RPMyWTErvV6TshcKM8vAeHrYhkJc2IljpdDXL+eYkakzYaFvrUCRG+KojCyS+Ype/1VenSirPajITAfMB0GA1UdDgQWBBS0YuCu5+bdCmAawthW5c4gkdS0DTAKBggqhkjOPQQDAgNIADBFAiEAyajVqFU490BO/dopUB3h+XJo9/yizM5ajgs5v/oWTk8CIH5pjy9jc1LdCcFavXKXOg888NSTm9pXvrdXOS5KsgJv", 0));

    private static void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // For the app itself the real PackageInfo is fetched so its other fields are kept and only
        // the signatures are replaced; any other package gets a bare PackageInfo.
        if (packageName.equals(context().getPackageName())) info = context().getPackageManager().getPackageInfo(packageName, 0);
        info.signatures = new Signature[]{DEBUG_CERT};
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    private static SplashActivity launch(String caller) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("CARD_NUMBER", CARD));
        // The calling package is set on the shadow before setup, so the splash sees it while it
        // starts; null means no caller.
        shadowOf(splash.get()).setCallingPackage(caller);
        return splash.setup().get();
    }

    @Test
    public void unsignedBuildIsRefused() throws Exception {
        register(0, PASSWORD);
        install(context().getPackageName());
        // The build must not be debuggable for the signature check to refuse it.
        assertEquals(0, context().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE);
        // Store file names are listed before launch, because the refusal empties the stores.
        String[] stores = new File(context().getApplicationInfo().dataDir, "shared_prefs").list();
        SplashActivity splash = launch(null);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        int cleared = 0;
        // Every store whose file name starts with MT must be empty; the ".xml" suffix is dropped
        // to get the preference name. Requiring at least three such stores keeps the check from
        // passing on an empty list.
        for (String store : stores) {
            if (store.startsWith("MT")) {
                assertEquals(store, 0, context().getSharedPreferences(store.replace(".xml", ""), 0).getAll().size());
                cleared++;
            }
        }
        assertTrue(cleared >= 3);
    }

    @Test
    public void untrustedCallerIsNotAccepted() throws Exception {
        register(0, PASSWORD);
        install("com.gss.eagle");
        SplashActivity.isEagleCaller = true; // left by a trusted launch that never reached the token screen
        launch("com.gss.eagle");
        // A caller signed with the debug certificate must clear the leftover flag and leave no
        // requested card.
        assertFalse(SplashActivity.isEagleCaller);
        assertNull(SplashActivity.cardRequestNumber);
    }

    @Test
    public void callerGetsSecondPassOtp() throws Exception {
        // The statics are set as a caller's launch leaves them, asking for pass 2 of CARD.
        SplashActivity.isEagleCaller = true;
        SplashActivity.cardRequestNumber = CARD + "-02";
        byte[] key = register(0, PASSWORD);
        byte[] first = new byte[20], second = new byte[20];
        new SecureRandom().nextBytes(first);
        new SecureRandom().nextBytes(second);
        TokenDao tokens = new TokenDao(SecurePreference.getInstance());
        // saveToken returns the token's name, the card followed by the two-digit pass number.
        assertEquals(CARD + "-01", tokens.saveToken(tokenMessage(key, CARD, 1, first)));
        assertEquals(CARD + "-02", tokens.saveToken(tokenMessage(key, CARD, 2, second)));
        new CardDao(SecurePreference.getInstance()).addCard(CARD);
        MainActivity activity = startMain();
        ((TextView) view(R.id.textinputedittext_authenticationdefinition_password)).setText(PASSWORD);
        view(R.id.btnConfirm).performClick();
        idle();
        // Logging in while a caller waits finishes MainActivity with RESULT_OK and an OTP extra,
        // instead of showing the token screen.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String otp = shadowOf(activity).getResultIntent().getStringExtra("OTP");
        // The code is accepted for the current 30 s step or the one before, in case the step
        // changed between login and this line; at 59,999 ms the step is 1, so steps 1 and 0 both
        // pass.
        long period = System.currentTimeMillis() / 30000;
        assertTrue(otp, otp.equals(totp(second, period)) || otp.equals(totp(second, period - 1)));
        assertFalse(SplashActivity.isEagleCaller);
    }

    /**
     * Computes a 6-digit HOTP value with HMAC-SHA1 over the 8-byte big-endian counter. The low 4
     * bits of the last hash byte pick an offset, the 31 bits read there are taken mod 1,000,000
     * and zero padded; a remainder of 4242 gives "004242".
     */
    private static String totp(byte[] secret, long counter) throws Exception {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(secret, "HmacSHA1"));
        byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(counter).array());
        int o = h[19] & 15;
        int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
        return String.format(Locale.US, "%06d", bin % 1000000);
    }

    @Test
    public void firstRunShowsIntroduction() {
        // Without a first_start flag, MainActivity starts IntroActivity.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        idle();
        assertEquals(5, activity.getSlides().size());
        TextView title = activity.getSlides().get(0).getView().findViewById(R.id.textview_intro_firsttitle);
        assertEquals(activity.getString(R.string.tv_intro1_title), title.getText().toString());
        // Moves to index 4, the last of the five slides, where done must clear first_start and
        // open MainActivity.
        activity.getPager().setCurrentItem(4);
        idle();
        activity.findViewById(R.id.done).performClick();
        idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("first_start", true));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLanguageIsApplied() {
        // With no stored setting the locale is Persian; writing SETTING JSON with language en into
        // MT-SETTING must switch both MainActivity and IntroActivity.
        assertEquals("fa", startMain().getResources().getConfiguration().getLocales().get(0).getLanguage());
        PlainElement.getInstance().setPrefsName("MT-SETTING");
        PlainElement.getInstance().putValue("SETTING", "{\"language\":\"en\",\"lockScreenTimer\":60}");
        assertEquals("en", startMain().getResources().getConfiguration().getLocales().get(0).getLanguage());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals("en", intro.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void shamsiDateOfToday() {
        // ICU's Persian calendar gives the expected date; MONTH is zero-based, hence the +1, and
        // the result is year/MM/dd in US digits.
        Calendar persian = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        persian.setTime(new java.util.Date());
        String expected = String.format(Locale.US, "%d/%02d/%02d", persian.get(Calendar.YEAR),
                persian.get(Calendar.MONTH) + 1, persian.get(Calendar.DAY_OF_MONTH));
        assertEquals(expected, ShamsiCalendar.getCurrentDate());
    }
}
