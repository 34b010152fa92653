/*
 * Pairs the card settings view and presenter. The presenter loads and saves the card order, and
 * the view shows the list and animates a move once the new order has been saved.
 */
package alrinia.mobileToken.ui.setting.card;

import java.util.List;

import alrinia.mobileToken.data.model.Card;
import alrinia.mobileToken.ui.base.BasePresenter;
import alrinia.mobileToken.ui.base.BaseView;

class CardSettingContract {
    interface View extends BaseView<Presenter> {
        void onItemMoved(int from, int to);
        void showCards(List<Card> cards);
    }

    interface Presenter extends BasePresenter {
        void saveCardOrder(List<Card> cards, int from, int to);
        void loadCards();
    }
}
