/*
 * Displays the cards, ordered by their position value, in a horizontal list followed by one extra
 * "add account" item, so the item count is the card count plus one. getItemViewType marks that
 * trailing slot as type 0 and each card as type 1, and onCreateViewHolder inflates the matching
 * layout sized from the screen width. setSelectedPosition stores the centered slot and rebinds
 * every item so that slot draws opaque and the rest dimmed. Taps on the add item go straight to
 * the ClickListener passed in.
 */
package alrinia.mobileToken.ui.token;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.Card;
import alrinia.mobileToken.util.CardUtil;

public class AccountRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sorted in place by the constructor, and the reference is shared, so the caller's list is
     * reordered too.
     */
    private List<Card> cards;
    /**
     * Starts at 0, so the first slot is drawn opaque until the host reports a selection.
     */
    private int selectedPosition;
    private ClickListener clickListener;

    AccountRecyclerViewAdapter(List<Card> cards, ClickListener clickListener) {
        this.cards = cards;
        this.clickListener = clickListener;
        Collections.sort(this.cards, (c1, c2) -> Integer.compare(c1.getPosition(), c2.getPosition()));
        notifyDataSetChanged();
    }

    /**
     * Width is 70% of the display width and height follows the fixed ratio; a 1080-pixel-wide
     * display gives 756 by 441 pixels. Both row layouts use it, so cards and the add item share
     * one size.
     */
    private static View applyCardSize(View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);

        double widthPercentage = 0.7;
        double heightToWidthRatio = 0.5833333333333334;
        int width = (int) (metrics.widthPixels * widthPercentage);
        int height = (int) (width * heightToWidthRatio);
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        return view;
    }

    @Override
    public int getItemCount() {
        // The extra slot at index cards.size() is the add-account item.
        return cards.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewtype) {
        View view;
        switch (viewtype) {
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_bankcard, parent, false);
                view = applyCardSize(view);
                return new AccountHolder(view);
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_addaccount, parent, false);
                view = applyCardSize(view);
                return new AddAccountHolder(view, clickListener);
        }
        // getItemViewType only yields 0 or 1, so this is reached only for another view type.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (selectedPosition == position) {
            view.setAlpha(1f);
        } else {
            view.setAlpha(0.75f);
        }
        // The add slot holds an AddAccountHolder with nothing to bind, so the cast is limited to
        // card slots.
        if (position != cards.size()) {
            ((AccountHolder) holder).bindCardNumber(cards.get(position).getName());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == cards.size() ? 0 : 1;
    }

    void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void onAddAccountClick();
    }

    private static class AccountHolder extends RecyclerView.ViewHolder {
        private TextView cardPart1View;
        private TextView cardPart2View;
        private TextView cardPart3View;
        private TextView cardPart4View;

        private AccountHolder(View itemView) {
            super(itemView);
            cardPart1View = itemView.findViewById(R.id.textview_cardnumber_part1);
            cardPart2View = itemView.findViewById(R.id.textview_cardnumber_part2);
            cardPart3View = itemView.findViewById(R.id.textview_cardnumber_part3);
            cardPart4View = itemView.findViewById(R.id.textview_cardnumber_part4);
        }

        /**
         * Fills the four text views from the first four entries returned by
         * CardUtil.maskCardNumber, so that list needs at least four entries. onBindViewHolder
         * passes the card's name here.
         */
        void bindCardNumber(String cardNumber) {
            List<String> cardParts = CardUtil.maskCardNumber(cardNumber);
            cardPart1View.setText(cardParts.get(0));
            cardPart2View.setText(cardParts.get(1));
            cardPart3View.setText(cardParts.get(2));
            cardPart4View.setText(cardParts.get(3));
        }
    }

    private static class AddAccountHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private ClickListener clickListener;

        private AddAccountHolder(View itemView, ClickListener clickListener) {
            super(itemView);
            layout = itemView.findViewById(R.id.relativelayout_account);
            this.clickListener = clickListener;
            // The handler reads the stored field, so every tap reaches the listener given at
            // construction.
            layout.setOnClickListener(v -> this.clickListener.onAddAccountClick());
        }
    }


}
