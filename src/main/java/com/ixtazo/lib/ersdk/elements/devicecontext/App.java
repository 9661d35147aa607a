package com.ixtazo.lib.ersdk.elements.devicecontext;

/**
 * Describes the App that is hosting the ERSDK on the device.
 */
public class App
{
  public String appInstanceReference;

  public String appName;

  public String appVersion;
}
