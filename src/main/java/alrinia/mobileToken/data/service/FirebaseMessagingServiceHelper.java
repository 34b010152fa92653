/*
 * Turns each incoming Firebase Cloud Messaging message into one posted notification on channel
 * "1". On Android O and later, that channel is created before the builder is used. The builder
 * gets the app name, the default notification sound and a version-dependent icon and color. The
 * tap action is then chosen from the message's data map. The notification is always posted with id
 * 0, so a newer message replaces the one already shown rather than stacking beside it.
 */
package alrinia.mobileToken.data.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import alrinia.MyApp;
import alrinia.mobileToken.R;
import alrinia.mobileToken.ui.splash.SplashActivity;

@SuppressLint("Registered")
@SuppressWarnings("ConstantConditions")
public class FirebaseMessagingServiceHelper extends FirebaseMessagingService {
    /**
     * NotificationChannel exists only from API 26, which is why the only caller guards this with
     * an SDK check. The id "1" must stay equal to the CHANNEL_ID used by the builder in
     * onMessageReceived, or the notification would target a channel that was never created.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createDefaultChannel() {
        String CHANNEL_ID = "1";
        CharSequence name = "Default Channel";
        String description = "This is default channel";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // This runs on every message. Creating a channel whose id already exists does not add a
        // second channel; the existing one is kept.
        notificationManager.createNotificationChannel(mChannel);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultChannel();
        }
        PendingIntent pendingIntent;
        String CHANNEL_ID = "1";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MyApp.getInstance().getApplicationContext(), CHANNEL_ID);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The default notification ringtone is passed to setSound, which is what plays on pre-O
        // devices. From O on, the channel's own settings govern sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setContentTitle(MyApp.getInstance().getApplicationContext().getString(R.string.app_name))
                .setSound(defaultSoundUri);
        // On Lollipop and later, the builder is given the status_icon drawable and the accent
        // color. Older versions get the launcher mipmap instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.status_icon);
            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        } else {
            mBuilder.setSmallIcon(R.mipmap.launcher);
        }

        // A data message carrying an "update" link opens that link; a message without data opens the app.
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData().containsKey("update")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(remoteMessage.getData().get("update")));
                // FLAG_IMMUTABLE exists only from API 23 (M). Below that, no flags are passed, so
                // the same intent is built either way.
                int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
                pendingIntent =
                        PendingIntent.getActivity(MyApp.getInstance().getApplicationContext(), 0, intent, pendingIntentFlags);
                // A data-only message has no notification part, so no body either.
                mBuilder.setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
                        .setContentIntent(pendingIntent);
            }

        } else {
            // FLAG_ACTIVITY_CLEAR_TOP means that if SplashActivity is already in the task, the
            // activities above it are finished. FLAG_ONE_SHOT lets the pending intent fire only
            // once.
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentText(remoteMessage.getNotification().getBody())
                    .setContentIntent(pendingIntent);
        }
        if (mBuilder.build()!=null) {
            notificationManager.notify(0, mBuilder.build());
        }

    }
}
