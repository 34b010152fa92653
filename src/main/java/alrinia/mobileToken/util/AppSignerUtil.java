/*
 * Reads the first signing certificate of the named installed package, parses it as X.509, hashes
 * its DER encoding with the digest algorithm the caller names, and returns the digest as uppercase
 * hex. getSignatureHash does the lookup, parsing and hashing, then hands the raw digest bytes to
 * toHexString. Each catch block rethrows its exception unchanged, so the caller sees the original
 * failure.
 */
package alrinia.mobileToken.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Hashes the signing certificate of an installed app
 */
public class AppSignerUtil {
    public static String getSignatureHash(Context context, String packageName, String hashAlgorithm) throws PackageManager.NameNotFoundException, CertificateException, NoSuchAlgorithmException, CertificateEncodingException {
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException ex) {
            throw ex;
        }

        // Only the first signer is hashed; any further entries in the signatures array are
        // ignored.
        byte[] signature = pInfo.signatures[0].toByteArray();

        ByteArrayInputStream in = new ByteArrayInputStream(signature);
        CertificateFactory certFactory;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            throw e;
        }
        X509Certificate x509Cert;
        try {
            x509Cert = (X509Certificate) certFactory.generateCertificate(in);
        } catch (CertificateException e) {
            throw e;
        }
        byte[] b;
        try {
            MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
            // getEncoded supplies the certificate's DER bytes; for example "SHA-256" yields 32
            // bytes, which become 64 hex characters.
            b = md.digest(x509Cert.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (CertificateEncodingException e) {
            throw e;
        }
        return toHexString(b);
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends a byte: -128 gives "ffffff80", which is trimmed
            // below to "80", while 10 gives "a", which is padded to "0a", so each byte yields
            // exactly two digits.
            String appendString = Integer.toHexString(bytes[i]);
            int appendStringLength = appendString.length();
            if (appendStringLength == 1) {
                appendString = 0 + appendString;
            }
            if (appendStringLength > 2) {
                appendString = appendString.substring(appendStringLength - 2, appendStringLength);
            }
            sb.append(appendString.toUpperCase());
        }
        return sb.toString();
    }
}
