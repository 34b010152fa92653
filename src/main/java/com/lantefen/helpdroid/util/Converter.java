/*
 * Static conversions between density-independent units and pixels, between bytes and integers or
 * strings, and between bytes and hex text. Hex parsing calls hexDigitValue for each character and
 * rejects bad input with a plain Exception. Hex output uses a fixed upper-case digit table.
 */
package com.lantefen.helpdroid.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Converter {
  private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

  public static float dpToPx(float dp, Context context) {
    // Scales by densityDpi over the 160 dpi baseline, so 10 dp at 480 dpi gives 30 px.
    return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
  }

  /**
   * Reads only the first four bytes, most significant first, so {0, 0, 1, 2} gives 258. Fewer than
   * four bytes throws BufferUnderflowException.
   */
  public static int bytesToInt(byte[] bytes) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    buffer.order(ByteOrder.BIG_ENDIAN);
    return buffer.getInt();
  }

  public static byte[] hexStringToBytes(String s) throws Exception {
    int len = s.length();
    if (len % 2 != 0) {
      throw new Exception("Illegal string length: " + len);
    }
    byte[] bytes = new byte[len / 2];
    for (int i = 0, j = 0; j < bytes.length; j++) {
      int d1 = hexDigitValue(s.charAt(i++));
      int d2 = hexDigitValue(s.charAt(i++));
      // The first digit fills the high nibble, so "4F" becomes (4 << 4) | 15, which is 79.
      bytes[j] = (byte) ((d1 << 4) | d2);
    }
    return bytes;
  }

  public static String bytesToString(byte[] bytes) {
    // Decodes with the platform default charset, then trims leading and trailing characters at or
    // below space, which includes zero bytes.
    return new String(bytes, 0, bytes.length).trim();
  }

  public static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      // Masking maps negative bytes into 0 to 255 so both table lookups stay in range. For
      // example, -1 becomes 255, which gives "FF".
      int v = bytes[i] & 255;
      hexChars[i * 2] = HEX_ARRAY[v >>> 4];
      hexChars[(i * 2) + 1] = HEX_ARRAY[v & 15];
    }
    return new String(hexChars);
  }

  public static int hexDigitValue(char c) throws Exception {
    if ('0' <= c && c <= '9') {
      return c - '0';
    }
    if ('A' <= c && c <= 'F') {
      return (c - 'A') + 10;
    }
    if ('a' <= c && c <= 'f') {
      return (c - 'a') + 10;
    }
    throw new Exception("Illegal hex digit: " + c);
  }
}
