/*
 * Hosts the React Native UI, rendering the registered root component and turning off the system's
 * forced dark mode on Android 10 and later.
 */
package com.fenvetix.android

import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    // The window's decor view is adjusted only after the base activity setup has run.
    super.onCreate(savedInstanceState)
    // Empêcher l'inversion automatique des couleurs (Android Q+)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      window.decorView.isForceDarkAllowed = false
    }
  }

  /**
   * Must match the component name registered on the JavaScript side.
   */
  override fun getMainComponentName(): String = "FenveTixAndroid"

  /**
   * The new-architecture flag decides whether Fabric renders this activity.
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
}
