/*
 * Tests the token screen: the card carousel, the pass selector, the six digits and the countdown
 * that renews them, copying by button, digit tap and menu, and the empty state. The clock is set
 * through SystemClock, which Robolectric also returns from System.currentTimeMillis in the
 * packages named in Config. Expected codes are therefore computed here from the same millis with
 * totp. otp advances the main looper one second before reading the digits, so a pending refresh
 * runs first.
 */
package alrinia.mobileToken;

import static bank.BankServer.tokenMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.TokenDao;
import alrinia.mobileToken.ui.help.HelpFragment;
import alrinia.mobileToken.ui.importtoken.ImportTokenFragment;

/** Totp and the countdown read System.currentTimeMillis: instrumented, it follows Robolectric's clock. */
@Config(instrumentedPackages = {"com.alrinia.oath", "alrinia.mobileToken.ui.token"})
public class TokenScreenTest extends TokenAppTest {
    // Fixed start in epoch millis, a multiple of 30,000, so T0 begins a 30 s step (step
    // 60,000,000).
    private static final long T0 = 1_800_000_000_000L;

    // Same truncation as the HOTP value, with the step taken as millis/1000/30; T0 and T0 + 29,999
    // give the same step and code.
    private static String totp(byte[] secret, long millis) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 1000 / 30).array());
        int o = h[19] & 15;
        int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | h[o + 3] & 0xff;
        return String.format(Locale.ROOT, "%06d", bin % 1_000_000);
    }

    private String otp() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StringBuilder code = new StringBuilder();
        ViewGroup digits = view(R.id.linearlayout_token_digits);
        // Each child of the digits layout holds one digit, read in order.
        for (int i = 0; i < digits.getChildCount(); i++) code.append(((TextView) digits.getChildAt(i)).getText());
        return code.toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    @Test
    public void cardsPassesCodeCountdownAndCopy() throws Exception {
        store(CARD, 1, secret(CARD, 1));
        store(CARD, 2, secret(CARD, 2));
        store(CARD2, 1, secret(CARD2, 1));
        SystemClock.setCurrentTimeMillis(T0);
        login();
        RecyclerView cards = view(R.id.rvAccount);
        // The adapter has one item more than there are cards, as the empty state's single item
        // shows, so two cards give three.
        assertEquals(3, cards.getAdapter().getItemCount());
        View first = cards.getChildAt(0);
        // The number is shown in four groups with the middle eight digits masked.
        assertEquals(Arrays.asList("6037", "99XX", "XXXX", "7890"), Arrays.asList(
                ((TextView) first.findViewById(R.id.textview_cardnumber_part1)).getText().toString(),
                ((TextView) first.findViewById(R.id.textview_cardnumber_part2)).getText().toString(),
                ((TextView) first.findViewById(R.id.textview_cardnumber_part3)).getText().toString(),
                ((TextView) first.findViewById(R.id.textview_cardnumber_part4)).getText().toString()));
        ViewGroup passes = view(R.id.sgPinTypes);
        // The selector lists the second pass before the first, yet the first pass is shown at
        // start, as the code check below expects.
        assertEquals(Arrays.asList(context().getString(R.string.second_pass), context().getString(R.string.first_pass)),
                Arrays.asList(((TextView) passes.getChildAt(0)).getText().toString(),
                        ((TextView) passes.getChildAt(1)).getText().toString()));
        String code = otp();
        assertEquals(totp(secret(CARD, 1), T0), code);
        // uptimeMillis stands for the current time here, so this moves the clock to T0 + 24,000,
        // still in the first step. The next six seconds reach T0 + 30,000, a new step, where the
        // code must renew.
        ShadowLooper.idleMainLooper(T0 + 24_000 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertEquals(code, otp());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(totp(secret(CARD, 1), T0 + 30_000), otp());
        assertNotEquals(code, otp());

        ((RadioButton) passes.getChildAt(0)).setChecked(true);
        code = otp();
        assertEquals(totp(secret(CARD, 2), SystemClock.uptimeMillis()), code);
        click(R.id.btCopy);
        assertEquals(code, clipboard());
        assertTrue(showsText(R.string.sb_otp_copied));
        // The clock jumps without idling, so the digit tap and the menu copy must compute the code
        // at copy time instead of copying the digits shown.
        SystemClock.setCurrentTimeMillis(T0 + 90_000);
        view(R.id.linearlayout_token_digits).performClick();
        assertEquals(totp(secret(CARD, 2), T0 + 90_000), clipboard());
        SystemClock.setCurrentTimeMillis(T0 + 120_000);
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_copy, 0);
        assertEquals(totp(secret(CARD, 2), T0 + 120_000), clipboard());
    }

    @Test
    public void codesMatchRfc6238Vectors() throws Exception {
        store(CARD, 1, "12345678901234567890".getBytes());
        login();
        // RFC 6238 Appendix B, SHA1; Robolectric's clock only moves forward from its start, past 59 s,
        // and cannot hold the last time (20000000000 s).
        long[] times = {1111111109, 1111111111, 1234567890, 2000000000};
        // The listed codes have eight digits; the app shows six, so only the last six are
        // compared.
        String[] codes = {"07081804", "14050471", "89005924", "69279037"};
        for (int i = 0; i < times.length; i++) {
            SystemClock.setCurrentTimeMillis(times[i] * 1000);
            view(R.id.btCopy).performClick();
            assertEquals(codes[i].substring(2), clipboard());
        }
    }

    @Test
    public void tokenWhoseCardWasNotStoredGetsItsCard() throws Exception {
        store(CARD, 1, secret(CARD, 1));
        // as an import cut off between storing the token and adding its card leaves it
        new TokenDao(SecurePreference.getInstance()).saveToken(tokenMessage(key, CARD2, 1, secret(CARD2, 1)));
        login();
        // The card that was missing from the card store is added at login, so both cards show
        // along with the extra item.
        assertEquals(3, ((RecyclerView) view(R.id.rvAccount)).getAdapter().getItemCount());
    }

    @Test
    public void emptyStateOffersHelpAndImport() {
        login();
        // With no tokens the token panel is hidden and only the extra item remains.
        assertEquals(View.GONE, view(R.id.llToken).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.llNoToken).getVisibility());
        RecyclerView cards = view(R.id.rvAccount);
        assertEquals(1, cards.getAdapter().getItemCount());
        click(R.id.tvHelpLink);
        assertTrue(shown() instanceof HelpFragment);
        // Back on the token screen through drawer row 1, the single card-list item opens the
        // import screen.
        drawer(1);
        cards = view(R.id.rvAccount);
        cards.getChildAt(0).findViewById(R.id.relativelayout_account).performClick();
        idle();
        assertTrue(shown() instanceof ImportTokenFragment);
    }
}
