/*
 * Declares a public class in the device package with no fields or methods.
 */
package com.lantefen.helpdroid.device;

public class FileManager {

}
