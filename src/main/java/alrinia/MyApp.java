/*
 * Application subclass that exposes itself through a static accessor once created, keeps a static
 * LocaleManager that is reapplied on every configuration change, and sets up Firebase Analytics
 * and vector-resource support at startup.
 */
package alrinia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;

import alrinia.mobileToken.util.LocaleManager;

public class MyApp extends Application {
        private static MyApp instance;
        public static LocaleManager localeManager;
        private static FirebaseAnalytics analytics;

        public static MyApp getInstance() {
                return instance;
        }

        public FirebaseAnalytics getAnalytics() {
                return analytics;
        }

        @Override
        protected void attachBaseContext(Context base) {
                // Created before the base context is attached, so localeManager is already
                // non-null when onConfigurationChanged runs.
                localeManager = new LocaleManager();
                super.attachBaseContext(base);

                MultiDex.install(this);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                localeManager.setLocale(this);
        }

        @Override
        public void onCreate() {
                super.onCreate();
                // Must be assigned before the analytics call below, which reads it back through
                // getInstance; until this line getInstance returns null.
                instance = this;

                analytics = FirebaseAnalytics.getInstance(MyApp.getInstance());

                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
}
