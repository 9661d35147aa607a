/*
 * Checks what each React package exposes. The reader package gives one view manager named
 * "RCTReplicaReader" whose direct events are exactly four, each registered under its own name, and
 * no native module. The other package gives one AtInternetModule named "AtInternet" and no view
 * manager.
 */
package com.belrevik;

import static org.junit.Assert.*;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import fr.torralio.AtInternetModule;
import fr.torralio.AtInternetPackage;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

  /**
   * Built on the Robolectric application; the packages only receive it, so both tests share it.
   */
  private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

  @Test
  public void readerPackageGivesOneManagerExportingTheFourDirectEvents() {
    RCTReplicaReaderPackage reactPackage = new RCTReplicaReaderPackage();
    List<ViewManager> managers = reactPackage.createViewManagers(context);
    assertEquals(1, managers.size());
    assertEquals("RCTReplicaReader", managers.get(0).getName());
    Map<String, Object> events = managers.get(0).getExportedCustomDirectEventTypeConstants();
    // Compared as sets, so a missing or extra event fails while their order does not matter.
    assertEquals(new HashSet<>(Arrays.asList("onActivePageChanged", "onClick", "onDebugLog", "onPercentageInViewChanged")), events.keySet());
    for (String name : events.keySet()) {
      // The JavaScript prop that receives each event must carry the event's own name.
      assertEquals(name, ((Map<?, ?>) events.get(name)).get("registrationName"));
    }
    assertTrue(reactPackage.createNativeModules(context).isEmpty());
  }

  @Test
  public void atInternetPackageGivesOneModuleAndNoViewManager() {
    AtInternetPackage reactPackage = new AtInternetPackage();
    List<NativeModule> modules = reactPackage.createNativeModules(context);
    assertEquals(1, modules.size());
    assertTrue(modules.get(0) instanceof AtInternetModule);
    assertEquals("AtInternet", modules.get(0).getName());
    assertTrue(reactPackage.createViewManagers(context).isEmpty());
  }
}
