/*
 * Exposes a public static dexProtected flag, initially false, and checkProtection(Context).
 */
package alrinia.mobileToken.util;

import android.content.Context;

public class DexProtectorChecker {
    public static boolean dexProtected = false;

    public static void checkProtection(Context context) {
    }
}
