/*
 * Defines how the token list screen and its presenter talk: the presenter loads and deletes
 * tokens, and the view receives the list and the result of each deletion.
 */
package alrinia.mobileToken.ui.tokenlist;

import java.util.List;

import alrinia.mobileToken.data.model.Token;
import alrinia.mobileToken.ui.base.BasePresenter;
import alrinia.mobileToken.ui.base.BaseView;

public interface TokenListContract {

    interface View extends BaseView<Presenter> {

        void showTokens(List<Token> tokens);

        void showDeleteResult(boolean result, String tokenId);
    }

    interface Presenter extends BasePresenter {

        void loadTokens();

        void deleteToken(String tokenId);
    }
}
