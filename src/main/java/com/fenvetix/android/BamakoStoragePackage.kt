/*
 * Exposes two native modules to React Native: getModule builds a module for a requested name, and
 * the info provider lists the same names, so both must be changed together when a module is added.
 */
package com.fenvetix.android

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class BamakoStoragePackage : BaseReactPackage() {
    /**
     * Any unlisted name returns null, so that module is not created.
     */
    override fun getModule(name: String, context: ReactApplicationContext): NativeModule? =
        when (name) {
            "BamakoStorage" -> BamakoStorageModule(context)
            "BalazanUpdates" -> BalazanUpdatesModule(context)
            else -> null
        }

    override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
        // Each module is flagged as a TurboModule that is neither eagerly created nor allowed to
        // override an existing module.
        mapOf(
            "BamakoStorage" to ReactModuleInfo("BamakoStorage", "BamakoStorage", false, false, false, true),
            "BalazanUpdates" to ReactModuleInfo("BalazanUpdates", "BalazanUpdates", false, false, false, true)
        )
    }
}
