/*
 * Runs the app as a React Native host: builds it lazily with the autolinked packages plus
 * BamakoStoragePackage, then loads React Native in onCreate.
 */
package com.fenvetix.android

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost

class MainApplication : Application(), ReactApplication {

  /**
   * Lazy, so the host is built on first access, once applicationContext exists.
   */
  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
        context = applicationContext,
        packageList =
            PackageList(this).packages.apply {
              // Appended to the autolinked list before the host is created.
              add(BamakoStoragePackage())
            },
    )
  }

  override fun onCreate() {
    super.onCreate()
    loadReactNative(this)
  }
}
