/*
 * Pairs the presenter that registers a user with the view that receives the outcome. The view gets
 * either a success callback carrying the user or one error display for each kind of failure the
 * presenter tells apart.
 */
package alrinia.mobileToken.ui.registration.authenticationdefinition;

import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.ui.base.BasePresenter;
import alrinia.mobileToken.ui.base.BaseView;

public interface AuthenticationDefinitionContract {
    interface Presenter extends BasePresenter {

        void register(User user);
    }

    interface View extends BaseView<Presenter> {
        void onUserRegistered(User user);

        void showNetwork500Error();

        void showNetworkTimeoutError();

        void showNetwork502Error();

        void showSslError();

        void showNetworkDefaultError();

        void showClaim400Error();
    }
}
