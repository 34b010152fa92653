/*
 * Sets horizontal spacing around RecyclerView items. A lone item is centred on the screen width,
 * and several items get an equal gap at the start, between items and at the end.
 */
package alrinia.mobileToken.ui.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

public class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private Context context;

    public OffsetItemDecoration(Context context, int spacing) {
        this.spacing = spacing;
        this.context = context;
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // Example: screen width 1080 and item width 400 give 540 - 200 = 340 on each side. The
        // width comes from the layout params, so the item needs a fixed pixel width there.
        if (parent.getAdapter().getItemCount() == 1) {
            // screen width
            int width = getScreenWidth();


            // view width
            int viewWidth = view.getLayoutParams().width;

            // center the only item horizontally
            outRect.left = outRect.right = width / 2 - viewWidth / 2;
        } else {
            int position = parent.getChildAdapterPosition(view);

            // The first item gets spacing on both sides and every other item only on its left.
            // Each gap is therefore one spacing wide.
            if (position == 0) {
                outRect.right = outRect.left = spacing;
            } else {
                outRect.left = spacing;
            }
        }
    }
}
