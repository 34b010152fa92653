/*
 * Checks the encrypted key-value store that SecurePreference keeps in named shared-preference
 * files. Each test registers a user, writes values with importKey, then compares the raw file
 * content with what loadKeyData returns. setStoreName must come before each import or load,
 * because it picks the file the shared instance reads and writes. rekeyAll is then checked to
 * carry both stores written here over to a new password.
 */
package alrinia.mobileToken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import java.util.Map;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.Authentication;

public class SecureStoreTest extends AppTest {
    /**
     * Reads a store file directly through Android's shared preferences, bypassing
     * SecurePreference, so a test sees the stored form of each value.
     */
    private static Map<String, ?> raw(String store) {
        return context().getSharedPreferences(store, Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void valuesAreStoredEncryptedAndReadOnlyWithTheirKey() {
        register(0, PASSWORD);
        SecurePreference store = SecurePreference.getInstance();
        store.setStoreName("MT-CARDS");
        store.importKey(CARD, "plain value");
        // The raw entry must not contain the plaintext; String.valueOf turns a missing entry into
        // "null", so this line cannot throw.
        assertFalse(String.valueOf(raw("MT-CARDS").get(CARD)).contains("plain value"));
        assertEquals("plain value", new String(store.loadKeyData(CARD)));
        // Deriving a master key from another password switches the store's key, so the old entry
        // must either fail to load (null) or decode to something other than the plaintext.
        store.deriveMasterKey("Other1@pw".getBytes(), null);
        byte[] other = store.loadKeyData(CARD);
        assertFalse(other != null && new String(other).equals("plain value"));
    }

    @Test
    public void reKeyingKeepsEveryValueAndOnlyTheNewPasswordVerifies() {
        register(0, PASSWORD);
        SecurePreference store = SecurePreference.getInstance();
        store.setStoreName("MT-TOKENS");
        store.importKey(CARD + "-01", "token message");
        store.setStoreName("MT-CARDS");
        store.importKey(CARD, "0");
        store.restoreSecretKey();
        // The secret key read here is compared after rekeyAll, which must keep it byte for byte.
        byte[] secret = store.getSecretKey();
        Object before = raw("MT-TOKENS").get(CARD + "-01");
        assertTrue(Authentication.verifyKey(PASSWORD.getBytes()));

        // After re-keying, the raw MT-TOKENS entry must differ, yet both stores still decode to
        // their original values, and only the new password verifies.
        store.rekeyAll("Newpass1#".getBytes());
        assertNotEquals(before, raw("MT-TOKENS").get(CARD + "-01"));
        assertTrue(Authentication.verifyKey("Newpass1#".getBytes()));
        assertFalse(Authentication.verifyKey(PASSWORD.getBytes()));
        store.setStoreName("MT-TOKENS");
        assertEquals("token message", new String(store.loadKeyData(CARD + "-01")));
        store.setStoreName("MT-CARDS");
        assertEquals("0", new String(store.loadKeyData(CARD)));
        store.restoreSecretKey();
        assertArrayEquals(secret, store.getSecretKey());
    }
}
