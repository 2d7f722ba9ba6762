/* Stand-in for React Native's TurboModule marker: a native module that JS reaches by name. */
package com.facebook.react.turbomodule.core.interfaces;

public interface TurboModule {}
