package com.ixtazo.lib.ersdk.elements.devicecontext;

/**
 * This holds all context relating to the device.
 */
public class DeviceContext
{
  public App app;

  /**
   * This object holds the changing information about the context of the app at a certain point.
   */
  public AppContext appContext;

  public Device device;
}
