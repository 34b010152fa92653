/*
 * Sends a text through the default SmsManager, split by divideMessage so a long body goes as one
 * multipart message. Without SEND_SMS permission nothing is sent, and a SecurityException is
 * logged rather than thrown.
 */
package alrinia.mobileToken.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SmsUtil {
    public static void sendSms(Context context, String body, String merchantPhone) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                SmsManager smsManager = SmsManager.getDefault();
                ArrayList<String> parts = smsManager.divideMessage(body);
                smsManager.sendMultipartTextMessage(merchantPhone, null, parts, null, null);
            }
        } catch (SecurityException e) {
            Logger.getInstance().logException(e);
        }
    }
}
