package alrinia.mobileToken.data.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lantefen.helpdroid.device.DeviceUtil;

import alrinia.MyApp;
import alrinia.mobileToken.R;
import alrinia.mobileToken.data.exception.NoConnectivityException;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds, once, the client of the bank's API at the address of the {@code api_base_url} setting.
 */
public class ApiClient {
	private static ApiService apiService;

	public static ApiService getApiService() {
		if (apiService == null) {
			Context context = MyApp.getInstance().getApplicationContext();
			// a request without a network fails at once
			OkHttpClient client = new OkHttpClient.Builder()
					.addInterceptor(chain -> {
						if (!DeviceUtil.isNetworkAvailable(context)) {
							throw new NoConnectivityException();
						}
						return chain.proceed(chain.request());
					})
					.build();
			apiService = new Retrofit.Builder()
					.baseUrl(context.getString(R.string.api_base_url))
					.client(client)
					// answers reach the screens on the main thread, as on a device
					.callbackExecutor(new Handler(Looper.getMainLooper())::post)
					.addConverterFactory(GsonConverterFactory.create())
					.build()
					.create(ApiService.class);
		}
		return apiService;
	}
}
