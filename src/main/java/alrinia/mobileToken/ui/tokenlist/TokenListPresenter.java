/*
 * Loads tokens from secure storage for the list screen and deletes them on request. A deletion
 * runs between showing and hiding the wait dialog and is logged as an event with its result. The
 * view is then told which id it concerned.
 */
package alrinia.mobileToken.ui.tokenlist;

import android.os.Bundle;

import java.util.List;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.CardDao;
import alrinia.mobileToken.data.model.Token;
import alrinia.mobileToken.data.model.TokenDao;
import alrinia.mobileToken.util.Logger;

public class TokenListPresenter implements TokenListContract.Presenter {

    private TokenDao tokenDao;

    private TokenListContract.View view;

    TokenListPresenter(TokenListContract.View v) {
        view = v;
        view.setPresenter(this);

        // The store is opened on the shared SecurePreference instance.
        tokenDao = new TokenDao(SecurePreference.getInstance());
    }

    @Override
    public void loadTokens() {
        List<Token> tokens = tokenDao.getTokens();
        view.showTokens(tokens);
    }

    @Override
    public void deleteToken(String tokenId) {
        boolean result;

        view.showWaitDialog();

        result = tokenDao.deleteToken(tokenId);

        // delete the card once neither of its tokens remains
        if (result) {
            // Token ids are expected to end in a three-character suffix. For example, deleting
            // "ABC-01" gives base "ABC", so "ABC-01" and "ABC-02" are checked. Card "ABC" is
            // removed only when neither is left.
            String tokenBaseId = tokenId.substring(0, tokenId.length() - 3);

            String tokenId1 = tokenBaseId + "-01";
            String tokenId2 = tokenBaseId + "-02";

            if (!(tokenDao.hasToken(tokenId1) || tokenDao.hasToken(tokenId2))) {
                CardDao cardDao = new CardDao(SecurePreference.getInstance());
                cardDao.removeCard(tokenBaseId);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("result", result);

        Logger.getInstance().logEvent("delete_token", bundle);

        view.showDeleteResult(result, tokenId);
        view.hideWaitDialog();
    }
}
