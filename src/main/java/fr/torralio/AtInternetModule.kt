package fr.torralio

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * The native module that [AtInternetPackage] registers for AT Internet.
 */
class AtInternetModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "AtInternet"
    }
}
