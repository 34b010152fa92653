// Stand-in for Crashlytics crash reporting: records reported exceptions locally instead of sending them.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {

    private static final List<Throwable> logged = new ArrayList<>();

    public static synchronized void logException(Throwable throwable) {
        logged.add(throwable);
        Log.e("Crashlytics", "Non-fatal exception recorded", throwable);
    }
}
