package com.ixtazo.lib.ersdk.elements.devicecontext;

public class DeviceState
{

  /**
   * Battery state of the device. Value is between 0-1.
   */
  public float battery;

  /**
   * Free space that the device has available. Value is between 0-1.
   */
  public float freespace;

  /**
   * This is physical orientation that phone has been detected in by the hardware.
   */
  public String physicalDeviceOrientation;
}
