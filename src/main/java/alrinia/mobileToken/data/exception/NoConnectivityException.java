/*
 * IOException subtype that adds no fields or behaviour of its own.
 */
package alrinia.mobileToken.data.exception;

import java.io.IOException;

public class NoConnectivityException extends IOException {
}
