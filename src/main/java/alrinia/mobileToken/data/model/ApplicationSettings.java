/*
 * User settings for language, lock-screen timer and SMS warning, saved as Gson JSON under the key
 * "SETTING" in the MT-SETTING file through PlainElement, without encryption. loadSettings returns
 * built-in defaults when nothing has been stored, and those defaults are written only when
 * saveSettings is called.
 */
package alrinia.mobileToken.data.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import alrinia.mobileToken.data.local.PlainElement;

public class ApplicationSettings {
	@SerializedName("language")
	private String language;

	private void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * With a stored record, fields missing from its JSON come back as 0, false or null rather than
	 * as the defaults set below.
	 */
	public static ApplicationSettings loadSettings() {
		Gson gson = new Gson();
		PlainElement.getInstance().setPrefsName("MT-SETTING");
		String settingString = PlainElement.getInstance().getValue("SETTING");
		if(settingString != null) {
			return gson.fromJson(settingString, ApplicationSettings.class);
		}
		ApplicationSettings settings = new ApplicationSettings();
		settings.setLockScreenTimer(60);
		settings.setSmsWarning(false);
		settings.setLanguage("fa");
		return settings;
	}
	@SerializedName("lockScreenTimer")
	private int lockScreenTimer;

	@SerializedName("smsWarning")
	private boolean smsWarning;

	public int getLockScreenTimer() {
		return lockScreenTimer;
	}

	public void setLockScreenTimer(int lockScreenTimer) {
		this.lockScreenTimer = lockScreenTimer;
	}

	public void setSmsWarning(boolean smsWarning) {
		this.smsWarning = smsWarning;
	}

	public boolean isSmsWarning() {
		return smsWarning;
	}

	public boolean saveSettings() {
		Gson gson = new Gson();
		String settingString = gson.toJson(this);
		// PlainElement is a shared singleton, so its file name has to be set immediately before
		// putValue, or the write could land in whichever file was last selected.
		PlainElement.getInstance().setPrefsName("MT-SETTING");
		return PlainElement.getInstance().putValue("SETTING", settingString);
	}

}
