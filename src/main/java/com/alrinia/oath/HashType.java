package com.alrinia.oath;

/**
 * Hash functions a one-time password can be computed with, by their Hmac algorithm names.
 */
public enum HashType {
	SHA1("HmacSHA1"),
	SHA256("HmacSHA256"),
	SHA512("HmacSHA512");

	private final String algorithm;

	HashType(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getAlgorithm() {
		return algorithm;
	}
}
