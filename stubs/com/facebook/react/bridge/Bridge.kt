/*
 * Stand-in for React Native's bridge types that the native modules use: ReactApplicationContext,
 * Promise, ReadableMap, WritableMap, Arguments and UiThreadUtil.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper

open class ReactApplicationContext(context: Context) : ContextWrapper(context.applicationContext)

/** What a native method answers JS with: exactly one of resolve or reject. */
interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String)
}

interface ReadableMap {
  fun getDouble(name: String): Double
}

interface WritableMap : ReadableMap {
  fun putDouble(key: String, value: Double)
}

object Arguments {
  @JvmStatic
  fun createMap(): WritableMap =
      object : WritableMap {
        private val values = HashMap<String, Double>()

        override fun getDouble(name: String) = values.getValue(name)

        override fun putDouble(key: String, value: Double) {
          values[key] = value
        }
      }
}

object UiThreadUtil {
  @JvmStatic
  fun runOnUiThread(runnable: Runnable) {
    Handler(Looper.getMainLooper()).post(runnable)
  }
}
