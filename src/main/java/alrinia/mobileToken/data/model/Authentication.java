/*
 * Holds the attempt counter, authentication type and attempt limit, serialized by Gson and stored
 * in MT-AUTHENTICATION encrypted under the "PLAIN_KEY" alias. load and save first derive that key
 * from the device ID with PBKDF2WithHmacSHA1 (5000 iterations, 256 bits) and the salt in
 * SALT_PLAIN, and only then read or write the record. The static verifyKey compares the SHA-512
 * digest of a key with KEY_PASS in MT-PLAIN_RECORDS. Every PlainElement access resets the shared
 * prefs name first.
 */
package alrinia.mobileToken.data.model;

import com.lantefen.helpdroid.device.DeviceUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import alrinia.MyApp;
import alrinia.mobileToken.data.local.PlainElement;
import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.util.Logger;
import android.util.Base64;

/**
 * Class Authentication associated to authentication element of the mobileToken
 * application. Encapsulate every needed information required for user verification.
 */
public class Authentication {
	@SerializedName("attemptsNumber")
	private int attemptsNumber;

	@SerializedName("authenticationType")
	private int authenticationType;

	/**
	 * transient keeps Gson from writing or reading this field, so a loaded instance has a null
	 * deviceId until setDeviceId is called.
	 */
	private transient String deviceId;

	/**
	 * Holds the limit of 5 for new instances; a stored record replaces it with its own saved
	 * value.
	 */
	@SerializedName("maxAttemptsNumber")
	private int maxAttemptsNumber = 5;

	public static boolean verifyKey(byte[] key) {
		PlainElement.getInstance().setPrefsName("MT-PLAIN_RECORDS");
		byte[] storedKey = Base64.decode(PlainElement.getInstance().getValue("KEY_PASS"), Base64.DEFAULT);
		// Compares content, so the result is true only when the SHA-512 digest of key matches the
		// stored KEY_PASS byte for byte.
		return Arrays.equals(storedKey, Authentication.digest(key, "SHA-512"));
	}

	/**
	 * Returns null, after logging, when the named algorithm is not available.
	 */
	public static byte[] digest(byte[] data, String algorithm) {
		byte[] digest = null;
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance(algorithm);
			sha.update(data);
			digest = sha.digest();
		} catch (NoSuchAlgorithmException e) {
			Logger.getInstance().logException(e);
		}
		return digest;
	}

	public void setAuthenticationType(int authenticationType) {
		this.authenticationType = authenticationType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Increase number of authentication attempts by 1.
	 *
	 * @return true if data recorded successfully or false otherwise
	 */
	public boolean recordAttempt() {
		// The in-memory count stays incremented even if save fails.
		attemptsNumber++;
		return save();
	}

	public int getAttemptsNumber() {
		return attemptsNumber;
	}

	public int getAuthenticationType() {
		return authenticationType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getMaxAttemptsNumber() {
		return maxAttemptsNumber;
	}

	public boolean isLocked() {
		// Locked once attempts reach the limit: with a limit of 5, a count of 4 is unlocked and a
		// count of 5 is locked.
		return !(attemptsNumber < maxAttemptsNumber);
	}

	public static Authentication load() {
		PlainElement.getInstance().setPrefsName("MT-PLAIN_RECORDS");
		String deviceId = DeviceUtil.getDeviceId(MyApp.getInstance().getApplicationContext());
		String encodedSalt = PlainElement.getInstance().getValue("SALT_PLAIN");
		// Derivation runs here only when a salt already exists; the bytes returned are written
		// back under SALT_PLAIN.
		if (encodedSalt != null) {
			byte[] salt = Base64.decode(encodedSalt, Base64.DEFAULT);
			byte[] derivedKey = SecurePreference.getInstance().deriveKey(deviceId.getBytes(), salt,
					"PBKDF2WithHmacSHA1", "AES", 5000,
					256, "PLAIN_KEY");
			if(derivedKey != null) {
				PlainElement.getInstance().setPrefsName("MT-PLAIN_RECORDS");
				PlainElement.getInstance().putValue("SALT_PLAIN", Base64.encodeToString(derivedKey, Base64.DEFAULT));
			}
		}
		PlainElement.getInstance().setPrefsName("MT-AUTHENTICATION");
		// The stored record has both "value" and "iv", so getValue decrypts it with PLAIN_KEY
		// before Gson parses it.
		String authenticationStr = PlainElement.getInstance().getValue("AUTHENTICATION");
		if(authenticationStr != null) {
			Gson gson = new Gson();
			return gson.fromJson(authenticationStr, Authentication.class);
		}
		// A new instance has zero attempts, type 0 and a limit of 5.
		return new Authentication();
	}

	public boolean save() {
		Gson gson = new Gson();
		String jsonStr = gson.toJson(this);
		byte[] iv;
		SecurePreference.getInstance().setStoreName("MT-AUTHENTICATION");
		try {
			PlainElement.getInstance().setPrefsName("MT-PLAIN_RECORDS");
			String deviceId = DeviceUtil.getDeviceId(MyApp.getInstance().getApplicationContext());
			String encodedSalt = PlainElement.getInstance().getValue("SALT_PLAIN");
			byte[] salt = null;
			if (encodedSalt != null) {
				 salt = Base64.decode(encodedSalt, Base64.DEFAULT);
			}
			// Unlike load, save derives the key even without a stored salt, passing a null salt on
			// the first save.
			byte[] derivedKey = SecurePreference.getInstance().deriveKey(deviceId.getBytes(), salt,
					"PBKDF2WithHmacSHA1", "AES", 5000,
					256, "PLAIN_KEY");
			if(derivedKey != null) {
				PlainElement.getInstance().setPrefsName("MT-PLAIN_RECORDS");
				PlainElement.getInstance().putValue("SALT_PLAIN", Base64.encodeToString(derivedKey, Base64.DEFAULT));
			}
			// A fresh 16-byte IV is used for each save and stored inside the encrypted record.
			iv = SecurePreference.getInstance().generateRandomBytes(16);
			PlainElement.getInstance().setPrefsName("MT-AUTHENTICATION");
			 return PlainElement.getInstance().putEncrypted("AUTHENTICATION", jsonStr, iv);
		} catch (Exception e) {
			Logger.getInstance().logException(e);
			return false;
		}
	}

	/**
	 * Reset number of authentication attempts to 0.
	 *
	 * @return true if data recorded successfully or false otherwise
	 */
	public boolean resetAttempts() {
		attemptsNumber = 0;
		return save();
	}
}
