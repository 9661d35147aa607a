/*
 * Holds an optional map of custom string properties for the element types; BaseBuilder copies the
 * map in from an existing object and out again on each build, so a built object does not share the
 * builder's map.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.HashMap;

public class BaseObject
{
  private HashMap<String, String> properties;

  public void addCustomProperties(HashMap<String, String> customProperties)
  {
    // The map is created lazily, so properties stays null until the first add.
    if(properties==null)
    {
      properties=new HashMap<String, String>();
    }
    properties.putAll(customProperties);
  }

  public void addCustomProperty(String key, String value)
  {
    if(properties==null)
    {
      properties=new HashMap<String, String>();
    }
    properties.put(key, value);
  }

  /**
   * Stores the given map by reference; passing null clears it, and later adds start a new map.
   */
  public void setCustomProperties(HashMap<String, String> properties)
  {
    this.properties = properties;
  }

  public static abstract class BaseBuilder<T>
  {
    private static final String TAG = "BaseBuilder.Builder";

    private HashMap<String, String> properties;

    protected BaseBuilder()
    {
    }

    /**
     * Starts a builder with a copy of the custom properties of an existing object.
     * @param object the object to rebuild
     */
    protected BaseBuilder(BaseObject object)
    {
      this.properties = copy(object.properties);
    }

    public BaseBuilder addCustomProperty(String key, String value)
    {
      if(properties==null)
      {
        properties=new HashMap<String, String>();
      }
      properties.put(key, value);
      return this;
    }

    public abstract T build();

    protected HashMap<String, String> getCustomProperties()
    {
      return copy(properties);
    }

    private static HashMap<String, String> copy(HashMap<String, String> properties)
    {
      // A null map stays null rather than becoming empty.
      return properties == null ? null : new HashMap<String, String>(properties);
    }
  }
}
