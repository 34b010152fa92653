/*
 * Copies text to the system clipboard as a plain-text clip with an empty label; if the clipboard
 * service is unavailable, nothing happens.
 */
package alrinia.mobileToken.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }
}
