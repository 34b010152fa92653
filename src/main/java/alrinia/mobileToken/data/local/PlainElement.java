package alrinia.mobileToken.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import alrinia.MyApp;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.util.Logger;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class PlainElement {
	private static PlainElement instance = null;
	private String prefsName;

	private PlainElement() {
	}

	public static PlainElement getInstance() {
		if(instance == null) {
			instance = new PlainElement();
		}
		return instance;
	}

	/**
	 * Derive a new master key from the given password and store it as salt
	 * together with the SHA-512 hash of the password.
	 *
	 * @param password user password
	 *
	 * @return true if both records are stored, false otherwise
	 */
	public static boolean storePassword(String password) {
		PlainElement.getInstance().setPrefsName("MT-PLAIN_RECORDS");
		String encodedSalt = PlainElement.getInstance().getValue("SALT");
		byte[] salt = null;
		if (encodedSalt != null) {
			salt = Base64.decode(encodedSalt, Base64.DEFAULT);
		}
		byte[] masterKey = SecurePreference.getInstance().deriveMasterKey(password.getBytes(), salt);

		PlainElement.getInstance().setPrefsName("MT-PLAIN_RECORDS");
		boolean isSaltStored = PlainElement.getInstance().putValue("SALT", Base64.encodeToString(masterKey, Base64.DEFAULT));
		boolean isKeyPassStored = PlainElement.getInstance().putValue("KEY_PASS",
				Base64.encodeToString(Authentication.digest(password.getBytes(), "SHA-512"), Base64.DEFAULT));
		return isSaltStored && isKeyPassStored;
	}

	public boolean remove(String key) {
		SharedPreferences pref = MyApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.remove(key);
		return editor.commit();
	}

	public boolean putValue(String id, String data) {
		SharedPreferences pref = MyApp.getInstance().getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		JSONObject recordObject = new JSONObject();
		try {
			recordObject.put("value", data);
		} catch (JSONException e) {
			Logger.getInstance().logException(e);
		}
		editor.putString(id, recordObject.toString());
		return editor.commit();
	}

	/**
	 * Encrypt data value with the plain key and push related record into store
	 * using key as identifier. If storing succeeded, true will be returned,
	 * otherwise false.
	 *
	 * @param key data key
	 * @param data data to store
	 * @param iv initialization vector of encryption algorithm
	 *
	 * @return true if store is successful, false otherwise.
	 */
	public boolean putEncrypted(String key, String data, byte[] iv) {
		SharedPreferences pref = MyApp.getInstance().getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		if (iv != null) {
			String encrypted = SecurePreference.getInstance().encrypt(data, "PLAIN_KEY",
					"AES/CBC/PKCS5Padding", iv);

			JSONObject recordObject = new JSONObject();
			try {
				recordObject.put("value", encrypted);
				recordObject.put("iv", Base64.encodeToString(iv, Base64.DEFAULT));
			} catch (JSONException e) {
				Logger.getInstance().logException(e);
			}
			editor.putString(key, recordObject.toString());
			return editor.commit();
		}

		return false;
	}

	/**
	 * Load the value stored under specific key and decrypt it if it was
	 * stored encrypted.
	 *
	 * @param key target key
	 *
	 * @return the stored value. If key doesn't exist into store or any error
	 * occurred, {@code null} value will be returned.
	 */
	public String getValue(String key) {
		SharedPreferences pref = MyApp.getInstance().getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		JSONObject recordObject = null;
		if(pref.getString(key, null) == null) {
			return null;
		}
		try {
			recordObject = new JSONObject(pref.getString(key, null));
		} catch (JSONException e) {
			Logger.getInstance().logException(e);
		}
		if(recordObject == null) {
			return null;
		}
		if(recordObject.length() > 1) {
			try {
				String encrypted = recordObject.getString("value");
				byte[] iv = Base64.decode(recordObject.getString("iv"), Base64.DEFAULT);
				return new String(SecurePreference.getInstance().decrypt(encrypted, "PLAIN_KEY",
						"AES/CBC/PKCS5Padding", iv));
			} catch (JSONException e) {
				Logger.getInstance().logException(e);
			}
		}
		try {
			return recordObject.getString("value");
		} catch (JSONException e) {
			Logger.getInstance().logException(e);
		}
		return null;
	}

	public void setPrefsName(String prefsName) {
		this.prefsName = prefsName;
	}
}
