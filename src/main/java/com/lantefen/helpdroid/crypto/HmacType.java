/*
 * Constant names are used unchanged as JCA Mac algorithm names by CryptoUtil.hmac.
 */
package com.lantefen.helpdroid.crypto;

public enum HmacType {
  HmacSHA1, HmacSHA256, HmacSHA384, HmacSHA512;
}
