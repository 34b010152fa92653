package alrinia.mobileToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import alrinia.mobileToken.data.service.FirebaseMessagingServiceHelper;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.intro.IntroActivity;
import alrinia.mobileToken.ui.splash.SplashActivity;

public class MainScreensTest extends AppTest {
    @Test
    public void firstStartShowsIntroAndDoneOpensMain() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        idle();
        androidx.viewpager.widget.ViewPager pager = intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        intro.onDonePressed(null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("first_start", true));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoTimeOffWarns() {
        register(0, PASSWORD);
        Settings.Global.putInt(context().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        startMain();
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushPostsOneNotificationOnChannelOne() {
        android.os.Bundle message = new android.os.Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "نسخه تازه");
        message.putString("update", "https://127.0.0.1/update");
        Robolectric.setupService(FirebaseMessagingServiceHelper.class).onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("1"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("https://127.0.0.1/update", tap.getDataString());
    }
}
