/*
 * Declares the JavaScript-facing contract of a React Native module with four asynchronous calls
 * that concrete subclasses implement, each answering through its Promise. Numeric arguments
 * arrive as doubles, as JavaScript numbers do.
 */
package com.fenvetix.android;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeBamakoStorageSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this string, so JavaScript looks the module up by it, and renaming it breaks
   * that lookup.
   */
  public static final String NAME = "BamakoStorage";

  public NativeBamakoStorageSpec(ReactApplicationContext context) {
    super(context);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void secureHex(double bytesCount, Promise promise);

  @ReactMethod
  public abstract void readSnapshot(double slot, Promise promise);

  @ReactMethod
  public abstract void writeSnapshot(double slot, String json, Promise promise);

  @ReactMethod
  public abstract void openExternalVideo(String url, String preference, Promise promise);
}
