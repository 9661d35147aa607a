/*
 * Plain public-field holder for the device's brand, type, model, OS and screen dimensions.
 */
package com.ixtazo.lib.ersdk.elements.devicecontext;

/**
 * Holds device specific setup information.
 */
public class Device
{
  public String brand;

  public String deviceType;

  public String model;

  public String os;

  public int screenHeight;

  public int screenWidth;
}
