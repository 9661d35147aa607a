/*
 * Registers one native module, AtInternetModule, with React Native and exposes no native views.
 */
package fr.torralio

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Arrays

class AtInternetPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // Each call builds a new module bound to the given context.
        return Arrays.asList<NativeModule>(AtInternetModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        // No native UI components are provided.
        return emptyList()
    }
}
