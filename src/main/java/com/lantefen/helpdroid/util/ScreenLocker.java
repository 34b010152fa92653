/*
 * Holds only a nested empty interface, and the private constructor keeps other classes from
 * creating instances.
 */
package com.lantefen.helpdroid.util;

public class ScreenLocker {

  private ScreenLocker() {}

  public interface LockScreenInterface {
  }
}
