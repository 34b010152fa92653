package alrinia.mobileToken.data.model;

import com.lantefen.helpdroid.crypto.CryptoUtil;
import com.lantefen.helpdroid.util.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import alrinia.mobileToken.data.exception.InvalidChecksumException;
import alrinia.mobileToken.util.Logger;
import alrinia.security.devices.SecureElement;

/**
 * Keeps imported tokens in the secure store "MT-TOKENS": the id of each is its card number
 * followed by "-01" or "-02" (the pass), the value the 128-character message it was imported from.
 */
public class TokenDao {
	private SecureElement storage;

	public TokenDao(SecureElement storage) {
		this.storage = storage;
	}

	public List<Token> getTokens() {
		storage.restoreSecretKey();
		storage.setStoreName("MT-TOKENS");
		List<String> tokenNames = storage.listKeyNames();
		Collections.sort(tokenNames);
		List<Token> tokens = new ArrayList<>();
		for (String name : tokenNames) {
			byte[] message = storage.loadKeyData(name);
			if (message == null) {
				continue;
			}
			OathToken token = new OathToken(new String(message));
			token.setName(name);
			tokens.add(token);
		}
		return tokens;
	}

	public boolean hasToken(String tokenId) {
		storage.setStoreName("MT-TOKENS");
		return storage.listKeyNames().contains(tokenId);
	}

	public boolean deleteToken(String tokenId) {
		storage.setStoreName("MT-TOKENS");
		return storage.deleteKey(tokenId);
	}

	/**
	 * Decode the message (16-byte IV, then the AES/CBC block under the device's secret key) and,
	 * when its checksum holds, store it under the id of its card and pass.
	 *
	 * @param message 128 hexadecimal characters
	 *
	 * @return the id of the stored token, or null if the message does not decode
	 */
	public String saveToken(String message) {
		if (message == null || message.length() != 128) {
			return null;
		}
		try {
			storage.restoreSecretKey();
			byte[] packagedBlock = Converter.hexStringToBytes(message);
			byte[] block = CryptoUtil.aesDecrypt(storage.getSecretKey(),
					Arrays.copyOfRange(packagedBlock, 0, 16),
					Arrays.copyOfRange(packagedBlock, 16, packagedBlock.length));
			// block: version, 4 zero bytes, pass, digits, period, hash, 20-byte secret,
			// 8-byte packed card number, then the CRC32 of all before it
			if (block.length != 41 || block[0] != 0x01) {
				return null;
			}
			CRC32 crc = new CRC32();
			crc.update(block, 0, 37);
			if ((int) crc.getValue() != Converter.bytesToInt(Arrays.copyOfRange(block, 37, 41))) {
				throw new InvalidChecksumException();
			}
			String tokenId = Converter.bytesToHex(Arrays.copyOfRange(block, 29, 37))
					+ String.format(Locale.ROOT, "-%02d", block[5]);
			storage.setStoreName("MT-TOKENS");
			return storage.importKey(tokenId, message) ? tokenId : null;
		} catch (Exception exp) {
			Logger.getInstance().logException(exp);
			return null;
		}
	}
}
