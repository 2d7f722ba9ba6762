/*
 * Stand-in for React Native's ReactContextBaseJavaModule: a native module made with the app's
 * ReactApplicationContext; the host sets the callback through which its events reach listeners.
 */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  protected Callback mEventEmitterCallback;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {}

  public void setEventEmitterCallback(Callback eventEmitterCallback) {
    mEventEmitterCallback = eventEmitterCallback;
  }

  @Override
  public void invalidate() {}
}
