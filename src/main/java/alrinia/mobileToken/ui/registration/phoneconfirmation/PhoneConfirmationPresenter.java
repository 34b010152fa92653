/*
 * Sends the two registration requests through Retrofit and turns each outcome into a call on the
 * view. One request asks the server for a new activation code; the other binds the device using
 * that code. The constructor links itself to the view through setPresenter. Each request shows
 * progress before it is queued and hides it in both callbacks. After a successful bind, the secret
 * key from the response is stored in SecurePreference, and only then are the user's store and
 * record saved and the view told that registration is complete.
 */
package alrinia.mobileToken.ui.registration.phoneconfirmation;

import com.lantefen.helpdroid.device.DeviceUtil;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.data.remote.ApiClient;
import alrinia.mobileToken.data.remote.BindDeviceResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneConfirmationPresenter implements PhoneConfirmationContract.Presenter {

    private PhoneConfirmationContract.View view;

    PhoneConfirmationPresenter(PhoneConfirmationContract.View registerView) {
        this.view = registerView;
        this.view.setPresenter(this);
    }


    @Override
    public void requestActivationCode(User user) {
        view.showProgress();
        Call<ResponseBody> activationCodeReq = ApiClient.getApiService().sendActivationCode(user.getId(), user.getPhoneNumber(), 1);
        activationCodeReq.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 200 restarts the countdown. 400, 500 and 502 show their own messages
                // without re-enabling resend. Any other status, for example 404, re-enables resend
                // and shows the generic network error.
                switch (response.code()) {
                    case 200:
                        view.restartResendTimer();
                        break;
                    case 400:
                        view.showBadRequestError();
                        break;
                    case 500:
                        view.showServerError();
                        break;
                    case 502:
                        view.showBadGatewayError();
                        break;
                    default:
                        view.enableResend();
                        view.showNetworkError();
                        break;
                }
                // Progress is hidden after every status, including the ones that show an error.
                view.hideProgress();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                view.hideProgress();
                view.enableResend();
                // Failures without an HTTP response land here. SSLException also covers its
                // subclasses, such as handshake failures, so they all show the SSL message.
                if (t instanceof SocketTimeoutException) {
                    view.showTimeoutError();
                } else if (t instanceof SSLException) {
                    view.showSslError();
                } else {
                    view.showNetworkError();
                }
            }
        });
    }

    @Override
    public void bindDevice(User user) {
        view.showProgress();
        // The bind request carries the user id, phone number, device name from DeviceUtil and the
        // activation code that the fragment stored on the user.
        Call<BindDeviceResponse> bindDeviceReq = ApiClient.getApiService().bind(user.getId(), user.getPhoneNumber(), DeviceUtil.getDeviceName(), user.getActivationCode(), 1);
        bindDeviceReq.enqueue(new Callback<BindDeviceResponse>() {
            @Override
            public void onResponse(Call<BindDeviceResponse> call, Response<BindDeviceResponse> response) {
                switch (response.code()) {
                    case 200:
                        // Store the received secret first, then persist the registered user
                        if (SecurePreference.getInstance().replaceValue("SECRET_KEY", response.body().getSecretKey().trim())) {
                            // Because of short-circuiting, user.save() runs only if the store
                            // commit succeeded. If either returns false, the generic network error
                            // is shown and registration does not complete.
                            if (user.getStore().commit() && user.save()) {
                                view.onRegistrationComplete();
                            } else {
                                view.showNetworkError();
                            }
                        } else {
                            // If the secret could not be stored, nothing about the user is saved
                            // and the bad-request message is shown.
                            view.showBadRequestError();
                        }
                        break;
                    case 400:
                        view.showBadRequestError();
                        break;
                    case 500:
                        view.showServerError();
                        break;
                    case 502:
                        view.showBadGatewayError();
                        break;
                    // Unlike the code request, no branch here re-enables anything; the user can
                    // simply submit the code again.
                    default:
                        view.showNetworkError();
                        break;
                }
                view.hideProgress();
            }

            @Override
            public void onFailure(Call<BindDeviceResponse> call, Throwable t) {
                view.hideProgress();
                if (t instanceof SocketTimeoutException) {
                    view.showTimeoutError();
                } else if (t instanceof SSLException) {
                    view.showSslError();
                } else {
                    view.showNetworkError();
                }
            }
        });
    }


}
