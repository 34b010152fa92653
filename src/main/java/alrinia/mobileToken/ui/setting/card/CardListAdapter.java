/*
 * Shows the saved cards as a vertical list of masked names and lets them be reordered by drag.
 * setCards sorts the incoming list by each card's position and redraws it. moveItem rearranges
 * that same list in place and hands it to the Callback; in the settings screen the callback saves
 * the list and then calls onItemMoved, which animates the move. The list is held by reference, so
 * sorting and moves also change the caller's list.
 */
package alrinia.mobileToken.ui.setting.card;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.Card;
import alrinia.mobileToken.util.CardUtil;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardHolder> {
    private List<Card> cards = new ArrayList<>();
    private Callback callback;

    CardListAdapter(Callback callback) {
        this.callback = callback;
    }

    void setCards(List<Card> cards) {
        this.cards = cards;

        // Sorts in ascending position order, and cards with equal positions keep their relative
        // order because Collections.sort is stable.
        Collections.sort(this.cards, (card1, card2) -> Integer.compare(card1.getPosition(), card2.getPosition()));

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        String cardName = cards.get(position).getName();
        holder.setCardName(cardName);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setting_card, parent, false);
        return new CardHolder(view);
    }

    /**
     * Moves a card by swapping neighbours, so every card between the two positions shifts one
     * step. For example, [A,B,C] moved from 0 to 2 becomes [B,A,C] and then [B,C,A]. When both
     * positions are equal, neither loop runs but the callback is still called. This method does
     * not notify the RecyclerView; the redraw arrives later through onItemMoved.
     */
    void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(cards, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(cards, i, i - 1);
            }
        }

        callback.onCardsMoved(cards, fromPosition, toPosition);
    }

    void onItemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    // Notifies the host about a reordered card list
    interface Callback {
        void onCardsMoved(List<Card> cards, int fromPosition, int toPosition);
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        private TextView cardNameView;

        CardHolder(@NonNull View itemView) {
            super(itemView);
            cardNameView = itemView.findViewById(R.id.textView_cardSetting_cardName);
        }

        /**
         * The name goes through CardUtil.maskCardNumber, and the groups it returns are joined with
         * hyphens.
         */
        void setCardName(String cardName) {
            List<String> numbers = CardUtil.maskCardNumber(cardName);
            cardNameView.setText(TextUtils.join("-", numbers));
        }
    }
}
