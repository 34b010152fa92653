/*
 * Lets the user long-press and drag a card up or down, passing each step of the drag to the
 * adapter by current positions. Swiping is turned off.
 */
package alrinia.mobileToken.ui.setting.card;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final CardListAdapter adapter;

    ItemTouchHelperCallback(CardListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells the helper the move was applied, so the drag continues from the new
        // position.
        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // With zero or one card there is nothing to reorder, so no drag direction is allowed;
        // swipe flags are always 0.
        int dragFlags = recyclerView.getAdapter().getItemCount() > 1 ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
}
