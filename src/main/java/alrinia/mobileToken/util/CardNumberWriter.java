/*
 * Declares a public class in this package with no members.
 */
package alrinia.mobileToken.util;

public class CardNumberWriter {
}
