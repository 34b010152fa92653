/*
 * Declares a public class in the datetime package with no members.
 */
package com.lantefen.helpdroid.datetime;

public class DateUtil {
}
