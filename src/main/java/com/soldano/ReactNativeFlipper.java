/*
 * Supplies a static Flipper initialization entry point whose body does nothing.
 */
package com.soldano;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  /**
   * Both arguments are ignored, so passing null causes no failure.
   */
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    // Do nothing
  }
}
