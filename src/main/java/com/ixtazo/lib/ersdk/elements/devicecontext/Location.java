package com.ixtazo.lib.ersdk.elements.devicecontext;

/**
 * Describes the location of the device.
 */
public class Location
{
  /**
   * Latitudinal Co-Ordinates of device
   */
  public float latitude;

  /**
   * Longitudinal Co-Ordinates of device
   */
  public float longitude;
}
