/*
 * Holds the bind answer, whose one field Gson fills from "secretKey".
 */
package alrinia.mobileToken.data.remote;

import com.google.gson.annotations.SerializedName;

public class BindDeviceResponse {
	/**
	 * The device's secret key, Base64.
	 */
	@SerializedName("secretKey")
	private String secretKey;

	public String getSecretKey() {
		return secretKey;
	}
}
