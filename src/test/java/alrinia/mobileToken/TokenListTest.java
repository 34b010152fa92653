/*
 * Exercises the token list opened from the drawer's second row. Tokens are stored through
 * TokenAppTest.store, rows are read by view id, and a row is deleted by swiping it open and
 * confirming the dialog. cards and tokens read the stored data back, so each deletion is checked
 * against storage as well as against the screen.
 */
package alrinia.mobileToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.swipe.SwipeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.Card;
import alrinia.mobileToken.data.model.CardDao;
import alrinia.mobileToken.data.model.Token;
import alrinia.mobileToken.data.model.TokenDao;
import alrinia.mobileToken.ui.tokenlist.TokenListFragment;

public class TokenListTest extends TokenAppTest {
    private List<String> cards() {
        List<String> names = new ArrayList<>();
        for (Card card : new CardDao(SecurePreference.getInstance()).loadCards()) names.add(card.getName());
        return names;
    }

    private void delete(int row) {
        ListView list = view(R.id.lvTokenFactory);
        // Row is a child index of the ListView, counting only the rows laid out now, not adapter
        // positions.
        SwipeLayout swipe = list.getChildAt(row).findViewById(R.id.swipe);
        // Opening without animation exposes the delete button at once.
        swipe.open(false);
        swipe.findViewById(R.id.llDelete).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog must show the delete message before its positive button confirms.
        assertEquals(context().getString(R.string.ad_token_delete_message), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static List<String> tokens() {
        List<String> names = new ArrayList<>();
        // The leading space matches the text in each name view, so stored and shown names compare
        // equal.
        for (Token token : new TokenDao(SecurePreference.getInstance()).getTokens()) names.add(" " + token.getInfo().getName());
        return names;
    }

    @Test
    public void deleteAfterScrollingTakesTheRowShown() throws Exception {
        // Six cards with passes 1 and 2 give twelve rows, more than fit, so scrolling makes the
        // list reuse row views.
        for (int i = 0; i < 6; i++) {
            store("603799123456789" + i, 1, secret(CARD, i));
            store("603799123456789" + i, 2, secret(CARD2, i));
        }
        login();
        drawer(2);
        ListView list = view(R.id.lvTokenFactory);
        // rows scrolled off the top are reused for those coming in below
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(60);
            idle();
        }
        // The first shown name is taken out of the stored list; after deleting row 0, what remains
        // must equal the store, so a reused row must delete the token it shows.
        List<String> left = tokens();
        assertTrue(left.remove(texts(R.id.tvTokenFactoryName).get(0)));
        delete(0);
        assertEquals(left, tokens());
    }

    @Test
    public void listShowsPassesAndDeletesCardWithLastPass() throws Exception {
        store(CARD, 1, secret(CARD, 1));
        store(CARD, 2, secret(CARD, 2));
        store(CARD2, 1, secret(CARD2, 1));
        login();
        drawer(2);
        assertTrue(shown() instanceof TokenListFragment);
        String first = " " + context().getString(R.string.first_pass), second = " " + context().getString(R.string.second_pass);
        // CARD2 comes first, then CARD's passes in order, each named card-pass.
        assertEquals(Arrays.asList(" " + CARD2 + "-01", " " + CARD + "-01", " " + CARD + "-02"), texts(R.id.tvTokenFactoryName));
        assertEquals(Arrays.asList(first, first, second), texts(R.id.tvTokenFactoryCryptoModuleId));
        // Deleting CARD-01 keeps the card because pass 2 is left; deleting its last pass also
        // removes the card.
        delete(1);
        assertEquals(Arrays.asList(" " + CARD2 + "-01", " " + CARD + "-02"), texts(R.id.tvTokenFactoryName));
        assertTrue(cards().contains(CARD));
        delete(1);
        assertEquals(Arrays.asList(CARD2), cards());
        delete(0);
        assertTrue(cards().isEmpty());
        // With no tokens left, the empty message replaces the list.
        assertEquals(View.VISIBLE, view(R.id.tvNoToken).getVisibility());
        assertEquals(View.GONE, view(R.id.lvTokenFactory).getVisibility());
    }
}
