/*
 * Shows the stored tokens in a swipeable list, or a placeholder text when there are none, and asks
 * for confirmation before deleting one. The presenter created in onCreate registers itself through
 * setPresenter. onCreateView then has it load the tokens, which arrive through showTokens. After
 * that the list is built and the delete listener attached, in that order. A confirmed delete goes
 * to the presenter, which answers through showDeleteResult. That call removes the token from the
 * shared list and rebuilds the adapter.
 */
package alrinia.mobileToken.ui.tokenlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.Token;
import alrinia.mobileToken.ui.base.BaseActivity;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.util.MaterialAlertDialogHelper;
import alrinia.mobileToken.ui.util.UiHelper;

public class TokenListFragment extends Fragment implements TokenListContract.View {

    private TextView emptyView;
    private ListView listView;
    private CustomTokenListAdapter adapter;

    private TokenListContract.Presenter presenter;

    /**
     * The adapter is given this same list object, so a removal here changes what the adapter
     * shows.
     */
    private List<Token> tokens;

    /**
     * The adapter is created without a listener, so this must run after refreshList has built it.
     * Without tokens no adapter is built and no listener is attached.
     */
    private void setupDeleteDialog() {
        if (adapter != null)
            adapter.setClickListener(deletedItemIndex -> {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                builder.positiveText(getResources().getString(R.string.ad_yes))
                        .negativeText(getResources().getString(R.string.ad_no))
                        .title(getResources().getString(R.string.ad_token_delete_title))
                        .content(getResources().getString(R.string.ad_token_delete_message))
                        .contentColor(getResources().getColor(R.color.textColor))
                        .positiveColor(getResources().getColor(R.color.dialogOkColor))
                        .negativeColor(getResources().getColor(R.color.dialogCancelColor))
                        .onPositive((dialog, which) -> presenter.deleteToken(tokens.get(deletedItemIndex).getInfo().getId()))
                        .onNegative((dialog, which) -> dialog.dismiss());

                MaterialAlertDialogHelper dialog = new MaterialAlertDialogHelper(builder);
                dialog.getBuilder().show();
            });
    }

    /**
     * Builds a fresh adapter when there are tokens and otherwise swaps the list for the
     * placeholder text. The host activity must be a MainActivity for the title update to work.
     */
    private void refreshList() {
        emptyView.setTypeface(UiHelper.persianFont);
        if (tokens != null && tokens.size() > 0) {
            // A new adapter is built on every refresh.
            adapter = new CustomTokenListAdapter(tokens, null);
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.drawer_tokenlist));
    }

    @Override
    public void hideWaitDialog() {
        ((BaseActivity) getActivity()).hideWaitDialog();
    }

    @Override
    public void showTokens(List<Token> tokens) {
        // Only stores the list; nothing is drawn until refreshList runs.
        this.tokens = tokens;
    }

    @Override
    public void setPresenter(TokenListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDeleteResult(boolean result, String tokenId) {
        if (result) {
            // Only the first token with the matching id is removed. The loop stops there because
            // removing shifts the later indices.
            for (int i = 0; i < tokens.size(); i++)
                if (tokens.get(i).getInfo().getId().equals(tokenId)) {
                    tokens.remove(i);
                    adapter.notifyDataSetChanged();

                    refreshList();
                    // The adapter that refreshList just built has no listener, so it has to be
                    // attached again.
                    setupDeleteDialog();
                    break;
                }
        }
    }

    @Override
    public void showWaitDialog() {
        ((BaseActivity) getActivity()).showWaitDialog();
    }

    /**************** LIFECYCLE ****************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The constructor calls setPresenter on this fragment, so the presenter field is set
        // before onCreateView needs it.
        new TokenListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tokenlist, container, false);

        listView = rootView.findViewById(R.id.lvTokenFactory);
        emptyView = rootView.findViewById(R.id.tvNoToken);

        // loadTokens has to fill the tokens field before refreshList reads it.
        presenter.loadTokens();
        refreshList();
        setupDeleteDialog();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).showNavigationDrawerToggle();
    }
}
