/*
 * Base for the token tests. Before each test a user is registered with PASSWORD, and key keeps
 * what register returned, which tokenMessage encrypts token messages with. store saves a token and
 * adds its card in the import screen's order, and login starts and unlocks the main activity.
 * texts, showsText and clipboard read back what the screen shows.
 */
package alrinia.mobileToken;

import static bank.BankServer.tokenMessage;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.CardDao;
import alrinia.mobileToken.data.model.TokenDao;

/** A registered app whose tokens were imported as the import screen stores them. */
abstract class TokenAppTest extends AppTest {
    protected static final String CARD2 = "5022291111112222";
    protected byte[] key;

    @Before
    public void registered() {
        key = register(0, PASSWORD);
    }

    protected static byte[] secret(String card, int pass) throws Exception {
        // Gives a repeatable 20-byte secret per card and pass; secret(CARD, 1) is the SHA-1 of
        // CARD followed by "1".
        return MessageDigest.getInstance("SHA-1").digest((card + pass).getBytes());
    }

    protected void store(String card, int pass, byte[] secret) throws Exception {
        // The token is saved before its card is added; tests call this once per pass, so the same
        // card is added more than once.
        new TokenDao(SecurePreference.getInstance()).saveToken(tokenMessage(key, card, pass, secret));
        new CardDao(SecurePreference.getInstance()).addCard(card);
    }

    protected void login() {
        startMain();
        unlock();
    }

    protected void unlock() {
        ((TextView) view(R.id.textinputedittext_authenticationdefinition_password)).setText(PASSWORD);
        view(R.id.btnConfirm).performClick();
        idle();
    }

    /** Taps the drawer row at the given position (0 is the header). */
    protected void drawer(int position) {
        RecyclerView list = view(R.id.material_drawer_recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Texts of every visible TextView with the given id, in layout order. */
    protected List<String> texts(int id) {
        List<String> out = new ArrayList<>();
        // Only the main activity's window is walked, so views in other windows are not collected.
        collect(main.get().getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // An invisible or gone view hides its whole subtree, which is skipped; id 0 collects every
        // visible TextView.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && (id == 0 || v.getId() == id)) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    protected boolean showsText(int stringId) {
        return texts(0).contains(context().getString(stringId));
    }

    protected static String clipboard() {
        ClipboardManager c = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip is null when nothing was copied, so this throws in that case.
        return c.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
