/*
 * Declares the three form-encoded POST calls of registration, each sending a version number:
 * enrolling the phone claim, asking for an activation code, and binding the device, whose answer
 * carries its secret key.
 */
package alrinia.mobileToken.data.remote;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The bank's registration API.
 */
public interface ApiService {
	@FormUrlEncoded
	@POST("claims")
	Call<ResponseBody> enrollClaim(@Field("claimType") String claimType,
			@Field("claimValue") String claimValue, @Field("version") int version);

	@FormUrlEncoded
	@POST("activation-codes")
	Call<ResponseBody> sendActivationCode(@Field("id") String id,
			@Field("phoneNumber") String phoneNumber, @Field("version") int version);

	/**
	 * Only bind has its body parsed, into BindDeviceResponse; the other two calls hand back the
	 * raw body.
	 */
	@FormUrlEncoded
	@POST("bind")
	Call<BindDeviceResponse> bind(@Field("id") String id, @Field("phoneNumber") String phoneNumber,
			@Field("deviceId") String deviceId, @Field("activationCode") String activationCode,
			@Field("version") int version);
}
