package alrinia.mobileToken;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import alrinia.mobileToken.data.local.PlainElement;
import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.splash.SplashActivity;
import alrinia.mobileToken.util.NavigationDrawerUtil;
import alrinia.mobileToken.util.ScreenLocker;

/** Starts the app as a fresh install does and reaches its states through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PASSWORD = "Abcdef1@";
    protected static final String CARD = "6037991234567890";
    protected ActivityController<MainActivity> main;

    @Before
    public void freshApp() throws Exception {
        // The app keeps its singletons in statics, which outlive Robolectric's per-test application.
        for (Class<?> c : new Class<?>[]{User.class, NavigationDrawerUtil.class, ScreenLocker.class,
                SecurePreference.class, PlainElement.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Material's snackbar queue is a static too; a snackbar left current by the last test would queue this one's.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
        MainActivity.registered = false;
        MainActivity.locked = false;
        SplashActivity.isEagleCaller = false;
        SplashActivity.cardRequestNumber = null;
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity after the introduction was seen. */
    protected MainActivity startMain() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("first_start", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    protected Fragment shown() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends View> T view(int id) {
        return main.get().findViewById(id);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the snackbar on screen run out, so that the next one shows at once: Material holds a
     * snackbar that waits behind another only weakly, and a garbage collection drops it.
     */
    protected static void snackbarRunsOut() {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    /** The state that phone confirmation leaves after a bind: password, device key and user. */
    protected static byte[] register(int authenticationType, String password) {
        PlainElement.storePassword(password);
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        SecurePreference.getInstance().replaceValue("SECRET_KEY", Base64.encodeToString(key, Base64.URL_SAFE | Base64.NO_WRAP));
        Authentication authentication = Authentication.load();
        authentication.setAuthenticationType(authenticationType);
        authentication.setDeviceId(password);
        User user = User.getInstance();
        user.setPhoneNumber("+989123456789");
        user.setAuthentication(authentication);
        user.getStore().commit();
        user.save();
        return key;
    }
}
