/*
 * Declares a public class in the util package with no fields or methods.
 */
package com.lantefen.helpdroid.util;

public class Parser {
}
