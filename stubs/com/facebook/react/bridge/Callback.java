/* Stand-in for React Native's Callback, through which a module's events reach JS. */
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
