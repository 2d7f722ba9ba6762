/*
 * Declares the JavaScript-facing contract of a React Native module. Subclasses implement install
 * and wifiConnected, and each one settles its Promise instead of returning a value. Subclasses
 * report progress through emitOnProgress, which sends the given map to JS listeners as an
 * onProgress event.
 */
package com.fenvetix.android;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeBalazanUpdatesSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "BalazanUpdates";

  public NativeBalazanUpdatesSpec(ReactApplicationContext context) {
    super(context);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Sizes are doubles because numbers cross the bridge as JavaScript numbers.
   */
  @ReactMethod
  public abstract void install(String url, String sha256, double bytes, double build, Promise promise);

  @ReactMethod
  public abstract void wifiConnected(Promise promise);

  protected final void emitOnProgress(ReadableMap value) {
    mEventEmitterCallback.invoke("onProgress", value);
  }
}
