/*
 * Looks up the running package's signature list and parses the first entry as an X.509
 * certificate. It then hashes that certificate's encoding. The lookup, parsing and hashing happen
 * in one fixed chain inside the public method, and a private helper writes each digest byte as two
 * hex characters.
 */
package com.lantefen.helpdroid.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Gets the digest of the current application's signing certificate at runtime, as an upper-case
 * hex string.
 */
public class AppSigner {

  /**
   * The digestType value goes straight to MessageDigest.getInstance, so it must be a JCA algorithm
   * name such as "SHA-256" or "MD5". An unknown name throws NoSuchAlgorithmException, and a
   * missing package throws NameNotFoundException.
   */
  public static String getSignatureDigest(Context mContext, String digestType) throws PackageManager.NameNotFoundException, CertificateException, NoSuchAlgorithmException, CertificateEncodingException {
    PackageManager packageManager = mContext.getPackageManager();

    String packageName = mContext.getPackageName();
    int flags = PackageManager.GET_SIGNATURES;
    PackageInfo packageInfo;
    packageInfo = packageManager.getPackageInfo(packageName, flags);

    Signature[] signatures = packageInfo.signatures;
    // Only the first signature is read, and any further signers are ignored.
    byte[] cert = signatures[0].toByteArray();

    // input stream  for the raw X.509 bytes
    InputStream input = new ByteArrayInputStream(cert);
    CertificateFactory cf;

    cf = CertificateFactory.getInstance("X509");

    X509Certificate c;
    c = (X509Certificate) cf.generateCertificate(input);
    // SHA or MD5
    MessageDigest md;
    md = MessageDigest.getInstance(digestType);
    // The hash covers the whole encoded certificate as returned by getEncoded, not just its key.
    byte[] publicKey = md.digest(c.getEncoded());
    String hexString = bytesToHex(publicKey);
    return hexString;
  }

  /**
   * The output is always twice the input length. For example, byte 10 gives "a", which is padded
   * to "0A", and byte -1 gives "ffffffff", which is cut to "FF".
   */
  private static String bytesToHex(byte[] bytes) {
    StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
    for (int i = 0; i < bytes.length; i++) {
      // negative bytes give eight hex digits, so only the last two are kept
      String h = Integer.toHexString(bytes[i]);
      int l = h.length();
      if (l == 1) {
        h = "0" + h;
      }
      if (l > 2) {
        h = h.substring(l - 2, l);
      }
      stringBuilder.append(h.toUpperCase());
    }
    return stringBuilder.toString();
  }
}
