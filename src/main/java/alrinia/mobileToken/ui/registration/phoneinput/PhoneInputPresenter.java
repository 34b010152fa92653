/*
 * Builds the registration phone number from the dial code and the typed number, stores it in the
 * shared User instance and passes that user back to the view.
 */
package alrinia.mobileToken.ui.registration.phoneinput;

import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.util.StringHelper;

public class PhoneInputPresenter implements PhoneInputContract.Presenter {

    private PhoneInputContract.View view;

    PhoneInputPresenter(PhoneInputContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void submitPhoneNumber(String countryCode, String phoneNumber) {
        String normalizedNumber = StringHelper.normalizeDigits(phoneNumber);
        // Drop the leading zero, in whichever digits it was typed, before prefixing the country code
        if (normalizedNumber.charAt(0) == '0') {
            normalizedNumber = normalizedNumber.substring(1);
        }
        // For example, if normalization gives "09123456789" and the dial code is "+98", the stored
        // number is "+989123456789".
        phoneNumber = countryCode + normalizedNumber;
        User user = User.getInstance();
        user.setPhoneNumber(phoneNumber);
        view.showUser(user);
    }
}
