/*
 * MVP contract pairing the authentication screen with the presenter that checks a password or
 * pattern. The view exposes the outcomes the presenter can drive: an error, lock, an SMS warning
 * or success.
 */
package alrinia.mobileToken.ui.authentication;

import alrinia.mobileToken.ui.base.BasePresenter;
import alrinia.mobileToken.ui.base.BaseView;

public interface AuthenticationContract {
    interface Presenter extends BasePresenter {
        void verifyAuthentication(String password);
    }

    interface View extends BaseView<Presenter> {
        void startScreenLocker();

        /**
         * AuthenticationPresenter passes the attempts still left (maximum minus recorded).
         */
        void showAuthenticationError(int remainingAttempts);
        void sendAuthenticationSms(String text, String phoneNumber);

        void onAuthenticationSuccess();

        void resetInputs();

        void showLockScreen();
    }
}
