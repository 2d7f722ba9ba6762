/*
 * Stand-in for React Native's application side: ReactApplication, ReactPackage, BaseReactPackage,
 * ReactNativeApplicationEntryPoint and ReactHost. React Native's runtime (Hermes, the JNI bridge and
 * the Fabric renderer) is native Android code that cannot load on the JVM, so this ReactHost runs no
 * JavaScript: it hands out native modules by name as the TurboModule manager does, passes the
 * events they emit to listeners, and shows a plain root view where the renderer would draw.
 */
package com.facebook.react

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.module.model.ReactModuleInfoProvider
import java.util.concurrent.CopyOnWriteArrayList

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactPackage

abstract class BaseReactPackage : ReactPackage {
  abstract fun getModule(name: String, context: ReactApplicationContext): NativeModule?

  abstract fun getReactModuleInfoProvider(): ReactModuleInfoProvider
}

object ReactNativeApplicationEntryPoint {
  @JvmStatic
  fun loadReactNative(context: Context) {
    DefaultNewArchitectureEntryPoint.fabricEnabled = true
  }
}

class ReactHost(context: Context, private val packages: List<ReactPackage>) {
  private val reactContext = ReactApplicationContext(context)
  private val modules = HashMap<String, NativeModule>()
  private val listeners = CopyOnWriteArrayList<(String, Any?) -> Unit>()

  /** The renderer's stand-in: a plain root view, tagged with the component that JS would draw. */
  fun createSurface(context: Context, moduleName: String, fabricEnabled: Boolean): View =
      FrameLayout(context).apply { tag = moduleName }

  /** Creates the named module once, from the first package that lists it; null when none does. */
  @Synchronized
  fun getModule(name: String): NativeModule? =
      modules[name]
          ?: packages
              .filterIsInstance<BaseReactPackage>()
              .firstOrNull { name in it.getReactModuleInfoProvider().getReactModuleInfos() }
              ?.getModule(name, reactContext)
              ?.also { module ->
                (module as? ReactContextBaseJavaModule)?.setEventEmitterCallback { args ->
                  listeners.forEach { it(args[0] as String, args[1]) }
                }
                modules[name] = module
              }

  /** Registers a listener for the events that modules emit, as JS does with addListener. */
  fun addEventListener(listener: (event: String, value: Any?) -> Unit) {
    listeners += listener
  }

  /** Tears the host down: every module that it made is invalidated. */
  @Synchronized
  fun destroy() {
    modules.values.forEach(NativeModule::invalidate)
    modules.clear()
  }
}
