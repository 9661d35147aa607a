/*
 * Pairs a Bundle with custom string properties; the Builder starts either from an existing
 * EventData or from a bare Bundle, and build() makes a fresh EventData.
 */
package com.ixtazo.lib.ersdk.elements;

import com.ixtazo.lib.ersdk.elements.bundle.BaseObject;
import com.ixtazo.lib.ersdk.elements.bundle.Bundle;

public class EventData extends BaseObject
{
  private Bundle bundle;

  private EventData(Bundle bundle)
  {
    this.bundle = bundle;
  }

  public static class Builder extends BaseObject.BaseBuilder<EventData>
  {
    private static final String TAG = "EventData.Builder";

    private Bundle bundle;

    public Builder(EventData eventData)
    {
      super(eventData);
      // The same Bundle instance is shared, not copied, while super copies the properties map.
      this.bundle = eventData.bundle;
    }

    public Builder(Bundle bundle)
    {

      this.bundle = bundle;
    }

    @Override
    public EventData build()
    {
      EventData eventData = new EventData(bundle);
      eventData.setCustomProperties(getCustomProperties());
      return eventData;
    }

    public Bundle getBundle()
    {
      return bundle;
    }
  }
}
