/*
 * Lazily created singleton. It prints each exception's stack trace, reports the exception to
 * Crashlytics, and forwards named events with a Bundle to the analytics object held by MyApp.
 */
package alrinia.mobileToken.util;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import alrinia.MyApp;

public class Logger {
    private static Logger instance;

    private Logger() {

    }

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void logException(Exception ex) {
        ex.printStackTrace();
        Crashlytics.logException(ex);
    }

    public void logEvent(String name, Bundle bundle) {
        MyApp.getInstance().getAnalytics().logEvent(name, bundle);
    }
}
