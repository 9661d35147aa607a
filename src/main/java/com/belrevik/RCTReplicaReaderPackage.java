/*
 * Registers the reader with React Native: the host asks this package for its view managers and
 * native modules, and it supplies one RCTReplicaReaderManager bound to the given context.
 */
package com.belrevik;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Package class registering the RCTReplicaReader view manager (see {@link ReactPackage})
 */
public class RCTReplicaReaderPackage implements ReactPackage {

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Arrays.<ViewManager>asList(
      new RCTReplicaReaderManager(reactContext)
    );
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // The list is empty because the reader exposes only a view and no native module.
    return new ArrayList<>();
  }

}
