/*
 * Stand-in for React Native's defaults: DefaultNewArchitectureEntryPoint, DefaultReactHost and
 * DefaultReactActivityDelegate.
 */
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object DefaultNewArchitectureEntryPoint {
  /** Set when React Native is loaded, as the new architecture is. */
  var fabricEnabled: Boolean = false
    internal set
}

object DefaultReactHost {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
      ReactHost(context, packageList)
}

open class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    private val fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName) {
  override fun isFabricEnabled() = fabricEnabled
}
