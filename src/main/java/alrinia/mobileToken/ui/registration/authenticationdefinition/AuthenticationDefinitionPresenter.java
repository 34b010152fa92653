/*
 * Sends the user's claim type and value to the enrollment service asynchronously and turns the
 * reply into calls on the view. A wait dialog is shown before the request and hidden on every
 * reply or failure. The view is fixed at construction, and the constructor hands this presenter to
 * the view through setPresenter.
 */
package alrinia.mobileToken.ui.registration.authenticationdefinition;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

import alrinia.mobileToken.data.local.PlainElement;
import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.data.remote.ApiClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticationDefinitionPresenter implements AuthenticationDefinitionContract.Presenter {
    private AuthenticationDefinitionContract.View view;

    AuthenticationDefinitionPresenter(AuthenticationDefinitionContract.View authenticationView) {
        this.view = authenticationView;
        this.view.setPresenter(this);
    }

    @Override
    public void register(User user) {
        view.showWaitDialog();
        // The user must already carry an Authentication, because a 200 reply reads its device id.
        ApiClient.getApiService().enrollClaim(user.getClaimType(), user.getClaimValue(), 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                switch (response.code()) {
                    case 200:
                        // The secret is stored only after the server accepts the claim, and then
                        // the view is told of success.
                        PlainElement.storePassword(user.getAuthentication().getDeviceId());
                        view.onUserRegistered(user);
                        break;
                    case 400:
                        view.showClaim400Error();
                        break;
                    case 500:
                        view.showNetwork500Error();
                        break;
                    case 502:
                        view.showNetwork502Error();
                        break;
                    // Any other status, for example 404, gets the generic network error.
                    default:
                        view.showNetworkDefaultError();
                }
                view.hideWaitDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                view.hideWaitDialog();
                // Timeouts and SSL failures get their own messages, and any other failure gets the
                // generic one.
                if (t instanceof SocketTimeoutException)
                    view.showNetworkTimeoutError();
                else if (t instanceof SSLException)
                    view.showSslError();
                else view.showNetworkDefaultError();
            }
        });
    }
}
