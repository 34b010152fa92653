/*
 * Adds vertical gaps around list rows: spacing above the first row and below every row. With a
 * spacing of 16, rows are 16 apart and the list has 16 at each end.
 */
package alrinia.mobileToken.ui.setting.card;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public VerticalSpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0)
            outRect.top = spacing;

        outRect.bottom = spacing;
    }
}
