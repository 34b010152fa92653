/*
 * Checked exception type that adds no fields, message or behaviour.
 */
package alrinia.mobileToken.data.exception;

public class InvalidChecksumException extends Exception {
}
