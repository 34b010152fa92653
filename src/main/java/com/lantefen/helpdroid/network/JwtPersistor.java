/*
 * Package-private interface with no methods, implemented by SharedPreferencesJwtPersistor in this
 * package.
 */
package com.lantefen.helpdroid.network;

interface JwtPersistor {
}
