/*
 * Checks a submitted password or pattern against the stored key and logs the result. On a match,
 * it resets the attempt counter, stores the password, optionally sends an SMS warning and starts
 * the screen locker. On a mismatch, it records an attempt and either locks the app or reports how
 * many attempts remain. The wait dialog is shown first and hidden at the end on every path.
 */
package alrinia.mobileToken.ui.authentication;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lantefen.helpdroid.datetime.ShamsiCalendar;
import com.lantefen.helpdroid.device.DeviceUtil;

import alrinia.mobileToken.data.local.PlainElement;
import alrinia.mobileToken.data.model.ApplicationSettings;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.util.Logger;

public class AuthenticationPresenter implements AuthenticationContract.Presenter {
    private AuthenticationContract.View view;

    AuthenticationPresenter(@NonNull AuthenticationContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Proceeds only when recordAttempt returns true. If the attempt reaches the lock, the view is
     * sent to the lock screen and the event is logged. Otherwise the remaining count is shown; for
     * example, a maximum of 5 with 3 recorded shows 2.
     */
    private void checkAuthenticationLock() {
        if (Authentication.load().recordAttempt()) {
            if (Authentication.load().isLocked()) {
                view.showLockScreen();
                MainActivity.locked =true;
                view.resetInputs();
                Logger.getInstance().logEvent("lock_app",null);
            } else {
                view.showAuthenticationError(Authentication.load().getMaxAttemptsNumber() - Authentication.load().getAttemptsNumber());
            }
        }
    }

    private boolean matchesPassword(String password) {
        // getBytes() with no argument encodes using the platform default charset.
        return Authentication.verifyKey(password.getBytes());
    }

    @Override
    public void verifyAuthentication(String password) {
        view.showWaitDialog();
        boolean matches = matchesPassword(password);
        Bundle bundle = new Bundle();
        bundle.putBoolean("result",matches);
        Logger.getInstance().logEvent("authentication",bundle);
        if (matches) {
            // The success steps run only when resetAttempts returns true.
            if (Authentication.load().resetAttempts()) {
                PlainElement.storePassword(password);
                if (ApplicationSettings.loadSettings().isSmsWarning()) {
                    String phoneNumber = User.load().getPhoneNumber();
                    String lineBreak = "\n";
                    // The SMS text is a newline, the ShamsiCalendar.getCurrentDate() result, another newline
                    // and the DeviceUtil.getDeviceName() result.
                    String text = lineBreak + ShamsiCalendar.getCurrentDate() + lineBreak + DeviceUtil.getDeviceName();
                    view.sendAuthenticationSms(text, phoneNumber);
                }
                view.startScreenLocker();
                view.onAuthenticationSuccess();
            }
        } else {
            checkAuthenticationLock();
        }
        // Runs for matches and mismatches alike, balancing the showWaitDialog call at the start.
        view.hideWaitDialog();
    }
}
