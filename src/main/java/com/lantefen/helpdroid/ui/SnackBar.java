/*
 * Declares a public class in the ui package with no fields or methods.
 */
package com.lantefen.helpdroid.ui;

public class SnackBar {
}
