package alrinia.mobileToken.data.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantefen.helpdroid.device.DeviceUtil;

import alrinia.MyApp;

/**
 * The user being registered, or the registered one. Its claim is its phone number; its data
 * lives in the preference store "MT-USER", and its token, the id under which the device was bound,
 * is written there only when the registration completes.
 */
public class User {
	private static User instance;

	private String phoneNumber;
	private String activationCode;
	private String token;
	private Authentication authentication;
	private SharedPreferences.Editor store;

	public static User getInstance() {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}

	private static SharedPreferences getPreferences() {
		return MyApp.getInstance().getApplicationContext()
				.getSharedPreferences("MT-USER", Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored user; its token is null while the device is not bound
	 */
	public static User load() {
		SharedPreferences preferences = getPreferences();
		User user = new User();
		user.phoneNumber = preferences.getString("PHONE_NUMBER", null);
		user.token = preferences.getString("TOKEN", null);
		return user;
	}

	/**
	 * @return the editor holding this user's pending values; commit writes them
	 */
	public SharedPreferences.Editor getStore() {
		if (store == null) {
			store = getPreferences().edit();
		}
		return store;
	}

	/**
	 * Record the device as bound and keep the user's authentication.
	 *
	 * @return true if both are stored
	 */
	public boolean save() {
		token = getId();
		return authentication.save() && getStore().putString("TOKEN", token).commit();
	}

	public String getId() {
		return DeviceUtil.getDeviceId(MyApp.getInstance().getApplicationContext());
	}

	public String getToken() {
		return token;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		getStore().putString("PHONE_NUMBER", phoneNumber);
	}

	public String getClaimType() {
		return "phone";
	}

	public String getClaimValue() {
		return phoneNumber;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public Authentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(Authentication authentication) {
		this.authentication = authentication;
	}
}
