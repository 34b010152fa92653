package alrinia.mobileToken.util;

import java.util.Locale;

public class StringHelper {

	/**
	 * Replace Persian and Arabic-Indic digits with ASCII ones: "۰۹١" gives "091".
	 */
	public static String normalizeDigits(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if (c >= '\u06F0' && c <= '\u06F9') {
				c = (char) ('0' + (c - '\u06F0'));
			} else if (c >= '\u0660' && c <= '\u0669') {
				c = (char) ('0' + (c - '\u0660'));
			}
			builder.append(c);
		}
		return builder.toString();
	}

	/**
	 * Bring an imported message to plain upper-case hexadecimal: ASCII digits, no whitespace.
	 */
	public static String normalize(String message) {
		return normalizeDigits(message).replaceAll("\\s", "").toUpperCase(Locale.ROOT);
	}
}
