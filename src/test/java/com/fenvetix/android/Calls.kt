package com.fenvetix.android

import android.os.Looper
import com.facebook.react.bridge.Promise
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: MainApplication
  get() = RuntimeEnvironment.getApplication() as MainApplication

/** What a native method answers, as JS receives it through its Promise. */
class Answer : Promise {
  @Volatile var value: Any? = null
  @Volatile var code: String? = null
  @Volatile var done = false

  override fun resolve(value: Any?) {
    this.value = value
    done = true
  }

  override fun reject(code: String, message: String) {
    this.code = code
    done = true
  }

  /** Runs the main looper until the module's threads have answered. */
  fun await(): Answer {
    val deadline = System.currentTimeMillis() + 30_000
    while (!done) {
      check(System.currentTimeMillis() < deadline) { "no answer" }
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(2)
    }
    return this
  }
}

/** Calls a native method as JS does and waits for its answer. */
fun call(method: (Promise) -> Unit): Answer = Answer().also(method).await()
