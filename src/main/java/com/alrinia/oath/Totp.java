package com.alrinia.oath;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time password (RFC 6238): the HOTP value (RFC 4226) of the number of whole
 * periods since the Unix epoch.
 */
public class Totp {
	private final byte[] secret;
	private final int period;
	private final int digits;
	private final HashType hashType;

	public Totp(byte[] secret, int period, int digits, HashType hashType) {
		this.secret = secret;
		this.period = period;
		this.digits = digits;
		this.hashType = hashType;
	}

	/**
	 * @return the code of the current period, left-padded with zeros to the given digits
	 */
	public String generate() {
		return hotp(System.currentTimeMillis() / 1000 / period);
	}

	private String hotp(long counter) {
		byte[] hash;
		try {
			Mac mac = Mac.getInstance(hashType.getAlgorithm());
			mac.init(new SecretKeySpec(secret, hashType.getAlgorithm()));
			hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		// dynamic truncation: 31 bits read at the offset given by the low nibble of the last byte
		int offset = hash[hash.length - 1] & 0x0f;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		StringBuilder code = new StringBuilder(Long.toString(binary % (long) Math.pow(10, digits)));
		while (code.length() < digits) {
			code.insert(0, '0');
		}
		return code.toString();
	}
}
