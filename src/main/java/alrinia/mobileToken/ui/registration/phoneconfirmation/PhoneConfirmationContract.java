/*
 * Pairs the phone confirmation screen with its presenter: for a user, the presenter requests an
 * activation code or binds the device, and reports back through the view's progress, completion,
 * resend-timer and per-failure error callbacks.
 */
package alrinia.mobileToken.ui.registration.phoneconfirmation;

import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.ui.base.BasePresenter;

public interface PhoneConfirmationContract {
    interface Presenter extends BasePresenter {
        void requestActivationCode(User user);

        void bindDevice(User user);
    }

    interface View {
        void setPresenter(Presenter presenter);

        void showProgress();

        void hideProgress();

        void onRegistrationComplete();

        void restartResendTimer();

        void enableResend();

        void showBadRequestError();

        void showServerError();

        void showBadGatewayError();

        void showTimeoutError();

        void showSslError();

        void showNetworkError();
    }
}
