/*
 * The constructor turns a token identifier into TOTP parameters (algorithm code, digit count,
 * period, hex secret and hash type), and generateCode passes them to Totp to produce the current
 * one-time code. A 128-character identifier is read as hex holding an IV and an AES block
 * decrypted with SecurePreference's secret key; an identifier of any other length is read as plain
 * text at fixed offsets.
 */
package alrinia.mobileToken.data.model;

import com.lantefen.helpdroid.crypto.CryptoUtil;
import com.lantefen.helpdroid.util.Converter;
import com.alrinia.oath.HashType;
import com.alrinia.oath.Totp;

import java.util.Arrays;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.util.Logger;

/**
 * The Class <code>OathToken</code> extends Token class in order to implement token types
 * those not represented by a simple identifier but may consist multiple properties
 * represented by chunk of data.
 */
public class OathToken extends Token {
	/**
	 * The <code>algorithmCode</code> determine OTP generation algorithm.
	 */
	private String algorithmCode;
	private int digits;
	private int period;
	private String secret;
	private HashType hashType;

	OathToken(String tokenId) {

		super(tokenId);
		// 128 hex characters decode to 64 bytes: the first 16 are the IV and the remaining 48 are
		// the ciphertext.
		if (tokenId.length() == 128) {
			try {
				byte[] packagedBlock = Converter.hexStringToBytes(tokenId);
				byte[] givenIV = Arrays.copyOfRange(packagedBlock, 0, 16);
				byte[] encryptedBlock = Arrays.copyOfRange(packagedBlock, 16, packagedBlock.length);
				byte[] gBlock = CryptoUtil.aesDecrypt(SecurePreference.getInstance()
						.getSecretKey(), givenIV, encryptedBlock);
				// The last 4 decrypted bytes are dropped, and fields are read from the rest only
				// when the first byte is 0x01; otherwise every field keeps its default.
				byte[] dataBlock = Arrays.copyOfRange(gBlock, 0, gBlock.length - 4);
				if (gBlock[0] == 0x01) {
					if (dataBlock[5] == 0x01) {
						this.algorithmCode = "01";
					} else if (dataBlock[5] == 0x02) {
						this.algorithmCode = "02";
					}

					this.digits = dataBlock[6];
					this.period = dataBlock[7];
					// Bytes 9 through 28, twenty in all, become a 40-character hex secret.
					this.secret = Converter.bytesToHex(Arrays.copyOfRange(dataBlock
							, 9, 9 + 20));
					this.hashType = HashType.SHA1;
				}

			} catch (Exception exp) {
				// On a decode or decryption failure the constructor stops with all parameter
				// fields at their defaults.
				Logger.getInstance().logException(exp);
				return;
			}


		} else {
			// For a 60-character id, the secret is characters 14 to 47 and the algorithm code is
			// characters 48 and 49; the last 10 characters are not read.
			this.secret = tokenId.substring(14, tokenId.length() - 12);
			this.algorithmCode = tokenId.substring(tokenId.length() - 12, tokenId.length() - 10);
			this.period = 60;
			this.hashType = HashType.SHA1;
			// Algorithm codes other than "01" and "02" leave digits at 0.
			switch (this.algorithmCode) {
				case "01":
					this.digits = 4;
					break;
				case "02":
					this.digits = 7;
					break;
			}
		}
	}

	@Override
	public String generateCode() {
		// time-based OTPs generation
		String code;
		try {
			// The hex secret is converted back to bytes, and any exception from building or
			// running Totp is logged and returns null.
			Totp totp = new Totp(Converter.hexStringToBytes(secret), period, digits, hashType);
			code = totp.generate();
		} catch (Exception exp) {
			Logger.getInstance().logException(exp);
			return null;
		}
		return code;
	}

	public String getAlgorithmCode() {
		return algorithmCode;
	}

	public int getPeriod() {
		return period;
	}
}
