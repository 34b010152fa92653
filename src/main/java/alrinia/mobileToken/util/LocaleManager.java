package alrinia.mobileToken.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import alrinia.mobileToken.data.model.ApplicationSettings;

/**
 * Applies the language of the application settings ("fa" unless another is stored).
 */
public class LocaleManager {

	/**
	 * Set the language on the context's resources and the default locale.
	 *
	 * @return a context in that language
	 */
	public Context setLocale(Context context) {
		Resources resources = context.getResources();
		Configuration configuration = configuration(context);
		Locale.setDefault(configuration.getLocales().get(0));
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return context.createConfigurationContext(configuration);
	}

	/**
	 * @return a context in the language, leaving the given one as it is
	 */
	public Context wrap(Context context) {
		return context.createConfigurationContext(configuration(context));
	}

	private Configuration configuration(Context context) {
		String language = ApplicationSettings.loadSettings().getLanguage();
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(new Locale(language != null ? language : "fa"));
		return configuration;
	}
}
