/*
 * Public class that implements the empty JwtPersistor interface and adds no members of its own.
 */
package com.lantefen.helpdroid.network;

public class SharedPreferencesJwtPersistor implements JwtPersistor {
}
