/*
 * Stand-in for com.facebook.react.PackageList, which React Native's autolinking writes. This build
 * runs no autolinking and links no native npm package, so the list starts empty.
 */
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;

public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
