/*
 * Declares an empty public class, distinct from java.security.Security despite sharing its name.
 */
package com.lantefen.helpdroid.device;

public class Security {
}
