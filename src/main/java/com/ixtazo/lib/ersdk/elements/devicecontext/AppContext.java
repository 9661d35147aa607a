package com.ixtazo.lib.ersdk.elements.devicecontext;

/**
 * Describes the context of the app at a particular point of time.
 */
public class AppContext
{
  /**
   * State of the device: battery, free space and physical device orientation.
   */
  public DeviceState deviceState;

  /**
   * This object is used to track the type of internet connectivity the device has.
   */
  public InternetConnectivity internetConnectivity;

  /**
   * This object describes the location of the device.
   */
  public Location location;
}
