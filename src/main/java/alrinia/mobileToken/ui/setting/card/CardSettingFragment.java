/*
 * Card order settings screen. onCreate builds the presenter, which registers itself through
 * setPresenter. onCreateView then finds the views, creates an adapter whose callback forwards
 * drags to presenter.saveCardOrder, and asks the presenter to load cards, which come back through
 * showCards. setupListeners styles the texts and attaches the adapter, a vertical layout, dividers
 * and the drag helper to the list.
 */
package alrinia.mobileToken.ui.setting.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.Card;
import alrinia.mobileToken.ui.base.BaseActivity;
import alrinia.mobileToken.ui.base.BaseFragment;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.util.SimpleDividerItemDecoration;
import alrinia.mobileToken.ui.util.UiHelper;

public class CardSettingFragment extends BaseFragment implements CardSettingContract.View {

    private RecyclerView recyclerView;
    private TextView emptyView, descriptionView;
    private CardListAdapter adapter;
    private CardSettingContract.Presenter presenter;

    @Override
    protected void submitInput() {

    }

    /**
     * Uses recyclerView, adapter and both text views, so onCreateView must have run first.
     */
    @Override
    protected void setupListeners() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.fragment_cardsetting));
        emptyView.setTypeface(UiHelper.persianFont);
        descriptionView.setTypeface(UiHelper.persianFont);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SimpleDividerItemDecoration itemDecoration = new SimpleDividerItemDecoration(getContext());
        recyclerView.addItemDecoration(itemDecoration);

        // The drag helper reports moves to the adapter, which reaches the presenter through the
        // callback set up in onCreateView.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        setupMainActivity();
    }

    private void setupMainActivity() {
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).unlockNavigationDrawer();
        ((MainActivity) getActivity()).lockNavigationDrawer();

    }

    /**
     * Called by the presenter after the new order is saved; it only animates, because the
     * adapter's list was already rearranged.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        adapter.onItemMoved(fromPosition, toPosition);
    }

    @Override
    public void showWaitDialog() {
        ((BaseActivity) getActivity()).showWaitDialog();
    }

    @Override
    public void hideWaitDialog() {
        ((BaseActivity) getActivity()).hideWaitDialog();
    }

    @Override
    public void setPresenter(CardSettingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCards(List<Card> cards) {
        // With no cards, only the empty message shows and the adapter is left as it was. Otherwise
        // the list and its description are shown and the adapter is filled.
        if (cards.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
            adapter.setCards(cards);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is not kept here; its constructor calls setPresenter, which sets the field
        // that onCreateView uses.
        new CardSettingPresenter(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cardsetting, container, false);

        recyclerView = view.findViewById(R.id.rvCardSettings);
        emptyView = view.findViewById(R.id.tvNoCard);
        descriptionView = view.findViewById(R.id.tvDescription);

        // The adapter is created before loadCards because loading calls showCards right away, and
        // showCards hands the cards to this adapter.
        adapter = new CardListAdapter(new CardListAdapter.Callback() {
            @Override
            public void onCardsMoved(List<Card> cards, int fromPosition, int toPosition) {
                presenter.saveCardOrder(cards, fromPosition, toPosition);
            }
        });
        presenter.loadCards();

        return view;
    }
}
