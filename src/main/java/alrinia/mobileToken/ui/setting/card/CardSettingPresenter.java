/*
 * Reads and writes the card list through a new CardDao built on the SecurePreference instance for
 * each call, then reports back to the view. Both calls run on the caller's thread.
 */
package alrinia.mobileToken.ui.setting.card;

import java.util.List;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.Card;
import alrinia.mobileToken.data.model.CardDao;

public class CardSettingPresenter implements CardSettingContract.Presenter {

    private CardSettingContract.View view;

    CardSettingPresenter(CardSettingContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void saveCardOrder(List<Card> cards, int fromPosition, int toPosition) {
        CardDao cardDao = new CardDao(SecurePreference.getInstance());
        cardDao.saveCards(cards);
        // The view is told to animate only after the whole reordered list has been saved.
        view.onItemMoved(fromPosition, toPosition);
    }

    @Override
    public void loadCards() {
        CardDao cardDao = new CardDao(SecurePreference.getInstance());
        List<Card> cards = cardDao.loadCards();
        view.showCards(cards);
    }
}
