/*
 * Stateless static helpers for an HMAC with a caller-supplied key, a SHA-1 hash of a string's
 * UTF-8 bytes, and AES-CBC decryption with PKCS5 padding. Each call builds its own JCA engine. The
 * only shared effect is the security property set once, when the class is first loaded.
 */
package com.lantefen.helpdroid.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
  static {
    // tells Java's security toolkit to support 256bit AES
    Security.setProperty("crypto.policy", "unlimited");
  }

  /**
   * The enum constant's name serves as both the key algorithm and the Mac algorithm, so
   * HmacType.HmacSHA256 requests "HmacSHA256".
   */
  public static byte[] hmac(HmacType type, byte[] key, byte[] msg) throws NoSuchAlgorithmException, InvalidKeyException {
    Key secret = new SecretKeySpec(key, type.toString());
    Mac mac = Mac.getInstance(type.toString());
    mac.init(secret);
    return mac.doFinal(msg);
  }

  public static byte[] sha1(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
    messageDigest.update(str.getBytes("UTF-8"));
    return messageDigest.digest();
  }

  /**
   * The key length selects the AES variant: 16, 24 or 32 bytes. The IV must be the 16-byte block
   * size. Wrong padding after decryption throws BadPaddingException, and a ciphertext that is not
   * a whole number of blocks throws IllegalBlockSizeException.
   */
  public static byte[] aesDecrypt(byte[] key, byte[] iv, byte[] encrypted)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    IvParameterSpec ivSpec = new IvParameterSpec(iv);
    SecretKeySpec newKey = new SecretKeySpec(key, "AES");
    cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
    return cipher.doFinal(encrypted);
  }
}
