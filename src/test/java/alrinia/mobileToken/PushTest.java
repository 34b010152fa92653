/*
 * Tests how FirebaseMessagingServiceHelper turns an incoming push into one notification and where
 * tapping it leads. tap builds the message's data bundle and delivers it to the service. It checks
 * that exactly one notification was posted, with its channel, title and text, and returns the
 * intent saved in its content PendingIntent.
 */
package alrinia.mobileToken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import alrinia.mobileToken.data.service.FirebaseMessagingServiceHelper;
import alrinia.mobileToken.ui.splash.SplashActivity;

public class PushTest extends AppTest {
    private Intent tap(String update, String body) {
        Bundle data = new Bundle();
        // The gcm.n. keys give the message a notification part with this body; when body is null
        // the message carries only data.
        if (body != null) {
            data.putString("gcm.n.e", "1");
            data.putString("gcm.n.body", body);
        }
        if (update != null) data.putString("update", update);
        Robolectric.setupService(FirebaseMessagingServiceHelper.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("1", notification.getChannelId());
        assertEquals(context().getString(R.string.app_name), shadowOf(notification).getContentTitle());
        // The text must equal body, so a data-only message's notification has null text.
        assertEquals(body, shadowOf(notification).getContentText());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void updateLinkOpensIt() {
        // An update link becomes an ACTION_VIEW intent on that same address.
        Intent intent = tap("https://example.org/update", "body text");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/update", intent.getDataString());
    }

    @Test
    public void dataOnlyUpdateLinkIsPosted() {
        // A data-only message with a link still posts a notification that opens it.
        assertEquals("https://example.org/update", tap("https://example.org/update", null).getDataString());
    }

    @Test
    public void plainMessageOpensApp() {
        // Without an update link, the tap opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), tap(null, "body text").getComponent().getClassName());
    }
}
