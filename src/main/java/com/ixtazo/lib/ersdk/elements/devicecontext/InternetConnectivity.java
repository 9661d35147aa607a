package com.ixtazo.lib.ersdk.elements.devicecontext;

/**
 * Describes the internet connectivity the device has at the current time.
 */
public class InternetConnectivity
{
  /**
   * Does the device have internet connectivity
   */
  public boolean internet;

  /**
   * Does the device have mobile internet connectivity
   */
  public boolean mobile;

  /**
   * Does the device have wifi internet connectivity
   */
  public boolean wifi;
}
