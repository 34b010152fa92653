/*
 * Singleton SecureElement backed by SharedPreferences files, where the inherited storeName picks
 * the file. Each record is a JSON object holding a Base64 IV and a value encrypted under the
 * "MASTER_KEY" alias with AES/CBC/PKCS5Padding. Because storeName lives on the shared instance,
 * callers set it before each load, import or delete. rekeyAll decrypts every token, key and card
 * record with the current master key, derives a new master key, rewrites SALT and KEY_PASS in
 * MT-PLAIN_RECORDS, and then re-imports every record under the new key.
 */
package alrinia.mobileToken.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alrinia.MyApp;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.util.Logger;
import alrinia.security.devices.SecureElement;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurePreference extends SecureElement {
	private static SecurePreference instance = null;

	private SecurePreference() {
	}

	/**
	 * Returns every entry of the named preferences file, or an empty map when that file has none.
	 */
	private Map<String, ?> getPrefsMap(String prefsName) {
		return MyApp.getInstance().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getAll();
	}

	public static SecurePreference getInstance() {
		if(instance == null) {
			instance = new SecurePreference();
		}
		return instance;
	}

	/**
	 * Lists the raw file names in the app's shared_prefs directory, with their ".xml" extension,
	 * or returns an empty array when the directory does not exist yet.
	 */
	private String[] listPrefsFiles() {
		File appDir = new File(MyApp.getInstance().getApplicationContext().getApplicationInfo().dataDir
				+ "/shared_prefs");
		if (appDir.exists() && appDir.isDirectory()) {
			return appDir.list();
		}
		return new String[0];
	}

	/**
	 * Returns the entry keys of the file named by the current storeName, or an empty list when
	 * that file has no entries.
	 */
	@Override
	public List<String> listKeyNames() {
		List<String> names = new ArrayList<>();
		Map<String, ?> preferences = MyApp.getInstance().getApplicationContext()
				.getSharedPreferences(storeName, Context.MODE_PRIVATE).getAll();
		for(Map.Entry e : preferences.entrySet()) {
			names.add((String)e.getKey());
		}
		return names;
	}

	/**
	 * Removes the key from the current store and returns the result of the synchronous commit.
	 */
	@Override
	public boolean deleteKey(String key) {
		SharedPreferences pref = MyApp.getInstance().getApplicationContext()
				.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.remove(key);
		return editor.commit();
	}

	/**
	 * Encrypt and store imported key, into preference to access at later time using
	 * related key identifier, which is always an string. If successfully done, true will be
	 * returned, otherwise false.
	 *
	 * @param key identifier of {@code keyData} element
	 * @param keyData key content data
	 *
	 * @return true if importing key is successful, otherwise false.
	 */
	@Override
	public boolean importKey(String key, String keyData) {
		byte[] iv;
		// A fresh 16-byte IV, one AES block, is drawn for each write, so the same keyData encrypts
		// differently every time; the IV is stored next to the ciphertext because loadKeyData
		// needs it to decrypt.
		iv = generateRandomBytes(16);

		String encrypted;
		encrypted = encrypt(keyData, "MASTER_KEY", "AES/CBC/PKCS5Padding", iv);

		SharedPreferences pref = MyApp.getInstance().getApplicationContext()
				.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		JSONObject recordObject = new JSONObject();
		try {
			recordObject.put("value", encrypted);
			recordObject.put("iv", Base64.encodeToString(iv, Base64.DEFAULT));
		} catch (JSONException e) {
			Logger.getInstance().logException(e);
		}
		// Overwrites any earlier record stored under the same key.
		editor.putString(key, recordObject.toString());
		return editor.commit();
	}

	/**
	 * Every record is decrypted into memory before deriveMasterKey replaces the master key,
	 * because once the key changes the old ciphertexts could no longer be read. Returns the new
	 * master key.
	 */
	public byte[] rekeyAll(byte[] key) {
		Map<String, Map<String, String>> files = new HashMap<>();
		for(String file : listPrefsFiles()) {
			if( (!file.startsWith("MT-TOKENS")) && (!file.startsWith("MT-KEYS")) && (!file.startsWith("MT-CARDS"))) {
				continue;
			}
			// getSharedPreferences takes a name without the extension, so "MT-KEYS.xml" becomes
			// "MT-KEYS".
			if(file.endsWith(".xml")) {
				file = file.substring(0, file.length() - 4);
			}
			Map<String, ?> entries = getPrefsMap(file);
			Map<String, String> data = new HashMap<>();
			for (Map.Entry e : entries.entrySet()) {
				// Points the shared store at this file so that loadKeyData reads the entry from
				// the file being scanned.
				this.getInstance().setStoreName(file);
				byte[] keyData = this.getInstance().loadKeyData((String)e.getKey());
				String value = new String(keyData);
				data.put((String) e.getKey(), value);
			}
			files.put(file, data);
		}
		// derive a new master key from the given key
		byte[] masterKey = deriveMasterKey(key, null);
		// reKey PlainElement storage
		PlainElement.getInstance().setPrefsName("MT-PLAIN_RECORDS");
		// SALT receives the new master key in Base64, and KEY_PASS receives the SHA-512 digest of
		// the given key, which Authentication.verifyKey later compares against.
		PlainElement.getInstance().putValue("SALT", Base64.encodeToString(masterKey, Base64.DEFAULT));
		PlainElement.getInstance().putValue("KEY_PASS",
				Base64.encodeToString(Authentication.digest(key, "SHA-512"), Base64.DEFAULT));
		for(String file : files.keySet()) {
			if( (!this.getInstance().storeName.startsWith("MT-TOKENS")) && (!this.getInstance().storeName.startsWith("MT-KEYS")) && (!this.getInstance().storeName.startsWith("MT-CARDS"))) {
				continue;
			}
			// Selects the file before re-importing, so each record goes back into the file it was
			// read from, encrypted under the new master key with a new IV.
			this.getInstance().setStoreName(file);
			for (Map.Entry e : files.get(file).entrySet()) {
				this.getInstance().importKey((String) e.getKey(), (String) e.getValue());
			}
		}
		return masterKey;
	}

	/**
	 * Switches to the store chosen by useDefaultStore and overwrites the record under key with a
	 * newly encrypted value.
	 */
	public boolean replaceValue(String key, String value) {
		super.useDefaultStore();
		return this.importKey(key, value);
	}

	/**
	 * Load key data related to specific key string from cache store and
	 * decrypt it.
	 *
	 * @param key target key data
	 *
	 * @return the resulted key data in raw byte array. If key doesn't exist into
	 * store or any error occurred, {@code null} value will be returned.
	 */
	@Override
	public byte[] loadKeyData(String key) {
		// Returns null when the key is absent, when the record is not valid JSON, or when it lacks
		// "value" or "iv".
		SharedPreferences pref = MyApp.getInstance().getApplicationContext()
				.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		JSONObject recordObject = null;
		if(pref.getString(key, null) == null) {
			return null;
		}
		try {
			recordObject = new JSONObject(pref.getString(key, null));
		} catch (JSONException e) {
			Logger.getInstance().logException(e);
			return null;
		}

		byte[] decrypted;
		try {
			decrypted = decrypt(recordObject.getString("value"), "MASTER_KEY",
					"AES/CBC/PKCS5Padding", Base64.decode(recordObject.getString("iv")
					, Base64.DEFAULT));
		} catch (JSONException e) {
			Logger.getInstance().logException(e);
			return null;
		}
		return decrypted;
	}

	/**
	 * Exceptions thrown by the parent are only logged, so callers are never told that switching
	 * the store failed.
	 */
	@Override
	public void setStoreName(String storeName) {
		try {
			super.setStoreName(storeName);
		} catch (Exception exp) {
			Logger.getInstance().logException(exp);
		}
	}

	@Override
	public boolean restoreSecretKey() {
		return super.restoreSecretKey();
	}

	/**
	 * Removes every entry of the named file in one commit and returns whether that commit
	 * succeeded.
	 */
	public boolean clearPrefsFile(String prefsName) {
		SharedPreferences pref = MyApp.getInstance().getApplicationContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.clear();
		return editor.commit();
	}

	/**
	 * Clears every preferences file whose name starts with "MT"; the last four characters are cut
	 * so that "MT-SETTING.xml" becomes "MT-SETTING".
	 */
	public void clearAllPrefs() {
		for(String file : listPrefsFiles()) {
			if(file.startsWith("MT")) {
				clearPrefsFile(file.substring(0, file.length() - 4));
			}
		}
	}
}
