/*
 * Checks card order: the token screen's carousel and the card settings list show the cards in the
 * same order. A drag in the settings list reorders both, and with no cards the settings show a
 * notice in place of the list.
 */
package alrinia.mobileToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alrinia.mobileToken.ui.setting.card.CardSettingFragment;
import alrinia.mobileToken.ui.token.TokenFragment;

public class CardOrderTest extends TokenAppTest {
    private static final String CARD3 = "6219861000003333";

    /**
     * Drawer item 5 opens the settings list, whose fourth row (adapter position 3) leads to card
     * settings.
     */
    private void openCardSettings() {
        drawer(5);
        RecyclerView rows = view(R.id.rvAppSettings);
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        assertTrue(shown() instanceof CardSettingFragment);
    }

    /**
     * Collects the last four digits of each card in carousel order; the loop stops one short of
     * the item count, skipping the last item, the add-card tile.
     */
    private List<String> carousel() {
        List<String> out = new ArrayList<>();
        RecyclerView cards = view(R.id.rvAccount);
        for (int i = 0; i < cards.getAdapter().getItemCount() - 1; i++) {
            // Each item is scrolled into view first, because RecyclerView binds holders only for
            // visible items and findViewHolderForAdapterPosition gives null for the others.
            cards.scrollToPosition(i);
            idle();
            TextView last = cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textview_cardnumber_part4);
            out.add(last.getText().toString());
        }
        return out;
    }

    @Test
    public void dragReordersCardsForTokenScreen() throws Exception {
        for (String card : new String[]{CARD, CARD2, CARD3}) store(card, 1, secret(card, 1));
        login();
        assertEquals(Arrays.asList("7890", "2222", "3333"), carousel());
        openCardSettings();
        // The settings list keeps the first six and last four digits: "6037991234567890" shows as
        // "6037-99XX-XXXX-7890".
        assertEquals(Arrays.asList("6037-99XX-XXXX-7890", "5022-29XX-XXXX-2222", "6219-86XX-XXXX-3333"),
                texts(R.id.textView_cardSetting_cardName));
        RecyclerView list = view(R.id.rvCardSettings);
        // The ItemTouchHelper sits among the list's item decorations; its private mCallback is
        // read by reflection so that onMove can be called directly instead of simulating a drag.
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        // Two moves bring the third card to the top: 2 onto 1 gives 7890, 3333, 2222, then 1 onto
        // 0 gives 3333, 7890, 2222.
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1)));
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0)));
        idle();
        assertEquals(Arrays.asList("6219-86XX-XXXX-3333", "6037-99XX-XXXX-7890", "5022-29XX-XXXX-2222"),
                texts(R.id.textView_cardSetting_cardName));
        drawer(1);
        assertTrue(shown() instanceof TokenFragment);
        assertEquals(Arrays.asList("3333", "7890", "2222"), carousel());
    }

    @Test
    public void noCardsShowEmptyState() {
        // Nothing is stored before login, so the settings have no card to list.
        login();
        openCardSettings();
        assertEquals(View.VISIBLE, view(R.id.tvNoCard).getVisibility());
        assertEquals(View.GONE, view(R.id.rvCardSettings).getVisibility());
    }
}
