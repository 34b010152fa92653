/*
 * Imports a token through the import screen and straight through TokenDao. The 128-character
 * message is split: its last 8 characters go in the ATM receipt field, its first 120 in the SMS
 * field. Done checks each part's length before decoding. A cut message, one under another key, or
 * one with a wrong checksum is refused and stores nothing.
 */
package alrinia.mobileToken;

import static bank.BankServer.tokenMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Shadows;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.CardDao;
import alrinia.mobileToken.data.model.TokenDao;
import alrinia.mobileToken.ui.importtoken.ImportTokenFragment;
import alrinia.mobileToken.ui.token.TokenFragment;

public class ImportTokenTest extends TokenAppTest {
    private EditText atm() { return view(R.id.textinputedittext_importtoken_atmpart); }
    private EditText sms() { return view(R.id.textinputedittext_importtoken_smspart); }

    private void done() {
        // The current snackbar runs out first, so that the result snackbar of done shows at once
        // and can be found.
        snackbarRunsOut();
        Shadows.shadowOf(main.get()).clickMenuItem(R.id.menu_done);
        idle();
    }

    @Test
    public void importFromAddCardTile() throws Exception {
        login();
        RecyclerView cards = view(R.id.rvAccount);
        // With no cards, the carousel's first child is the add-card tile, which opens the import
        // screen.
        cards.getChildAt(0).findViewById(R.id.relativelayout_account).performClick();
        idle();
        assertTrue(shown() instanceof ImportTokenFragment);
        // Pass 2, so the token should be stored as CARD + "-02".
        String message = tokenMessage(key, CARD, 2, secret(CARD, 2));
        // The receipt part alone, in lower case, is accepted and prompts for the other part with
        // the sb_token_first_part_message snackbar.
        atm().setText(message.substring(120).toLowerCase());
        idle();
        assertTrue(showsText(R.string.sb_token_first_part_message));
        // Going to drawer item 1 and back to item 3 keeps the receipt part already typed.
        drawer(1);
        drawer(3);
        assertEquals(message.substring(120).toLowerCase(), atm().getText().toString());
        // The SMS field keeps only the 120 message characters out of the surrounding words and
        // line breaks.
        sms().setText("Bank code:\n" + message.substring(0, 120) + "\nvalid 24h");
        assertEquals(message.substring(0, 120), sms().getText().toString());
        done();
        assertTrue(shown() instanceof TokenFragment);
        assertTrue(showsText(R.string.sb_token_successful));
        assertTrue(new TokenDao(SecurePreference.getInstance()).hasToken(CARD + "-02"));
        assertEquals(CARD, new CardDao(SecurePreference.getInstance()).loadCards().get(0).getName());
        drawer(3);
        // After a successful import, the receipt field is empty when the screen opens again.
        assertEquals("", atm().getText().toString());
    }

    @Test
    public void doneChecksEachPartAndRefusesUndecodable() throws Exception {
        login();
        drawer(3);
        TextInputLayout atmLayout = view(R.id.textinputlayout_tokenimport_atmpart);
        TextInputLayout smsLayout = view(R.id.textinputlayout_importtoken_smspart);
        // Seven characters fail the receipt-part length check before anything is decoded.
        atm().setText("ABCDEF1");
        done();
        assertEquals(context().getString(R.string.til_length_receipt_part), atmLayout.getError());
        // This message is encrypted under a key other than the device's, so both parts pass their
        // length checks but it does not decode.
        String message = tokenMessage(new byte[32], CARD, 1, secret(CARD, 1));
        atm().setText(message.substring(120));
        // At 119 characters, the SMS part fails its own length check, while the now valid receipt
        // part loses its error.
        sms().setText(message.substring(0, 119));
        done();
        assertNull(atmLayout.getError());
        assertEquals(context().getString(R.string.til_length_sms_part), smsLayout.getError());
        sms().setText(message.substring(0, 120));
        done();
        // A refused message leaves the import screen open and adds no card.
        assertTrue(shown() instanceof ImportTokenFragment);
        assertTrue(showsText(R.string.sb_token_unsuccessful));
        assertTrue(new CardDao(SecurePreference.getInstance()).loadCards().isEmpty());
    }

    @Test
    public void tokenMessageIsRefusedUnlessItDecodes() throws Exception {
        TokenDao tokens = new TokenDao(SecurePreference.getInstance());
        String good = tokenMessage(key, CARD, 1, secret(CARD, 1));
        // The id is the hex of block bytes 29 to 36, the packed card number, plus "-%02d" of pass
        // 1, giving CARD + "-01".
        assertEquals(CARD + "-01", tokens.saveToken(good));
        assertNull(tokens.saveToken(tokenMessage(new byte[32], CARD2, 1, secret(CARD2, 1))));
        // Dropping two characters leaves 126, which fails the 128-character check before any
        // decryption.
        assertNull(tokens.saveToken(good.substring(2)));
        // A checksum mismatch throws InvalidChecksumException inside saveToken, which logs it and
        // returns null.
        assertNull(tokens.saveToken(withWrongCheck(good)));
        // Only the good message was stored; none of the refused ones added an entry.
        assertEquals(1, tokens.getTokens().size());
    }

    /** The same message with one check byte changed, encrypted again under the device key. */
    private String withWrongCheck(String message) throws Exception {
        // The 128 hex characters become 64 bytes: a 16-byte IV, then 48 bytes of ciphertext, the
        // 41-byte block padded by PKCS5 to three AES blocks.
        byte[] all = new byte[64];
        for (int i = 0; i < 64; i++) all[i] = (byte) Integer.parseInt(message.substring(2 * i, 2 * i + 2), 16);
        IvParameterSpec iv = new IvParameterSpec(all, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), iv);
        byte[] block = cipher.doFinal(all, 16, 48);
        // Byte 40 is the last byte of the CRC32 stored in bytes 37 to 40. Flipping it breaks the
        // check while the block stays 41 bytes with version 1.
        block[40] ^= 1;
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), iv);
        // The IV's 32 hex characters are kept, and the 41 bytes encrypt again to 48, so the result
        // is still 128 characters long.
        StringBuilder hex = new StringBuilder(message.substring(0, 32));
        for (byte b : cipher.doFinal(block)) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
