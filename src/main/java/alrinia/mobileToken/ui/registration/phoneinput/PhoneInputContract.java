/*
 * Pairs the phone-input presenter, which receives a dial code and a number, with a view that
 * receives the resulting User.
 */
package alrinia.mobileToken.ui.registration.phoneinput;

import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.ui.base.BasePresenter;
import alrinia.mobileToken.ui.base.BaseView;

public interface PhoneInputContract {
    interface Presenter extends BasePresenter {
        void submitPhoneNumber(String countryPhoneCode, String phoneNumber);
    }

    interface View extends BaseView<Presenter> {
        void showUser(User user);
    }
}
