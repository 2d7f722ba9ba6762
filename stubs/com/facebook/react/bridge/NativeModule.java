/* Stand-in for React Native's NativeModule: a named module that the host invalidates on teardown. */
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void invalidate();
}
