/*
 * Checks under Robolectric that the launcher intent opens MainActivity with its React root view,
 * and that the app's React host serves each listed native module as one cached TurboModule.
 */
package com.fenvetix.android

import android.view.ViewGroup
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.turbomodule.core.interfaces.TurboModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun launcherIntentStartsMainActivityOnFenveTixAndroid() {
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    // The root view's tag holds the component name that the host's createSurface received, so it
    // shows which main component the activity asked for.
    val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    assertEquals("FenveTixAndroid", root.tag)
    assertTrue(DefaultNewArchitectureEntryPoint.fabricEnabled)
    assertFalse(activity.window.decorView.isForceDarkAllowed)
    println("${app.getString(R.string.app_name)} came up: ${launch.component!!.flattenToShortString()} shows ${root.tag}")
  }

  @Test
  fun hostHandsOutEachListedModuleOnceAsATurboModule() {
    val infos = BamakoStoragePackage().getReactModuleInfoProvider().getReactModuleInfos()
    for (name in listOf("BamakoStorage", "BalazanUpdates")) {
      val module = app.reactHost.getModule(name)
      assertTrue(module is TurboModule && infos.getValue(name).isTurboModule)
      assertEquals(name, module!!.name)
      // A second lookup must return the same instance, because the host keeps each module after
      // creating it.
      assertSame(module, app.reactHost.getModule(name))
    }
    // A name that no package lists yields null instead of a module.
    assertNull(app.reactHost.getModule("BamakoStorageX"))
  }
}
