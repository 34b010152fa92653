/*
 * Binds a list of tokens to swipeable list rows, each showing the token's name and a label chosen
 * from its algorithm code, with a delete area that reveals on swipe. generateView builds a row and
 * wires its delete click, and fillValues writes one token's data into that row. The adapter keeps
 * the caller's list itself, so removals made by the owner show up on the next refresh. Delete
 * clicks go to a ClickListener that may be attached after construction.
 */
package alrinia.mobileToken.ui.tokenlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.OathToken;
import alrinia.mobileToken.data.model.Token;
import alrinia.mobileToken.ui.util.UiHelper;

public class CustomTokenListAdapter extends BaseSwipeAdapter {

    /**
     * Receives the row position of each delete click. It may be null at construction and is set
     * later through setClickListener.
     */
    private ClickListener clickListener;
    private List<Token> tokens;

    CustomTokenListAdapter(@NonNull List<Token> tokenList, @Nullable ClickListener listener) {
        clickListener = listener;
        tokens = tokenList;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Every row uses the same swipe layout id, whatever its position.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup viewGroup) {

        // The row is inflated with no parent, so it takes no layout parameters from the list.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_tokenlist, null);
        TextView tv = v.findViewById(R.id.tvDelete);
        tv.setTypeface(UiHelper.persianFont);

        // The list reuses a row for other positions as it scrolls, so the position is looked up
        // when the row is clicked.
        v.findViewById(R.id.llDelete).setOnClickListener(rootView -> clickListener.onDeleteClick(((AdapterView<?>) viewGroup).getPositionForView(rootView)));

        return v;
    }

    @Override
    public void fillValues(int position, View v) {
        TextView tv = v.findViewById(R.id.tvTokenName);
        tv.setTypeface(UiHelper.persianFont);

        tv = v.findViewById(R.id.tvTokenFactoryName);
        // The name is written with a leading space, matching the label below.
        tv.setText(" " + tokens.get(position).getInfo().getName());
        tv.setTypeface(UiHelper.persianFont);

        tv = v.findViewById(R.id.tvTokenCryptoModuleId);
        tv.setTypeface(UiHelper.persianFont);

        tv = v.findViewById(R.id.tvTokenFactoryCryptoModuleId);
        // Every token's crypto module must hold an OathToken whose algorithm code is a numeric
        // string, or the cast or the parse throws. Code 1 selects the first pass label and code 2
        // the second; any other code sets no text on this view.
        int algorithmCode = Integer.valueOf(((OathToken) tokens.get(position).getCryptoModule().getToken()).getAlgorithmCode());
        if (algorithmCode == 1)
            tv.setText(" " + v.getContext().getString(R.string.first_pass));
        else if (algorithmCode == 2)
            tv.setText(" " + v.getContext().getString(R.string.second_pass));
        tv.setTypeface(UiHelper.persianFont);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return (tokens != null) ? tokens.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tokens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across removals.
        return position;
    }

    public interface ClickListener {
        void onDeleteClick(int position);
    }

}
