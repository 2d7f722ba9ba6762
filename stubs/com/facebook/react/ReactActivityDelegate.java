/*
 * Stand-in for React Native's ReactActivityDelegate: asks the application's ReactHost for the root
 * view of the main component and shows it in the activity.
 */
package com.facebook.react;

import android.os.Bundle;

public class ReactActivityDelegate {
  private final ReactActivity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected boolean isFabricEnabled() {
    return false;
  }

  public void onCreate(Bundle savedInstanceState) {
    ReactHost host = ((ReactApplication) mActivity.getApplication()).getReactHost();
    mActivity.setContentView(host.createSurface(mActivity, mMainComponentName, isFabricEnabled()));
  }
}
